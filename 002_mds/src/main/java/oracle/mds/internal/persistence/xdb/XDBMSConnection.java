/*
 * Stores and reads MDS documents in an Oracle XML DB schema through the mds_internal_xdb PL/SQL
 * package and two tables: one holds XML contents by document ID and one holds path metadata per
 * ID. A name is resolved by first asking the package for a numeric ID and then selecting the path
 * row for that ID. The result is a DBPath that DBPDocument carries, and reads use its ID to fetch
 * the XML as a CLOB character stream. Writes pass an XMLType built from a string or a DOM to the
 * package and then resolve the path again. Every statement comes from getOrCreateDBConnection and
 * is closed in a finally block.
 */
package oracle.mds.internal.persistence.xdb;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import oracle.jdbc.internal.OraclePreparedStatement;
import oracle.mds.core.DocumentName;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.persistence.InternalPManager;
import oracle.mds.internal.persistence.db.DBPDocument;
import oracle.mds.internal.persistence.db.DBPath;
import oracle.mds.internal.persistence.db.DBReader;
import oracle.mds.internal.persistence.db.DatabaseContext;
import oracle.mds.internal.util.MDSLogger;
import oracle.mds.internal.version.VersionUtils;
import oracle.mds.persistence.DocumentNotFoundException;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import oracle.mds.query.Condition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.OrderByAttribute;
import oracle.mds.query.QueryAttribute;
import oracle.mds.query.QueryIterator;
import oracle.xdb.XMLType;

import org.w3c.dom.Document;

public class XDBMSConnection extends BaseXDBMSConnection
{
  /**
   * Table and column names used to build the SQL in loadDocument and getDBPath. The path query
   * spells its column names out literally, so renaming the column constants does not change that
   * query.
   */
  protected static final String XDB_DOCUMENTS_TABLE = "MDS_XDB_DOCUMENTS";
  protected static final String XDB_DOC_CONTENTS = "DOC_CONTENTS";
  protected static final String XDB_DOC_ID = "DOC_ID";

  protected static final String XDB_PATH_TABLE = "MDS_XDB_PATHS";
  protected static final String PATH_NAME = "PATH_NAME";
  protected static final String PATH_DOCID = "PATH_DOCID";
  protected static final String PATH_OWNER = "PATH_OWNER_DOCID";
  protected static final String PATH_TYPE = "PATH_TYPE";
  protected static final String PATH_CREATIONDATE = "CREATION_DATE";
  protected static final String PATH_LASTUPDATEDATE = "LAST_UPDATE_DATE";

  /**
   * Database error codes that getMDSException turns into specific messages: 20100 is a document
   * name conflict, 20101 a package name conflict and 20102 a corrupt sequence.
   */
  private static final int ERROR_BASE = 20100;
  private static final int ERROR_DOCUMENT_NAME_CONFLICT =
    ERROR_BASE;
  private static final int ERROR_PACKAGE_NAME_CONFLICT =
    ERROR_BASE + 1;
  private static final int ERROR_CORRUPT_SEQUENCE = ERROR_BASE + 2;

  public XDBMSConnection(XDBMetadataStore xdbMetadataStore,
                         DatabaseContext dbContext)
  {
    super(xdbMetadataStore, dbContext);
  }

  /**
   * Asks the package for the repository version and for the minimum MDS version it needs, and
   * passes both to VersionUtils for the compatibility check.
   */
  public void checkRepositoryCompatibility() throws MDSException
  {
    VersionUtils.checkReposCompatible(executeDBFunction("mds_internal_xdb.getRepositoryVersion"),
                                      executeDBFunction("mds_internal_xdb.getMinMDSVersion"));
  }

  public QueryIterator createQuery(Condition condition, boolean metadata,
                                   List orderByAttributes,
                                   List queryAttributes)
  {
    // The attribute lists are rewritten in place before the query sees them, so afterwards the
    // caller's own lists hold the rebuilt objects.
    convertAttributeLists(orderByAttributes, queryAttributes);
    XDBMetadataStore xdbMetadataStore = (XDBMetadataStore)getMetadataStore();
    InternalPManager iPM =
      (InternalPManager) xdbMetadataStore.getPManager();
    XDBMetadataStoreQuery query =
      XDBMetadataStoreQuery.create(iPM.getMetadataStore(xdbMetadataStore),
                                   this);
    // When the query cannot be set up, it is closed and null is returned, so callers must check
    // for null rather than expect an empty iterator.
    if (query.createQuery(condition, metadata, orderByAttributes,
                          queryAttributes))
    {
      return query;
    }
    else
    {
      query.close();
      return null;
    }
  }

  /*
  *   Creates a query for the documents matching the given name condition.
  *
  */
  public QueryIterator createQuery(NameCondition condition)
  {
    XDBMetadataStore xdbMetadataStore = (XDBMetadataStore)getMetadataStore();
    InternalPManager iPM =
      (InternalPManager) xdbMetadataStore.getPManager();
    XDBMetadataStoreQuery query =
      XDBMetadataStoreQuery.create(iPM.getMetadataStore(xdbMetadataStore),
                                   this);
    // Same null-on-failure contract as the general createQuery overload.
    if (query.createQuery(condition))
    {
      return query;
    }
    else
    {
      query.close();
      return null;
    }
  }


  /**
   * Returns null when the name does not resolve to a path. A lookup failure surfaces as an
   * unchecked MDSRuntimeException because this method declares no checked exceptions.
   */
  public PDocument getDocument(PContext context, DocumentName name)
  {
     DBPDocument dbDocument = null;
     XDBMetadataStore xmetadataStore = (XDBMetadataStore)getMetadataStore();
     try
     {
       DBPath dbPath = getDBPath(name.getAbsoluteName());
       if (dbPath != null)
       {
          dbDocument = new DBPDocument(context, name, xmetadataStore, dbPath);
       }
     }
     catch(MDSException mdse)
     {
       throw new MDSRuntimeException(mdse);
     }
     return dbDocument;
  }

  /**
   * Calls mds_internal_xdb.getDocumentID with the absolute name and an optional owner, binding SQL
   * NULL when ownerID is null. In this class, -1 is read as not found and getDBPath reads 0 as the
   * root.
   */
  public long getDocumentID(String docname, String ownerID)
    throws MDSIOException
  {
    CallableStatement cstmt = null;
    try
    {
      cstmt =
          getOrCreateDBConnection().prepareCall("BEGIN " +
                                                  ":1:=mds_internal_xdb.getDocumentID(:2,:3); " +
                                                  "END;");
      cstmt.registerOutParameter(1, Types.BIGINT);
      cstmt.setString(2, docname);

      if (ownerID == null)
      {
        cstmt.setNull(3, Types.VARCHAR);
      } else
      {
        cstmt.setString(3, ownerID);
      }
      cstmt.execute();
      return cstmt.getLong(1);
    } catch (SQLException se)
    {
      throw new MDSIOException(se);
    } finally
    {
      closeStatement(cstmt);
    }
  }

  /**
   * Clearing the DBPath after the delete makes a later readDocument on the same object throw
   * DocumentNotFoundException instead of loading a stale ID.
   */
  protected void deleteDocument(PDocument document) throws MDSIOException
  {
    deleteDocument(document.getDocumentName());
    DBPDocument dbPDocument = (DBPDocument)document;
    dbPDocument.setDBPath(null);
  }

  protected boolean exists(DocumentName name)
  {
    try
    {
      // Any I/O failure during the lookup is reported as the document not existing.
      return getDocumentID(name.getAbsoluteName(), null) != -1;
    } catch (MDSIOException mdse)
    {
      return false;
    }
  }

  protected Reader readDocument(PDocument document) throws MDSIOException
  {
    DocumentName docname = document.getDocumentName();
    Reader ScanDoc = null;
    try
    {
      ScanDoc = null;
      DBPath dbPath = ((DBPDocument)document).getDBPath();
      // A document whose path was never resolved, or was cleared by deleteDocument, has no ID to
      // load.
      if (dbPath == null)
      {
        throw new DocumentNotFoundException("PM_READ_DOC_NOT_EXIST_IN_REPOS",
                                            docname);
      }

      ScanDoc = loadDocument(dbPath.getDocumentID());
      // DBReader wraps the CLOB stream together with this connection.
      return new DBReader(ScanDoc, this);
    }
    catch (DocumentNotFoundException dne)
    {
      // Caught ahead of the MDSIOException clause so a not-found error keeps its own message
      // instead of being rewrapped as PM_READ_REPOS_ERROR.
      throw dne;
    }
    catch (MDSIOException iise)
    {
      iise = new MDSIOException(iise, "PM_READ_REPOS_ERROR", docname, null);
      throw iise;
    }
  }

  protected DBPath writeDocument(DocumentName name, String str, Document doc,
                                 boolean insert) throws MDSIOException
  {
    DBPath dbPath = null;
    CallableStatement cstmt = null;
    XMLType xml = null;
    try
    {
      try
      {
        xml = null;
        // A non-null string takes precedence; the DOM is used only when str is null.
        if (str != null)
        {
          xml = XMLType.createXML(getOrCreateDBConnection(), str);
        } else
        {
          xml = XMLType.createXML(getOrCreateDBConnection(), doc);
        }
        cstmt =
            getOrCreateDBConnection().prepareCall("BEGIN " +
                                                    ":1:=mds_internal_xdb.createDocument(:2, :3); " +
                                                    "END;");
        cstmt.registerOutParameter(1, Types.INTEGER);
        cstmt.setString(2, name.getAbsoluteName());
        cstmt.setObject(3, xml);
        cstmt.execute();
        // The path is looked up again after creation so the returned DBPath carries the new
        // document's ID and dates.
        dbPath =  getDBPath(name.getAbsoluteName());
      } catch (SQLException se)
      {
        // Known package error codes become specific conflict messages through getMDSException. Any
        // other failure, including one from building the XMLType, is wrapped generically below.
        throw getMDSException(se, name.getAbsoluteName());
      }
      catch (Exception e)
      {
        throw new MDSIOException(e);
      }
    } finally
    {
      closeStatement(cstmt);
      // Closing the XMLType is best effort: a failure is only logged as a warning, so it does not
      // replace the result or an earlier exception.
      if (xml != null)
      {
        try
        {
          xml.close();
        } catch (Exception e)
        {
          MDSLogger.log(MDSLogger.WARNING, null,
                        "Exception when closing XMLType for " +
                            name.getAbsoluteName(), null);
        }
      }
    }
    return dbPath;
  }

  /**
   * Walks each list once, removing from the front and appending a copy rebuilt from the name and
   * namespace, so order is kept. For three attributes the loop runs three times and empties the
   * list, then addAll puts back three new objects. A list that is null, empty or whose first
   * element is not the expected type is left untouched.
   */
  private void convertAttributeLists(List orderByAttributes,
                                     List queryAttributes)
  {
    // Rebuilds the attribute lists with namespace-aware attribute objects.
    if (queryAttributes != null && queryAttributes.size() > 0 &&
        queryAttributes.get(0) instanceof QueryAttribute)
    {
      LinkedList newAttrs = new LinkedList();
      int size = queryAttributes.size();
      for (int i = 0; i < size; i++)
      {
        // The size was taken before the loop because each remove shrinks the list.
        QueryAttribute attr = (QueryAttribute)queryAttributes.remove(0);
        newAttrs.add(new QueryAttribute(attr.getQueryAttribute(), attr.getQueryAttributeNS()));
      }
      queryAttributes.addAll(newAttrs); 
    }
    if (orderByAttributes != null && orderByAttributes.size() > 0 &&
        orderByAttributes.get(0) instanceof OrderByAttribute)
    {
      LinkedList newAttrs = new LinkedList();
      int size = orderByAttributes.size();
      for (int i = 0; i < size; i++)
      {
        OrderByAttribute attr = (OrderByAttribute)orderByAttributes.remove(0);
        newAttrs.add(new OrderByAttribute(attr.getOrderByAttribute(), 
                                          attr.getOrderByAttributeNS(),
                                          attr.isAscending()));
      }
      orderByAttributes.addAll(newAttrs); 
    }
  }

  /**
   * Deletes by absolute name through the package; clearing the DBPath is left to the public
   * overload.
   */
  private void deleteDocument(DocumentName name) throws MDSIOException
  {
    CallableStatement cstmt = null;
    try
    {
      cstmt =
          getOrCreateDBConnection().prepareCall("BEGIN " +
                                                  "mds_internal_xdb.deleteDocument(:1); " +
                                                  "END;");
      cstmt.setString(1, name.getAbsoluteName());
      cstmt.execute();
    } catch (SQLException se)
    {
      throw new MDSIOException(se);
    } finally
    {
      closeStatement(cstmt);
    }
  }

  private void doCloseStatement(PreparedStatement pstmt)
  {
    if (pstmt != null)
    {
      try
      {
        pstmt.close();
      } catch (SQLException se)
      {
        throw new MDSRuntimeException(se);
      }
    }
  }

  /**
   * Resolves a name to a DBPath in two steps: the ID from getDocumentID, then the path row for
   * that ID. An ID of -1 gives null and 0 gives DBPath.ROOT without querying the table. An ID with
   * no path row also gives null.
   */
  private DBPath getDBPath(String path) throws MDSIOException
  {
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try
    {
      long docID = getDocumentID(path, null);
      if (docID == -1)
        return null;
      else if (docID == 0)
        return DBPath.ROOT;

      pstmt =
          getOrCreateDBConnection().prepareStatement("SELECT PATH_NAME," + 
                                                       "PATH_OWNER_DOCID, " +
                                                       "PATH_TYPE, " +
                                                        "CREATION_DATE, " +
                                                         "LAST_UPDATE_DATE" +
                                                         " FROM " +
                                                         XDB_PATH_TABLE +
                                                         " WHERE PATH_DOCID=:1"
        
        );
      pstmt.setLong(1, docID);

      // Set define column for all columns
      try
      {
          // The column defines are specific to the Oracle driver. If the statement is another
          // type, the cast fails, a warning is logged and the query runs without them.
          OraclePreparedStatement pstmt2 = (OraclePreparedStatement)pstmt;

          pstmt2.defineColumnType(1, Types.VARCHAR, 60);              // PATH_NAME / PATH_NAME
          pstmt2.defineColumnType(2, Types.INTEGER);                  // PATH_OWNER / PATH_OWNER_DOCID
          pstmt2.defineColumnType(3, Types.VARCHAR, 30);              // PATH_TYPE / PATH_TYPE
          pstmt2.defineColumnType(4, Types.DATE);                     // CREATION_DATE
          pstmt2.defineColumnType(5, Types.DATE);                     // LAST_UPDATE_DATE
      }
      catch (ClassCastException e)
      {
          // pstmt was not an OraclePreparedStatement
          MDSLogger.log(MDSLogger.WARNING, 
                        null, 
                        "ClassCastException when setting column type in XDBAccess for " + 
                            path,
                        null);
      }

      
      rs = pstmt.executeQuery();
      if (rs.next())
      {
        Timestamp creationTs = rs.getTimestamp(4);
        Timestamp lastUpdateTs = rs.getTimestamp(5);
        // Timestamps are turned into java.util.Date with their milliseconds kept, and a NULL
        // column stays null.
        Date creationDate = creationTs == null ? null : new Date(creationTs.getTime());
        Date lastUpdateDate = lastUpdateTs == null ? null : new Date(lastUpdateTs.getTime());
        // The owner ID is read as an int, matching its INTEGER define, and the two constructor
        // arguments after the type are passed as null.
        DBPath dbPath =  new DBPath(docID, rs.getString(1), rs.getInt(2), 
                                    rs.getString(3), null, null, creationDate, lastUpdateDate);
        return dbPath;
      }
      return null;
    }
    catch (SQLException se)
    {
      throw new MDSIOException(se);
    }
    finally
    {
      closeStatement(pstmt, rs);
    }
  }

  /**
   * Maps the three package error codes to message keys carrying the document name, except the
   * corrupt-sequence case, which has no name. Unknown codes get a plain wrapper.
   */
  private MDSIOException getMDSException(SQLException se, String name)
  {
    int errorCode = se.getErrorCode();
    switch (errorCode)
    {
      case ERROR_DOCUMENT_NAME_CONFLICT:
        return new MDSIOException(se, "REPOS_DOCUMENT_NAME_CONFLICT", name);
      case ERROR_PACKAGE_NAME_CONFLICT:
        return new MDSIOException(se, "REPOS_PACKAGE_NAME_CONFLICT", name);
      case ERROR_CORRUPT_SEQUENCE:
        return new MDSIOException(se, "REPOS_CORRUPT_SEQUENCE", null);
    }
    return new MDSIOException(se);
  }

  /**
   * Selects the XML contents for one ID as a CLOB via getclobval and returns its character stream.
   * A missing row raises DOCUMENT_NOT_EXIST with the ID as text, which readDocument then wraps as
   * a read error.
   */
  private Reader loadDocument(long docID) throws MDSIOException
  {
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    Reader reader = null;
    try
    {
      pstmt =
          getOrCreateDBConnection().prepareStatement("SELECT docs." +
                                                       XDB_DOC_CONTENTS +
                                                       ".getclobval() " +
                                                                         "FROM " +
                                                                         XDB_DOCUMENTS_TABLE +
                                                                         " docs" +
                                                         " " +
                                                         " WHERE  docs." +
                                                         XDB_DOC_ID + "=?");
      pstmt.setLong(1, docID);
      rs = pstmt.executeQuery();
      if (rs.next())
      {
        Clob clob = rs.getClob(1);
        reader = clob.getCharacterStream();
      } else
      {
        throw new MDSIOException(null, "DOCUMENT_NOT_EXIST", docID + "");
      }
    } catch (SQLException se)
    {
      throw new MDSIOException(se);
    } finally
    {
      closeStatement(pstmt, rs);
    }
    return reader;
  }

}
