package oracle.mds.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.core.MDSContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extended metadata object for MDX documents.
 * <p>
 * An MDX document contains extended metadata for another document, usually a metadata object.
 * The metadata is held as RDF statements inside a single <code>rdf:Description</code>
 * element whose <code>rdf:about</code> attribute is the local name of the described object.
 * </p>
 */
public class ExtendedMetadata
{
  private MOName mName;
  private Document mExtendedMetadata;
  private List mRDFList;

  private boolean mIsMutable;
  private int mFlags;

  private DocumentName mMDXDocumentName;


  final int getModifiers ()
  {
    return mFlags;
  }

  DocumentName getMDXDocumentName ()
  {
    return mMDXDocumentName;
  }

  /**
   * A mutable instance with no document gets a fresh skeleton, so mutators always have a
   * Description to work on. A read-only instance with no document keeps null, and iterator() then
   * yields nothing.
   */
  ExtendedMetadata (MOName name, DocumentName mdxDocName, Document mdxDoc,
                    boolean isMutable)
  {
    mName = name;
    mMDXDocumentName = mdxDocName;
    mExtendedMetadata = mdxDoc;

    if ((mdxDoc == null) && isMutable)
    {
      mExtendedMetadata = createDocument(name);
    }

    mIsMutable = isMutable;
  }

  Document getMDXDocument ()
  {
    return mExtendedMetadata;
  }

  MOName getMOName ()
  {
    return mName;
  }

 
  /**
   * Adds an metadata RDFTriple.
   *
   * @param predicate The RDF Predicate representing the type of metadata being stored.
   * @param value The string content of the metadata value.
   *
   * @throws MDSRuntimeException The document is read-only.
   */
  public final void add (Predicate predicate, Object value)
  {
    if (!isMutable ())
    {
      throw new MDSRuntimeException ("READONLY_MDX_NOT_WRITABLE",
                                     new Object [] { 
        getMDXDocumentName ().getAbsoluteName () });
    }
    
    // Create a document if one doesn't already exist.
    if (mExtendedMetadata == null)
    {
      mExtendedMetadata = createDocument (getMOName ());
    }

    // The first rdf:Description receives the new element; createDocument builds exactly one.
    NodeList node = mExtendedMetadata.getElementsByTagNameNS ("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "Description");
    Element element = mExtendedMetadata.createElementNS (predicate.getNameSpace (),
                                                         predicate.getName ());
    // The value is stored as its toString() text, and getValue returns these strings.
    element.appendChild (mExtendedMetadata.createTextNode (value.toString ()));
    Node descriptionNode = node.item (0);
    descriptionNode.appendChild (element);
  
    // Update the status bits of the modifiers.
    int flags = getModifiers ();
    // Examples: 8 becomes 4, 12 becomes 4 and 9 becomes 5. (flags ^ 4) == 4 holds only when flags
    // is 0, which then becomes 2.
    if ((flags & 8) == 8)
    {
      flags = (flags & ~8) | 4;
    }
    else if ((flags ^ 4) == 4)
    {
      flags |= 2;
    }
    setModifiers (flags);
  }

  /**
   * Adds an metadata RDFTriple.
   *
   * @param triple The RDF statement.
   *
   * @throws MDSRuntimeException The document is read-only.
   */
  public final void add (RDFTriple triple)
  {
    add (triple.getPredicate (), triple.getValue ());
  }

  /**
   * Deletes all RDFTriples for this predicate.
   *
   * @param predicate The RDF Predicate representing the type of metadata to delete.
   */
  public final boolean delete (Predicate predicate)
  {
    if (!isMutable ())
    {
      throw new MDSRuntimeException ("READONLY_MDX_NOT_WRITABLE",
                                     new Object []
                                     {getMDXDocumentName ().
                                      getAbsoluteName ()});
    }

    boolean retVal = false;

    if (mExtendedMetadata == null)
    {
      return retVal;
    }

    // Matches by namespace and local name anywhere in the document, not only under the Description
    // element.
    NodeList nodes = mExtendedMetadata.getElementsByTagNameNS (predicate.getNameSpace (), predicate.getName ());
    int nodeListLength = nodes.getLength ();

    if (nodeListLength == 0)
    {
      return retVal;
    }

    // Note that count down is taken advantage of to ensure nodes.item(i) works as expected.
    for (int i = nodeListLength - 1; i >= 0; --i)
    {
      Node node = nodes.item (i);
      node.getLocalName ();
      node.getNamespaceURI ();

      if (node != null)
      {
        node.getParentNode ().removeChild (node);
        retVal = true;
      }
    }

    // Reached only after at least one match was removed. As in add, only flags equal to 0 change,
    // to 2.
    if ((mFlags ^ 4) == 4)
    {
      mFlags |= 2;
    }

    return retVal;
  }

  /**
   * Deletes metadata RDFTriples matching predicate and value.
   *
   * @param predicate The RDF Predicate representing the type of metadata to delete.
   * @param value     The RDF Metadata value to delete, for all children matching predicate.
   */
  public final boolean delete (Predicate predicate, Object value)
  {
    if (!isMutable ())
    {
      throw new MDSRuntimeException ("READONLY_MDX_NOT_WRITABLE",
                                     new Object []
                                     {getMDXDocumentName ().
                                      getAbsoluteName ()});
    }

    if (value == null)
    {
      throw new MDSRuntimeException ("ERROR_NULL_PARAMETER",
                                     new Object[]
                                     {"value"});
    }

    boolean retVal = false;

    if (mExtendedMetadata == null)
    {
      return retVal;
    }

    NodeList nodes = mExtendedMetadata.getElementsByTagNameNS (predicate.getNameSpace (), predicate.getName ());
    int nodeListLength = nodes.getLength ();

    if (nodeListLength == 0)
    {
      return retVal;
    }

    // Note that count down is taken advantage of to ensure nodes.item(i) works as expected.
    for (int i = nodeListLength - 1; i >= 0; --i)
    {
      Node node = nodes.item (i);
      node.getLocalName ();
      node.getNamespaceURI ();
      node.getFirstChild ().getNodeValue ();

      // String.equals returns false for a non-String argument, so a value such as an Integer never
      // matches, even if add stored its toString() text.
      if ((node != null) &&
          node.getFirstChild ().getNodeValue ().equals (value))
      {
        node.getParentNode ().removeChild (node);
        retVal = true;
      }
    }

    if ((mFlags ^ 4) == 4)
    {
      mFlags |= 2;
    }

    return retVal;
  }

  /**
   * Deletes the specified RDFTriple from the document if it exist.
   *
   * @param triple The RDF Metadata statement to delete.
   */
  public final boolean delete (RDFTriple triple)
  {
    return delete (triple.getPredicate (), triple.getValue ());
  }

  /**
   * Get metadata for RDF Predicate.
   *
   * @param predicate The RDF Predicate representing the type of metadata to look up
   * @return Collection the list of values for the requested metadata.
   */
  public List getValue (Predicate predicate)
  {
    // Each value is the text of the matching element's first child.
    ArrayList list = new ArrayList ();

    if (mExtendedMetadata == null)
    {
      return list;
    }

    NodeList nodeList = mExtendedMetadata.getElementsByTagNameNS (predicate.getNameSpace (), 
                                                                  predicate.getName ());

    for (int i = 0; i < nodeList.getLength (); ++i)
    {
      list.add (nodeList.item (i).getFirstChild ().getNodeValue ());
    }

    return list;
  }

  /**
   * Is this mutable object mutable.
   *
   * @return boolean <code>true</code> if the document is mutable, <code>false</code> otherwise.
   */
  public final boolean isMutable ()
  {
    return mIsMutable;
  }

  /**
   * Gets all metadata for this document.
   *
   * @return Iterator the iterator for the list of rdfTriple.
   */
  public Iterator iterator ()
    
  {
    // A read-only instance builds its triple list once and reuses it. A mutable one rebuilds the
    // list on every call because the DOM may have changed.
    if (mExtendedMetadata == null)
    {
      return EMPTY_MDX.iterator ();
    }
    else if (isMutable ()
             || (!isMutable () && (mRDFList == null)))
    {
      NodeList list = mExtendedMetadata.getElementsByTagNameNS ("http://www.w3.org/1999/02/22-rdf-syntax-ns#",
                                                                "Description");
      int listLength;

      list = list.item (0).getChildNodes ();
      listLength = list.getLength ();
      mRDFList = new ArrayList (listLength);

      for (int i = 0; i < listLength; ++i)
      {
        Node childNode = list.item (i);
        String currentLocalName = childNode.getLocalName ();
        // Text and whitespace children have no local name and are skipped; only elements become
        // triples.
        if (currentLocalName != null)
        {
          Predicate currentPredicate = Predicate.create (currentLocalName, childNode.getNamespaceURI ());
          RDFTriple mdxRDFStatement = RDFTriple.create (getMOName ().getMDSReference (), currentPredicate, 
                                                  childNode.getFirstChild ().getNodeValue ());
          mRDFList.add (mdxRDFStatement);
        }
      }
      // Wrapped so that callers cannot change the cached list through the iterator.
      mRDFList = Collections.unmodifiableList (mRDFList);
    }
    return mRDFList.iterator ();
  }

  /**
   * Updates a metadata RDFTriple matching predicate and value.
   *
   * @param predicate The RDF Predicate representing the type of metadata to update.
   * @param newValue  The new RDF Metadata value to update, for all children matching predicate.
   */
  public final boolean update (Predicate predicate, Object newValue)
  {
    if (!isMutable ())
    {
      throw new MDSRuntimeException ("READONLY_MDX_NOT_WRITABLE",
                                     new Object []
                                     {getMDXDocumentName ().
                                      getAbsoluteName ()});
    }
  
    boolean returnVal = false;

    if (mExtendedMetadata == null)
    {
      return returnVal;
    }

    NodeList nodeListL = mExtendedMetadata.getElementsByTagNameNS (predicate.getNameSpace (), predicate.getName ());
    int nodeListLength = nodeListL.getLength ();

    if (nodeListLength == 0)
    {
      return returnVal;
    }

    // Every element matching the predicate gets the new text, whatever its current value.
    for (int i = nodeListLength - 1; i >= 0; --i)
    {
      Node node = nodeListL.item (i);

      if (node != null)
      {
        node.getFirstChild ().setNodeValue (newValue.toString ());
        returnVal = true;
      }
    }

    if ((mFlags ^ 4) == 4)
    {
      mFlags |= 2;
    }

    return returnVal;
  }

  /**
   * Updates metadata RDFTriples matching predicate and value.
   *
   * @param predicate   The RDF Predicate representing the type of metadata to update.
   * @param oldValue    The old RDF Metadata value applicable for modifying, for all children matching predicate.
   * @param newValue    The new RDF Metadata value to update, for all children matching predicate.
   */
  public final boolean update (Predicate predicate, Object oldValue,
                               Object newValue)
  {
    if (!isMutable ())
    {
      throw new MDSRuntimeException ("READONLY_MDX_NOT_WRITABLE",
                                     new Object []
                                     {getMDXDocumentName ().
                                      getAbsoluteName ()});
    }

    if (oldValue == null)
    {
      throw new MDSRuntimeException ("ERROR_NULL_PARAMETER",
                                     new Object[]
                                     {"oldVal"});
    }

    boolean returnVal = false;

    if (mExtendedMetadata == null)
    {
      return returnVal;
    }

    NodeList nodeListL = mExtendedMetadata.getElementsByTagNameNS (predicate.getNameSpace (), predicate.getName ());
    int nodeListLength = nodeListL.getLength ();

    if (nodeListLength == 0)
    {
      return returnVal;
    }

    for (int i = nodeListLength - 1; i >= 0; --i)
    {
      Node node = nodeListL.item (i);

      // Same String-only comparison as delete(predicate, value).
      if ((node != null) && node.getFirstChild ().getNodeValue ().equals (oldValue))
      {
        node.getFirstChild ().setNodeValue (newValue.toString ());
        returnVal = true;
      }
    }

    if ((mFlags ^ 4) == 4)
    {
      mFlags |= 2;
    }

    return returnVal;
  }

  /**
   * Updates the specified RDFTriple in the document if it exist.
   *
   * @param oldTriple    The old RDF Metadata statement applicable for modifying.
   * @param newValue  The new RDF Metadata value to update.
   */
  public final boolean update (RDFTriple oldTriple, Object newValue)
  {
    return update (oldTriple.getPredicate (), oldTriple.getValue (), newValue);
  }

 
  /**
   * Creates a mutable copy of this ExtendedMetadata object by re-reading its MDX document.
   *
   * @return the new ExtendedMetadata object
   */
  protected final Object clone (MDSInstance mds, MDSContext ctx)
  {
    Document doc = null;
    // The copy comes from the document returned by MOContent.readMDX, not from this object's DOM.
    // It is always mutable and starts with flags 0.
    doc = MOContent.readMDX (mds, ctx, getMDXDocumentName ());

    return new ExtendedMetadata (getMOName (), getMDXDocumentName (), doc, true);
  }

  /**
   * Sets flags.
   *
   * @param flags New flags value to set to the modifiers status on this ExtendedMetadata object.
   */
  final void setModifiers (int flags)
  {
    mFlags = flags;
  }

  /**
   * Creates a new ExtendedMetadata document for this MOName.
   *
   * @param name The MOName for which to create a new ExtendedMetadata document.
   * @return The newly created ExtendedMetadata document. Will not return null.
   */
  private final Document createDocument (MOName name)
  {
    // Builds <rdf:RDF> declaring the rdf and dc prefixes, holding one <rdf:Description> whose
    // rdf:about is the object's local name.
    Document doc = null;

    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      doc = builder.newDocument();

      Element descriptionElement = 
        doc.createElementNS ("http://www.w3.org/1999/02/22-rdf-syntax-ns#", 
                             "rdf:Description");
      Element rootElement = 
        doc.createElementNS ("http://www.w3.org/1999/02/22-rdf-syntax-ns#", 
                             "rdf:RDF");

      rootElement.setAttributeNS ("http://www.w3.org/2000/xmlns/", 
                                  "xmlns:rdf", 
                                  "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
      rootElement.setAttributeNS ("http://www.w3.org/2000/xmlns/", 
                                  "xmlns:dc", 
                                  "http://purl.org/dc/elements/1.1/");
      descriptionElement.setAttributeNS ("http://www.w3.org/1999/02/22-rdf-syntax-ns#", 
                                        "rdf:about",
                                        name.getLocalName ());
      rootElement.appendChild (descriptionElement);
      doc.appendChild (rootElement);
    }
    catch (ParserConfigurationException exp)
    {
      throw new MDSRuntimeException (exp);
    }

    return doc;
  }

  /**
   * Read-only with no document; used only by EmptyExtendedMetadata.
   */
  private ExtendedMetadata ()
  {
    this (null, null, null, false);
  }

  /**
   * A read-only instance whose iterator and getValue return one shared, unmodifiable empty list.
   */
  static class EmptyExtendedMetadata
    extends ExtendedMetadata
  {
    public EmptyExtendedMetadata ()
    {
    }

    public Iterator iterator ()
    {
      return mEmptyList.iterator ();
    }

    public List getValue (Predicate predicate)
    {
      return mEmptyList;
    }

    private List mEmptyList = Collections.unmodifiableList (new ArrayList (0));
  }

  /**
   * Shared instance; iterator() uses it when no MDX document exists.
   */
  final static EmptyExtendedMetadata EMPTY_MDX = new EmptyExtendedMetadata ();
}
