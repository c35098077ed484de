package oracle.mds.internal.persistence.db;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import oracle.mds.core.DocumentName;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.persistence.InternalPManager;
import oracle.mds.internal.version.VersionUtils;
import oracle.mds.persistence.DocumentNotFoundException;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.MDSParseException;
import oracle.mds.persistence.MetadataStoreConnection;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.stores.db.DBMetadataStore;
import oracle.mds.query.Condition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.OrderByAttribute;
import oracle.mds.query.QueryAttribute;
import oracle.mds.query.QueryIterator;
import oracle.mds.type.TypeManager;

import org.w3c.dom.Document;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;

/**
 * A metadata store connection to a database-based metadata store. This uses an <code>oracle.mds.internal.persistence.db.DBAccess</code> 
 * object to do the actual work of interacting with the database.
 * @see oracle.mds.internal.persistence.db.DBAccess
 *
 */ 
public class DBMetadataStoreConnection extends MetadataStoreConnection {
  
  /**
   * Each connection object opens its own DBAccess once, here. It stays open until close() is
   * called.
   */
  public DBMetadataStoreConnection(DBMetadataStore pStore, DatabaseContext inContext) {
    super(pStore);
    initializeDBAccess(inContext);
  }

  // one-time initialization = DB connection
  private void initializeDBAccess(DatabaseContext inContext) {
    mReposConnection = new DBAccess(inContext);
  }

  /**
   * Closes a connection to a database-based metadata store.
   */
  public void close() {
    // The field is set to null after closing, so a second close() does nothing. Any other call
    // made after close fails with a NullPointerException on mReposConnection.
    if ( mReposConnection != null ) {
       mReposConnection.close();
       mReposConnection = null;
    }
  }
  
  /**
   * Checks compatibility of the metadata store with the MDS version
   */
  public void checkRepositoryCompatibility() 
              throws MDSException {
	  // Both version values are read from the database through this connection. VersionUtils
	  // decides compatibility and throws MDSException when the versions do not match.
	  VersionUtils.checkReposCompatible(
	    mReposConnection.getRepositoryVersion(),
	    mReposConnection.getMinMDSVersion());
  }  

  /**
   * Creates a new document in a database-based metadata store from an XML document.
   * @param pContext The <code>PContext</code> object to use.
   * @param documentName The name of the document to create.
   * @param pSrcDocument The XML document to use to create the document.
   * @return A new document (a <code>PDocument</code> object) in a database-based metadata store.
   * @throws MDSIOException if the document already exists or cannot be created.
   */
  public PDocument createDocument(PContext pContext, DocumentName documentName, org.w3c.dom.Document pSrcDocument) throws MDSIOException  {

    DBMetadataStore store = (DBMetadataStore) getMetadataStore(); 
    DBPDocument p = null;

    DBPath path = null; 

    try {
      // If the existence lookup itself fails, that is reported as a create error, not as "already
      // exists".
      path = getDocumentDBPath(documentName); 
    }
    catch (MDSException inEx) {
      throw new MDSIOException(inEx, "PM_REPOS_DOC_CREATE_ERROR", documentName, null);
    }    

    // A non-null path means a document with this absolute name is already stored. Create never
    // overwrites an existing document.
    if (path != null) { 
      throw new MDSIOException("PM_REPOS_CREATE_ERROR_DOC_EXISTS", documentName);
    }

    try {
      // writeToDB reads the path again after the save, so the returned document carries the newly
      // stored document ID.
      DBPath inserted_path = writeToDB(documentName, pSrcDocument);
      p = new DBPDocument(pContext, documentName, store, inserted_path);
      return p;
    }
    catch (MDSException inEx) {
      throw new MDSIOException(inEx, "PM_REPOS_DOC_CREATE_ERROR", documentName, null);
    }  
  }

  /**
   * Creates a new document in a database-based metadata store from an input stream.
   * @param pContext The <code>PContext</code> object to use.
   * @param documentName The name of the document to create.
   * @param inReader The input stream to use to create the document.
   * @return A new document (a <code>PDocument</code> object) in a database-based metadata store.
   * @throws MDSIOException if the document already exists or cannot be created.
   */
  public PDocument createDocument(PContext pContext, DocumentName documentName, Reader inReader) throws MDSIOException {
    
    DBMetadataStore store = (DBMetadataStore) getMetadataStore(); 
    DBPDocument p = null; 

    DBPath path = null; 

    try {
      path = getDocumentDBPath(documentName); 
    }
    catch (MDSException inEx) {
      // If the lookup fails, that is reported as a create error, in the same way as the DOM
      // variant.
      throw new MDSIOException(inEx, "PM_REPOS_DOC_CREATE_ERROR", documentName, null);
    }   

    if (path != null) { 
      throw new MDSIOException("PM_REPOS_CREATE_ERROR_DOC_EXISTS", documentName);
    }

    try {
      DBPath inserted_path = writeToDB(documentName, inReader);
      p = new DBPDocument(pContext, documentName, store, inserted_path);
      return p;
    }
    catch (MDSException inEx) {
      throw new MDSIOException(inEx, "PM_REPOS_DOC_CREATE_ERROR", documentName, null);
    }   
  }                            
 
  /**
   * Creates a query for this database-based metadata store.
   * @param pcond The <code>Condition</code> object to use to perform this query.
   * @param force_full_materialization Whether documents should be fully materialized.
   * @param orderByAttributes Ordered list of <code>OrderByAttribute</code> objects.
   * @param queryAttributes Ordered list of <code>QueryAttribute</code> objects.
   * @return The result of the query, or <code>null</code> if the query could not be created.
   */
  public QueryIterator createQuery(Condition pcond, boolean force_full_materialization, List orderByAttributes, List queryAttributes) {
  
    // This rewrites the caller's lists in place before the query is built, so the query sees the
    // database attribute types.
    this.convertAttributeLists(orderByAttributes, queryAttributes); 

    DBMetadataStore store = (DBMetadataStore) getMetadataStore();
    DBMetadataStoreQuery query = DBMetadataStoreQuery.create(
        ((InternalPManager)store.getPManager()).getMetadataStore(store), this);

    // If query creation fails, the query is closed before null is returned, so its resources are
    // not held.
    if (query.createQuery(pcond, force_full_materialization, orderByAttributes, queryAttributes)) {
      return query;
    }
    else {
      query.close();
      return null;
    }   
  }

  /**
   * Creates a name-based query for this database-based metadata store.
   * @return The result of the query, or <code>null</code> if the query could not be created.
   */
  public QueryIterator createQuery(NameCondition condition) {
    
    DBMetadataStore store = (DBMetadataStore) getMetadataStore();
    DBMetadataStoreQuery query = DBMetadataStoreQuery.create(
        ((InternalPManager)store.getPManager()).getMetadataStore(store), this);
    
    if (query.createQuery(condition)) {
      return query;
    }
    else {
      query.close();
      return null;
    }
  }

  /**
   * Obtains a connection to a database-based metadata store.
   * @return A <code>Connection</code> object.
   */
  public Connection getConnection() {
    return mReposConnection.getConnection();
  }

  /**
   * Obtains a document in a database-based metadata store
   * @param pContext The <code>PContext</code> object to use.
   * @param documentName The name of the document to locate.
   * @return The document (a <code>PDocument</code> object in a database-based metadata store) if it is found; otherwise, <code>null</code>.
   */
  public PDocument getDocument(PContext pContext, DocumentName documentName) {
    
    DBMetadataStore store = (DBMetadataStore) getMetadataStore(); 
    DBPDocument p = null;

    DBPath path = null;

    try {
      // A missing document gives null, not an exception. Lookup errors become unchecked, because
      // this signature declares no checked exception.
      path = getDocumentDBPath(documentName);

      if (path != null) {
        p = new DBPDocument(pContext, documentName, store, path); 
      }
    }
    catch (MDSException inEx) {
      throw new MDSRuntimeException(inEx);
    }

    return p;
  }
  
  /**
   * Obtains the numeric value associated with a document name.
   * @param documentName The name of the document.
   * @param partitionName The name of the partition containing the document.
   * @return The numeric value associated with a document name.
   * @throws oracle.mds.exception.MDSRuntimeException if the database call fails.
   */
  public long getDocumentID(String documentName, String partitionName) {
    
    long id = -1; 
    CallableStatement sql_cmd = null;
    // Position 1 is the OUT result and positions 2 and 3 are the inputs. The counter i must
    // advance in the same order as the binds.
    String statement = "BEGIN :1:=mds_internal.getDocumentID(:2,:3); END;";
    Connection conn = getConnection();
    int i = 1; 

    try {
      sql_cmd = conn.prepareCall(statement);
      sql_cmd.registerOutParameter(i++, java.sql.Types.BIGINT);
      sql_cmd.setString(i++, documentName); 
      // A null partition is bound as a SQL NULL of type VARCHAR, which means the document is not
      // partitioned.
      if( partitionName == null ) {
        sql_cmd.setNull(i++, java.sql.Types.VARCHAR); /* partition is null (not-partitioned)*/
      } 
      else  {
        sql_cmd.setString(i++, partitionName);
      } 
      sql_cmd.execute(); 
      // If the function returns SQL NULL, getLong reads it as 0, not -1.
      id = sql_cmd.getLong(1);
    } catch (SQLException inEx) {
      throw new MDSRuntimeException(inEx);
    } finally {
      doCloseStatement(sql_cmd);
    }
    
    return id;
  }

  /**
   * Obtains the numeric value associated with the namespace within a repository.
   * @param namespaceURI The URI of the namespace.
   * @return The numeric value associated with the namespace within a repository, or 
   * <code>-1</code> if the namespace is not found.
   * @throws oracle.mds.exception.MDSRuntimeException if the database query fails.
   */
  public int getNamespaceID(String namespaceURI) {
    int ns_id = -1;

    PreparedStatement stmt = null;
    Connection conn = getConnection();

    try {
      stmt = conn.prepareStatement
               ("select ns_id from mds_namespaces where ns_uri = :1");
      stmt.setString(1, namespaceURI);

      stmt.execute();
      ResultSet result = stmt.executeQuery();

      // Only the first row is used. If there is no row, ns_id stays -1.
      while ( result.next() ) {
        ns_id = result.getInt(1);
        break;
      }
    }
    catch (SQLException inEx) {
      throw new MDSRuntimeException(inEx); 
    }
    finally {
      doCloseStatement(stmt);
    }
    return ns_id;
  }

  /**
   * Gets the name and namespace of the top-level element in the document.
   * @param documentID The ID of the document.
   * @return A list holding the local name and the namespace URI, or <code>null</code> if not found.
   * @throws oracle.mds.exception.MDSRuntimeException if the database query fails.
   */
  public List getTopLevelElementID(int documentID) {

    PreparedStatement stmt = null;
    Connection conn = getConnection();

    List info = new LinkedList();

    try {
      // The (+) outer join keeps the component even when it has no namespace row; ns_uri is then
      // null. comp_seq = 0 selects the top-level element.
      stmt = conn.prepareStatement
         ("select comp_localname, ns_uri from mds_components comp, " +
          " mds_namespaces ns where comp.comp_nsid=ns.ns_id(+) " + 
          "and comp.comp_seq = 0 and comp.comp_docid = :1");
      stmt.setInt(1, documentID);

      stmt.execute();
      ResultSet result = stmt.executeQuery();

      while ( result.next() ) {
        /* local name */
        info.add(result.getString(1)); 
        /* namespace */
        info.add(result.getString(2));
        break; 
      }

      // The size is 2 only when a row was found. The namespace entry may still be null. When there
      // is no row, the method returns null.
      if ( info.size() == 2 ) {
        return info;
      }
      else {
        info = null;
      }
    }
    catch (SQLException inEx) {
      MDSException ex = new MDSException(inEx);
      throw new MDSRuntimeException(ex);
    }
    finally {
      doCloseStatement(stmt);
    }
    return info;
  }
  
  /**
   * Indicates whether to format documents.
   * @param fmt Set to <code>true</code> to indicate that documents should be formatted; set to <code>false</code> otherwise.
   * By default (if setFormatXMLOnLoad is not called), XML documents are not formatted.
   */
 public void setFormatXMLOnLoad(boolean fmt) {
    // The flag is read by every later readDocument call on this connection.
    mFormatXMLOnLoad = fmt;
  }
  
  /* API defined in MetadataStoreConnection */

  protected void commit() throws MDSIOException {
    mReposConnection.commit();
  }

  protected void deleteDocument(PDocument pDocument) throws MDSIOException {

    DocumentName docName = pDocument.getDocumentName();

    try {
      DBPDocument p = (DBPDocument) pDocument;
      DBPath path = p.getDBPath();

      // A document without a path is not in the repository, so deleting it does nothing.
      if (path == null) return;

      // The path is cleared after the drop. Later reads then report "not found", and a repeated
      // delete returns early.
      mReposConnection.dropDocument(path.getDocumentID());
      /* invalidate path */ 
      p.setDBPath(null);      
    }
    catch (MDSIOException inEx) { 
      // A document that is already gone from the repository is not treated as an error. Any other
      // failure is wrapped with the document name.
      if (!inEx.getErrorMsgKey().equals("ERROR_OBJ_NOTIN_REPOS")) {
        throw new MDSIOException(inEx, "PM_REPOS_DEL_ERROR", docName, null);
      }
    }
  }

  protected void getSAXEvents(PDocument pd, ContentHandler handler) throws MDSIOException, MDSParseException  {
    super.getSAXEvents(pd, handler);
  }

  protected Reader readDocument(PDocument pDocument) throws MDSIOException  {

    DocumentName documentName = pDocument.getDocumentName();
    DocumentReader docReader = null;

    Reader reader = null;

    try {
      DBPDocument p = (DBPDocument) pDocument;
      DBPath path   = p.getDBPath();

      if (path == null) {
        throw new DocumentNotFoundException("PM_READ_DOC_NOT_EXIST_IN_REPOS", documentName);
      }

      docReader = mReposConnection.loadDocumentAsXML(path.getDocumentID(), mFormatXMLOnLoad); 
      // The returned reader wraps the database document reader together with this connection.
      reader = (Reader)(new DBReader(docReader, this));      
    }
    catch (DocumentNotFoundException inEx) {
      // This exception is caught first so it passes through unchanged instead of reaching the
      // broader handlers below.
      throw inEx;
    }
    catch (MDSIOException inEx) {
      // The database-level "does not exist" key is mapped to the same not-found exception as a
      // missing path.
      if (inEx.getErrorMsgKey().equals("DOCUMENT_NOT_EXIST")) {
        throw new DocumentNotFoundException("PM_READ_DOC_NOT_EXIST_IN_REPOS", documentName);
      }  
      else {
        throw new MDSIOException(inEx, "PM_READ_REPOS_ERROR", documentName, null);
      } 
    }
    catch (MDSException inEx) {
      throw new MDSIOException(inEx, "PM_READ_REPOS_ERROR", documentName, null);
    }
    
    return reader; 
  } 
  
  protected void rollback() throws MDSIOException {
    try {
    	mReposConnection.rollback();
    } catch (MDSIOException e) {
    	throw new MDSIOException(e);
    }
  }

  /**
   * The content is written under the source document's name. A new DBPDocument with a freshly read
   * path is returned; pSrcDocument itself is not updated.
   */
  protected PDocument saveDocument(PContext pContext, PDocument pSrcDocument, Reader inputReader) throws MDSIOException {
  
    DBMetadataStore store = (DBMetadataStore) getMetadataStore(); 
    DocumentName src_doc_name = pSrcDocument.getDocumentName(); 
    DBPDocument p = null; 

    try {
      DBPath inserted_path = writeToDB(src_doc_name, inputReader);

      p = new DBPDocument(pContext, src_doc_name, store, inserted_path);
      return p;
    }
    catch (MDSException inEx) {
      throw new MDSIOException(inEx, "PM_SAVE_REPOS_ERROR", src_doc_name, null);
    }   
  }  

  protected PDocument saveDocument(PContext pContext, PDocument pSrcDocument, org.w3c.dom.Document inDocument) throws MDSIOException {

    DBMetadataStore store = (DBMetadataStore) getMetadataStore();
    DocumentName src_doc_name = pSrcDocument.getDocumentName();
    DBPDocument p = null;

    try {
      DBPath inserted_path = writeToDB(src_doc_name, inDocument);

      p = new DBPDocument(pContext, src_doc_name, store, inserted_path);
      return p;
    }
    catch (MDSException inEx) {
      throw new MDSIOException(inEx, "PM_SAVE_REPOS_ERROR", src_doc_name, null);
    }
  }

  /* common operations */ 
  
  /*
   * Replaces generic query and order-by attributes with their database counterparts, in place
   */
  private void convertAttributeLists(List orderByAttributes, List queryAttributes) {

    // Any list whose first element is a QueryAttribute is converted. DBQueryAttribute is a
    // subclass, so an already converted list also passes this test and gets new objects whose NSID
    // is back to -1.
    if ((queryAttributes != null) && queryAttributes.size() > 0 && 
            queryAttributes.get(0) instanceof oracle.mds.query.QueryAttribute) {
       List lnew = new LinkedList();
       QueryAttribute qA;
       int size = queryAttributes.size();

       // Removing index 0 size times empties the list while keeping the order. For example,
       // [a,b,c] becomes lnew [a',b',c'] and is added back into the same list object. The list
       // must be modifiable.
       for(int i=0; i < size; i++) {
          qA = (QueryAttribute) queryAttributes.remove(0);
          lnew.add(new DBQueryAttribute(qA.getQueryAttribute(), qA.getQueryAttributeNS()));
       }
       queryAttributes.addAll(lnew);
    }

    if ((orderByAttributes != null) && orderByAttributes.size() > 0 && 
            orderByAttributes.get(0) instanceof oracle.mds.query.OrderByAttribute) {
       List lnew = new LinkedList();
       OrderByAttribute orderByAttribute;
       int size = orderByAttributes.size();

       for(int i=0; i < size; i++) {
         orderByAttribute = (OrderByAttribute)orderByAttributes.remove(0);
         lnew.add(new DBOrderByAttribute(orderByAttribute.getOrderByAttribute(), 
           orderByAttribute.getOrderByAttributeNS(), orderByAttribute.isAscending()));
       }
       orderByAttributes.addAll(lnew);
    }
  }
 
  /**
   * A failure on close becomes an unchecked MDSRuntimeException. When this is called from a
   * finally block, that exception replaces any exception thrown in the try.
   */
  private void doCloseStatement(PreparedStatement stmt) {
    try {
      if (stmt != null) stmt.close();
    }
    catch (SQLException inEx) {
      throw new MDSRuntimeException(inEx);
    }
  }

  private DBPath getDocumentDBPath(DocumentName docName) throws MDSException {

    DBPath path = null;

    // Repository paths are always looked up by absolute name.
    String fullDocName = docName.getAbsoluteName();
    path = mReposConnection.getPath(fullDocName);
    return path;
  }

  /**
   * Returns null when the store has no PManager. In that case saveDocument receives a null
   * TypeManager.
   */
  private TypeManager getTypeManager() {

    TypeManager tmgr = null; 
    InternalPManager pmgr = (InternalPManager) getMetadataStore().getPManager();

    if (pmgr != null) {
      tmgr = pmgr.getTypeManager();
    }
    return tmgr; 
  }

  private DBPath writeToDB(DocumentName pDocName, Reader inReader) throws MDSException {
    
    DBPath path = null; 

    // A null reader is rejected before any database work is done.
    if (inReader == null) {
      throw new MDSException("PM_NO_SRC_METADATA");
    }
    TypeManager tmgr = getTypeManager();
    mReposConnection.saveDocument("INTERNAL",
                                  pDocName, new InputSource(inReader), tmgr);
    
    // The path is read again by absolute name after the save, to obtain the stored document ID.
    path = mReposConnection.getPath((pDocName.getAbsoluteName()));

    return path;
  }

  private DBPath writeToDB(DocumentName pDocName, Document inDoc) throws MDSException {

    DBPath path = null;

    TypeManager tmgr = getTypeManager();
    mReposConnection.saveDocument("INTERNAL",
                                  pDocName, inDoc, tmgr);
    
    path = mReposConnection.getPath((pDocName.getAbsoluteName()));

    return path;
  }
  
  private DBAccess mReposConnection;
  private boolean      mFormatXMLOnLoad;
}
