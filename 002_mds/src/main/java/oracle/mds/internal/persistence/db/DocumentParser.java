/*
 * Turns the SAX events of one XML document into rows held by a NewPath: each element becomes a
 * DBComponent with a running sequence number and nesting level, each attribute a DBAttribute tied
 * to that sequence, and attributes the type annotations mark as MDS references also a DBReference.
 * Text is trimmed, joined across characters calls and stored on endElement, or stored as separate
 * value components when no element is open to take it. Namespace URIs become ids through a
 * database call, cached per parser. With a TypeManager, addComponent pushes an XmlKey for each
 * element and endElement pops it, so the stack follows the element path.
 */
package oracle.mds.internal.persistence.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Stack;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.DerivedXmlKey;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.mds.core.MDSReference;
import oracle.mds.core.ReferenceException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.type.annotation.AnnotationPropertyName;
import oracle.mds.internal.type.annotation.TypeAnnotationProvider;
import oracle.mds.internal.util.MDSLogger;
import oracle.mds.type.TypeManager;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.ext.Locator2;
import org.xml.sax.helpers.DefaultHandler;

class DocumentParser extends DefaultHandler 
{
  DocumentParser(String aDocumentName, Connection aConnection, TypeManager manager) 
  {
    mDocumentName = aDocumentName;
    mConnection   = aConnection;
    // Without a TypeManager no provider exists, so no XmlKeys are built and isReference reports no
    // references.
    if (manager != null)
      mTypeAnnotationProvider = TypeAnnotationProvider.getOrCreateInstance(manager);
  }
  
  NewPath getDocument() 
  {
    return(mDocument);
  }
  
  //
  //  SAXHandler functions
  //
  public void setDocumentLocator(Locator locator) 
  {
    // Only a Locator2 exposes the XML version and encoding; otherwise both stay null when the
    // document is created on the first element.
    if (locator instanceof Locator2) {
      Locator2 l2 = (Locator2) locator;
      mVersion = l2.getXMLVersion();
      mEncoding = l2.getEncoding();
    }
  }

  public void startElement(String uri, String local, String qname, Attributes attrs) 
  {
    // The document is created on the first element, after setDocumentLocator has supplied version
    // and encoding; until then getDocument returns null.
    if (mDocument == null) {
      mComponentSequence = 0;
      mComponentLevel = 0;
      mCurrentValue=null;
      mActiveComponent = null;
      mDocument = new NewPath(mDocumentName, "DOCUMENT", mVersion, mEncoding);
    }
    
    // Text still pending when a child begins is flushed as a separate value component at the
    // current level, before the child's component is added.
    if (mCurrentValue != null) {
      // only happens if have one char[] in tag
      addComponentValue(null, mCurrentValue);
      mCurrentValue = null;
    }

    addComponent(uri, local, qname, attrs);
    mComponentLevel++;
 }
  
  public void endElement(String uri, String local, String qname) 
  {
    if (mCurrentValue!=null) {
      // For a leaf element, mActiveComponent is still the element just started, so the pending
      // text becomes that component's own value.
      addComponentValue(mActiveComponent, mCurrentValue);
      mCurrentValue = null;
    }

    // With no active component, text that follows this end tag goes straight into value-only
    // components in characters.
    mActiveComponent = null;
    mComponentLevel--;
    
    if (mTypeAnnotationProvider != null) 
    {
      // Balances the push in addComponent, so the stack top stays the key of the enclosing open
      // element.
      mXmlKeyStack.pop();
    }
  }
  
  public void characters(char[] ch, int start, int length) 
  {
    // the cdata/characters of one element value may be given in several
    // calls; they are joined until the value is stored.
    String value = new String(ch, start, length).replaceAll("^\\s+", "");
    // Whitespace-only text is dropped entirely.
    if (value.equals("")) 
     return;
    
    value = value.replaceAll("\\s+$", "");
    if (mActiveComponent == null) {  // only occurs if just read end component,
                                     // so no merge chunks
      addComponentValue(null, value);
    }
    else {
      // Example: calls giving "ab" and then "cd" leave "abcd" pending until the next tag.
      mCurrentValue = (mCurrentValue == null) ? value : mCurrentValue + value;
    }
  }
  //
  //  utility functions
  //
  private void addAttribute(int cid, int aid, String aURI,
                            String aPrefix, String name, String value)
  {
    DBAttribute attr = new DBAttribute(cid, aid, getNamespaceID(aURI),
                                       aPrefix, name, value);
    mDocument.addAttribute(attr);
  }

  private void addComponent(String uri, String local, String qname, Attributes attrs) {
    String cid = null;
    int aid = 0;
    int count = 0;
    XmlKey xmlKey = null;
    
    if (mTypeAnnotationProvider != null) 
    {
      // Build XmlKey for this element
      if (mComponentLevel == 0)
      {
        // Top-level node is special.
        xmlKey =
          ImmutableXmlKey.createElementKey(uri, local);
      }
      else
      {
        // All other element keys are derived from the parent key
        XmlKey parentKey = (XmlKey) mXmlKeyStack.peek();
        QualifiedName qName = QualifiedName.getQualifiedName(uri,
            local);
        // Child keys come from the parent key on the stack top, so the grammar resolver can locate
        // this element within its parent's type.
        xmlKey = DerivedXmlKey.createElementKey(
            mTypeAnnotationProvider.getGrammarResolver(),
            parentKey, qName);
      }
      mXmlKeyStack.push(xmlKey);
    }
    
    if (attrs != null) {
      count = attrs.getLength();
    }

    // aid numbers attributes within one element, starting at 0.
    for (int i = 0; i < count; i++) {
      String value = DBAccess.addEscapeSequences(attrs.getValue(i));
      // An attribute whose qualified name is "id" supplies the component's cid, using its escaped
      // value.
      if (attrs.getQName(i).equals(XML_ID)) {
        cid=value;
      }

      String attrURI  = attrs.getURI(i);
      String attrName = attrs.getLocalName(i);
      
      if (isReference(xmlKey, attrURI, attrName))
      {
        try 
        {
          // The reference is parsed from the raw value; a bad value is only logged, and the
          // attribute is still stored as an ordinary attribute below.
          MDSReference ref = 
            MDSReference.create(attrs.getValue(i));
          // mComponentSequence is not yet advanced, so attributes and references carry the same
          // number as the component created below for this element.
          addReference(mComponentSequence, attrURI, attrName, ref);
        }
        catch (ReferenceException e)
        {
          if (MDSLogger.willLog(MDSLogger.WARNING))
          {
            MDSLogger.log(MDSLogger.WARNING, 
                          "oracle.mds.exception.MDSResources",
                          "DBSTORE_BAD_REFVALUE", 
                          new Object[] {attrName, attrs.getValue(i), 
                                        mDocumentName, 
                                        e.getErrorMessage()});
          }
        }
      }
      
      addAttribute(mComponentSequence, aid, attrs.getURI(i),
                   getNamespacePrefix(attrs.getQName(i)),
                   attrs.getLocalName(i),
                   value);
      aid++;
    }

    // The value starts null; text arrives later through addComponentValue.
    DBComponent comp = new DBComponent(mComponentSequence, mComponentLevel,
                                       getNamespaceID(uri),
                                       getNamespacePrefix(qname),
                                       local, null, cid);
    mActiveComponent = comp;
    mDocument.addComponent(comp);
    mComponentSequence++;
  }

  private void addComponentValue(DBComponent comp, String value)
  {
    int pos=0;
    // Only the first new value component gets the current level; every continuation chunk gets
    // level -1.
    int cl=mComponentLevel;
    
    while(true) {
      boolean remaining=false;
      String str;

      // Length is measured in bytes of the default charset. Example: 9000 single-byte chars split
      // into 4000, 4000 and 1000; a given comp takes the first and the other two become components
      // at level -1.
      if (value.substring(pos).getBytes().length > MAX_LENGTH) {
        int end=chunkEnd(value, pos);
        str=value.substring(pos, end);
        pos=end;
        remaining=true;
      } else {
        str=value.substring(pos);
      }

      if (comp!=null) {
        comp.setValue(str);
        comp=null;
      } else {
        DBComponent valueComp=new DBComponent(mComponentSequence, cl, 0, null, null, str, null);
        mDocument.addComponent(valueComp);
        mComponentSequence++;
      }
      
      cl=-1;
      if (!remaining)
        break;
    }
  }

  private static int chunkEnd(String value, int start)
  {
    // Takes up to MAX_LENGTH chars and backs off one char at a time until the bytes fit, keeping
    // at least one char. Example: if each char encodes to two bytes, a 3000-char value ends at
    // 2000 chars, 4000 bytes.
    int end=Math.min(value.length(), start+MAX_LENGTH);
    while (end > start+1 && value.substring(start, end).getBytes().length > MAX_LENGTH)
      end--;
    // Ending before a high surrogate keeps a surrogate pair in one chunk.
    if (end > start+1 && end < value.length() && Character.isHighSurrogate(value.charAt(end-1)))
      end--;
    return end;
  }

  /**
   * An empty URI maps to 0; other ids are cached per parser. An SQLException is thrown on as an
   * MDSRuntimeException, so the save that parses the document fails and is rolled back.
   */
  private int getNamespaceID(String aName)
  {
    Integer i;
    if (aName.equals(""))
      return 0;
    
    i = (Integer) mNamespaces.get(aName);
    if (i != null) 
      return i.intValue();

    CallableStatement stmt = null;
    int res;
    
    try {
      stmt = mConnection.prepareCall(
        "BEGIN :1 := mds_internal.getNamespaceID(:2); END;");
      stmt.registerOutParameter(1, java.sql.Types.INTEGER);
      stmt.setString(2, aName);
      stmt.execute();

      res = stmt.getInt(1);

      // The id is cached only after the call succeeds, so a failed lookup is retried next time.
      mNamespaces.put(aName, new Integer(res));

    } 
    catch (SQLException e) 
    { 
      throw new MDSRuntimeException(e); 
    }
    finally
    {
      if (stmt != null)
      {
        try 
        {
          // A failure to close is ignored so it neither replaces the result nor hides the original
          // exception.
          stmt.close();
        }
        catch (SQLException e) {}
      }
      
    }

    return res;
  }

  private void addReference(int cid, String aURI, String aLoc, 
                            MDSReference ref)
  {
    DBReference reference = new DBReference(cid, getNamespaceID(aURI), 
                                            aLoc, ref);
    mDocument.addReference(reference);
  }
  
  private String getNamespacePrefix(String qn)
  {
    String ns = null;
    // Example: "xs:element" gives "xs"; a name without a colon gives null.
    int colon_index = qn.indexOf(':');

    if(colon_index != -1)
      ns = qn.substring(0, colon_index);

    return ns;
  }

  /**
   * Returns true if the specified name is the name of a reference attribute.
   *
   * @param elementKey the key of the containing element
   * @param uri the name space uri
   * @param local the local name
   * @return true if the name denotes a reference
   */
  private boolean isReference(XmlKey elementKey, String uri, String local)
  {
    // If there is no type information then there can't be a reference
    if (mTypeAnnotationProvider == null) 
      return false;
    
    QualifiedName attrQName = QualifiedName.getQualifiedName(uri, local);
    XmlKey attributeKey = DerivedXmlKey.createAttributeKey(
        mTypeAnnotationProvider.getGrammarResolver(), elementKey, attrQName);
    Object value = 
      mTypeAnnotationProvider.getAnnotationValue(attributeKey, 
                                                 AnnotationPropertyName.IS_MDS_REFERENCE);

    // An attribute without the annotation is not a reference.
    if (value != null) 
      return ((Boolean)value).booleanValue();
    else
      return false;
  }
  
  //
  //  instance members
  //
  private NewPath                mDocument;
  private String                 mDocumentName;
  /**
   * Maps namespace URI to its Integer id.
   */
  private Hashtable              mNamespaces=new Hashtable();
  private DBComponent            mActiveComponent;
  private Connection             mConnection;

  /**
   * Next number to assign, shared by element components and value components.
   */
  private int                    mComponentSequence;
  /**
   * Depth of the next element; the top-level element is at 0.
   */
  private int                    mComponentLevel;
  /**
   * Text gathered since the last tag, not yet stored.
   */
  private String                 mCurrentValue;
  private String                 mVersion;
  private String                 mEncoding;
  private Stack                  mXmlKeyStack = new Stack();
  private TypeAnnotationProvider mTypeAnnotationProvider;
  
  private static final String    XML_ID="id";
  // maximum size in bytes of one stored value chunk
  private static final int       MAX_LENGTH=4000;
}
