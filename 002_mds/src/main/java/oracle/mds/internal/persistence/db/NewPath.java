/*
 * Collects the component, attribute and reference rows produced while a document is parsed and
 * writes them to the database in one pass. Rows are kept in lists in the order they are added;
 * insert first gets the document id from DBAccess.prepareDocumentForInsert, then hands that id and
 * each list to the static insert of DBComponent, DBAttribute and DBReference with the given
 * prepared statements. getDocId returns 0 until insert has run.
 */
package oracle.mds.internal.persistence.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.mds.persistence.MDSIOException;

/**
 * A subclass of DBPath used by the DBDocumentStore during document creation.
 */
class NewPath extends DBPath
{
  NewPath(String aName, NewPath aOwnerPath, String aTableDefName)
  {
    super(0, aName, 0, aTableDefName);
    mOwner = aOwnerPath;
  }
  
  /**
   * DocumentParser uses this form with the document name, the type "DOCUMENT" and the XML version
   * and encoding.
   */
  NewPath(String aName, String aTableDefName, String aVersion, String aEncoding)
  {
    super(0, null, 0, aTableDefName, aVersion, aEncoding, null, null);
    mFullName = aName;
  }
  
  void addAttribute(DBAttribute aDBAttribute)
  {
    mAttributes.add(aDBAttribute);
  }
  
  void addComponent(DBComponent aDBComponent)
  {
    mComponents.add(aDBComponent);
  }
  
  void addReference(DBReference aDBReference)
  {
    mReferences.add(aDBReference);
  }
  
  void insert(DBAccess aDBAccess, String aOwnerName, PreparedStatement aInsComp, 
              PreparedStatement aInsAttr, PreparedStatement aInsRef) 
                throws SQLException, MDSIOException
  {
    mDocId = aDBAccess.prepareDocumentForInsert(aOwnerName, mFullName, 
                                                getType(), getVersion(), getEncoding());
    DBComponent.insert(aInsComp, mDocId, mComponents);
    DBAttribute.insert(aInsAttr, mDocId, mAttributes);
    DBReference.insert(aInsRef, mDocId, mReferences);
  }
    
  long getDocId()
  {
    return mDocId;
  }

  //////////////////////////////////////////////  
  private long mDocId;
  private List mComponents=new ArrayList();
  private List mAttributes=new ArrayList();
  private List mReferences=new ArrayList();
  private NewPath mOwner;
  private String mFullName;
}
