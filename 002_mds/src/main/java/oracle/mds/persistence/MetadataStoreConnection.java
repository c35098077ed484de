package oracle.mds.persistence;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import oracle.mds.core.DocumentName;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.util.SAXHelper;
import oracle.mds.query.Condition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryIterator;

import org.w3c.dom.Document;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
  This class is to be extended by custom implementations by implementing the
  different methods that deal with actual access of repository contents.
  <p>
  Instances of this class encapsulates resources that are acquired when
  you call <code>MetadataStore.getConnection()</code>.
  Include the resources to be encapsulated by this class, typically includes the
  connection itself, and other resources the connection requires.
  NB: Make sure that the <code>MetadataStoreConnection.close()</code> method
  disposes of these resources as well.
  <p>
  The <code>PTransaction</code> object also holds onto
  the MetadataStoreConnections for the duration of the transaction.
  Methods on <code>PTransaction</code> are used to commit or rollback as well
  as to delegate to the appropriate method on the target  document.
 */
public abstract class MetadataStoreConnection
{

  /**
     Create a new MetadataStoreConnection.
   */
  public MetadataStoreConnection(MetadataStore ms)
  {
    // The owning store, reached by subclasses through getMetadataStore.
    mStore = ms;
  }

  /**
     Close the connection to the store.
   */
  public abstract void close();
  /**
     Commit the transaction obtained from a <code>Connection</code> if this object
     encapsulates such information.
     @throws oracle.mds.persistence.MDSIOException If underlying storage can't commit transaction.
   */
  protected abstract void commit() throws MDSIOException;

  /**
     Create a new document in the back-end store and set its value.
     @param ctx The <code>PContext</code> in which this document is created.
     @param docName The input document name.
     @param xmlDoc The input XML document for this document.
     @return The <code>PDocument</code> for this document.
    */
  public abstract PDocument createDocument(PContext ctx, DocumentName docName,
                                           Document xmlDoc) throws MDSIOException;

  /**
     Create a new document in the back-end store and set its value.
     @param ctx The <code>PContext</code> in which this document is created.
     @param docName The input document name.
     @param data The input Reader for this document.
     @return The <code>PDocument</code> for this document.
    */
  public abstract PDocument createDocument(PContext ctx, DocumentName docName,
                                           Reader data) throws MDSIOException;

  /**
     Create a query object to enumerate and retrieve metadata documents for a
     set of documents matching the specified condition.
     @param cond The input query condition.
     @param isAscending Return results sorted in ascending order of sortKeys.
     @param sortKeys The Strings identifying the array of element's attribute
             names by which to sort the query results.
     @param objectNames Specifies the name or xpath identifying specific
             elements or attributes ...
     @return The <code>QueryIterator</code> used for enumerating and retrieving
             metadata documents matching condition.
   */
  public abstract QueryIterator createQuery(Condition cond, boolean isAscending,
                                            List sortKeys, List objectNames);

  /** Create and return a <code>QueryIterator</code> for enumerating and retrieving
      names of documents matching the specified initial criteria condition.
      @param cond The input query condition.
      @return The <code>QueryIterator</code> used for enumerating and retrieving matching <code>DocumentName</code>s.
    */
  public abstract QueryIterator createQuery(NameCondition cond);

  /** Delete the given document.
     @param doc The <code>PDocument</code> to be deleted.
     @throws oracle.mds.persistence.MDSIOException if an I/O error occurs when deleting the document.
   */
  protected abstract void deleteDocument(PDocument doc) throws MDSIOException;
  
  /** Get the PDocument for the given <code>DocumentName</code>.
      @param ctx The <code>PContext</code> in which to retrieve the document.
      @param docName The DocumentName of the requested document
      @return null if no such <code>DocumentName</code> exists in this store
              connection, otherwise returns the corresponding <code>PDocument</code>.
    */
  public abstract PDocument getDocument(PContext ctx, DocumentName docName);

  /**
     Return an array aligned with the input array of DocumentNames
     of the corresponding PDocuments, if any.  May be redefined for efficiency.
     @param ctx The <code>PContext</code> in which to retrieved the documents.
     @param docNames An array of DocumentNames to be retrieved
     @return An array of PDocument corresponding to k in docNames, where
           <pre>
           array = new PDocument[docNames.length];
           for (k = 0; k &lt; docNames.length; k++)
             array[k] = getDocument(ctx, docNames[k]);
           </pre>
     @see PDocument
     @see PManager.getDocument
    */
  public PDocument[] getDocuments(PContext ctx, DocumentName[] docNames)
  {
    // The result has the same length and order as docNames, with null where getDocument found
    // nothing. PManager.getDocuments maps entries back to names by this position.
    PDocument[] results = new PDocument[docNames.length];

    // One getDocument call per name. A subclass may override this to fetch the whole batch at
    // once, as long as the alignment holds.
    for (int k = 0; k < docNames.length; k++)
      results[k] = getDocument (ctx, docNames[k]);

    return results;
  }

  /**
     Return a reference to the parent Metadata Store
     @see oracle.mds.persistence.PDocument.getMetadataStore
    */
  protected MetadataStore getMetadataStore()
  {
    return mStore;
  }
/**
  Retrieve the SAX events for this document's content.
  <p>
  This is a common task for various internal MDS services: stylesheet, annotations,
  triggers and MBeans parsing.<br>
  If this implementation's stores use DOM as an internal representation
  (e.g.) this method can explicitly call SAXWriter.write(Document,ContentHandler)
  to retrieve events.
  @param doc The <code>PDocument</code> to generate SAX events for.
  @throws MDSIOException If an I/O error occurs when reading the document.
  @throws MDSParseException If the stream parsing generated to obtain SAX events generates an error.
 */
protected void getSAXEvents(PDocument doc, ContentHandler interpreter)
  throws MDSParseException, MDSIOException
{
  // Stays null if readDocument throws. The finally block then has nothing to close, and that
  // MDSIOException passes through unchanged.
  Reader rd=null;
  try
  {
    rd = readDocument (doc);
    // IOException and SAXException from parsing are translated below, and both carry the document
    // name.
    SAXHelper.parse (new InputSource(rd), interpreter);
  }
  catch (IOException ioe)
  {
    throw new MDSIOException(ioe, "PM_GET_SAX_EVENTS_ERROR",
                             doc.getDocumentName(), null);
  }
  catch (SAXException se)
  {
    throw new MDSParseException(se, "PM_GET_SAX_EVENTS_ERROR",
                             doc.getDocumentName());
  }
  finally
  {
    // The reader is closed on every path once readDocument has succeeded. An IOException from
    // close is rethrown unchecked, and because it is thrown from finally it replaces any exception
    // already on its way out.
    if (rd != null) 
      try{rd.close();} 
      catch(IOException e){throw new MDSRuntimeException(e);} // RUNTIME exception, as SAX does not treat this exception
  }
}
  /**
     Read the content of a document.
     @param doc The <code>PDocument</code> to read.
     @throws oracle.mds.persistence.MDSIOException if the XML document doesn't exist or if an I/O error occurs when reading the document.
     @return A reader representing the XML document corresponding to this
              <code>PDocument</code>.
   */
  protected abstract Reader readDocument(PDocument doc) throws MDSIOException;


  /**
     Rollback the transaction obtained from a <code>Connection</code> if this object
     encapsulates such information.
     @throws oracle.mds.persistence.MDSIOException If underlying storage can't roll back
     transaction.
   */
  protected abstract void rollback() throws MDSIOException;

  /**
     Save the given document.
     @param ctx The <code>PContext</code> in which to save the document changes.
     @param doc The <code>PDocument</code> to which the <code>newValue</code> will be set.
              The old value will be discarded.
     @param newValue the new XML document to be set for this document
   */
  protected abstract PDocument saveDocument(PContext ctx, PDocument doc,
                                            Document newValue) throws MDSIOException;


  /**
     Save the given document.
     @param ctx The <code>PContext</code> in which to save the document changes.
     @param doc The <code>PDocument</code> to which the <code>newValue</code> will be set.
              The old value will be discarded.
     @param newValue the new XML document to be set for this document
   */
  protected abstract PDocument saveDocument(PContext ctx, PDocument doc,
                                            Reader newValue) throws MDSIOException;
  
  
  // The MedataStore for which this is a connection
  private MetadataStore mStore;
}
