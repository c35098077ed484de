/*
 * Wraps one JDBC connection, taken from a connection manager cached in the database context, and
 * runs the repository's reads and writes on it: resolving names to document IDs, reading paths,
 * languages and translations, handing out document readers, and parsing and inserting documents.
 * Most operations first turn an absolute name into an ID through the mds_internal.getDocumentID
 * function, treat -1 as absent, then run SQL built from the table and column constants or call
 * another mds_internal procedure. Apart from commit(), no method in this class commits;
 * saveDocument and saveTranslations roll back on failure themselves. Statements are closed in
 * finally blocks, and close hands the connection back to the manager and sets mConnection to null.
 */
package oracle.mds.internal.persistence.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import javax.xml.transform.stream.StreamResult;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.mds.core.DocumentName;
import oracle.mds.core.MOName;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.util.DOMUtil;
import oracle.mds.internal.util.MDSLogger;
import oracle.mds.internal.util.SAXHelper;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.type.TypeManager;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Database access class for all database interaction, allowing referencing one connection per instance.
 */
public class DBAccess
{
  /**
   * Table and column names of the paths, components, attributes, translations and references
   * tables; the queries below concatenate them into SQL text, so changing one changes every query
   * that uses it.
   */
  protected static final String  PATH_TABLE            = "MDS_PATHS";         //$NON-NLS-1$
  protected static final String  PATH_NAME             = "PATH_NAME";         //$NON-NLS-1$
  protected static final String  PATH_DOCID            = "PATH_DOCID";        //$NON-NLS-1$
  protected static final String  PATH_OWNER            = "PATH_OWNER_DOCID";  //$NON-NLS-1$
  protected static final String  PATH_TYPE             = "PATH_TYPE";         //$NON-NLS-1$
  protected static final String  PATH_CREATIONDATE     = "CREATION_DATE";     //$NON-NLS-1$
  protected static final String  PATH_LASTUPDATEDATE   = "LAST_UPDATE_DATE"; //$NON-NLS-1$
  protected static final String  COMP_TABLE            = "MDS_COMPONENTS";    //$NON-NLS-1$
  protected static final String  COMP_DOCID            = "COMP_DOCID";        //$NON-NLS-1$
  protected static final String  COMP_SEQ              = "COMP_SEQ";          //$NON-NLS-1$
  protected static final String  COMP_LEVEL            = "COMP_LEVEL";        //$NON-NLS-1$
  protected static final String  COMP_NSID             = "COMP_NSID";         //$NON-NLS-1$
  protected static final String  COMP_PREFIX           = "COMP_PREFIX";       //$NON-NLS-1$
  protected static final String  COMP_LOCALNAME        = "COMP_LOCALNAME";    //$NON-NLS-1$
  protected static final String  COMP_VALUE            = "COMP_VALUE";        //$NON-NLS-1$
  protected static final String  COMP_ID               = "COMP_ID";           //$NON-NLS-1$
  protected static final String  ATTR_TABLE            = "MDS_ATTRIBUTES";
  protected static final String  ATTR_DOCID            = "ATT_COMP_DOCID";
  protected static final String  ATTR_COMP_SEQ         = "ATT_COMP_SEQ";
  protected static final String  ATTR_SEQ              = "ATT_SEQ";
  protected static final String  ATTR_NSID             = "ATT_NSID";
  protected static final String  ATTR_PREFIX           = "ATT_PREFIX";
  protected static final String  ATTR_LOCALNAME        = "ATT_LOCALNAME";
  protected static final String  ATTR_VALUE            = "ATT_VALUE";
  protected static final String  TRAN_TABLE            = "MDS_ATTRIBUTES_TRANS";
  protected static final String  TRAN_COMP             = "ATL_COMP_REF";
  protected static final String  TRAN_NAME             = "ATL_NAME";
  protected static final String  TRAN_VALUE            = "ATL_VALUE";
  protected static final String  TRAN_DOCID            = "ATL_COMP_DOCID";
  protected static final String  TRAN_LANG             = "ATL_LANG";
  protected static final String  REF_TABLE             = "MDS_REFERENCES";
  protected static final String  REF_SRC_DOCID         = "REF_SRC_DOCID";
  protected static final String  REF_SRC_COMPSEQ       = "REF_SRC_COMP_SEQ";
  protected static final String  REF_SRC_ATT_NSID      = "REF_SRC_ATT_NSID";
  protected static final String  REF_SRC_ATT_NAME      = "REF_SRC_ATT_LOCALNAME";
  protected static final String  REF_TGT_DOC_NAME      = "REF_TGT_DOCNAME";
  protected static final String  REF_TGT_LOC_NAME      = "REF_TGT_LOCALNAME";
  /**
   * In this class it only sizes result vectors: BATCH_EXECUTE / 3 gives an initial capacity of 10
   * in getLanguages and getTranslations.
   */
  protected static final int     BATCH_EXECUTE         = 30;
  /**
   * Error codes raised from the database side and compared with SQLException.getErrorCode() in
   * getMDSException; they run from 20100 to 20105, and only these exact numbers select a specific
   * message key.
   */
  private static final int       ERROR_BASE            = 20100;
  private static final int       ERROR_DOCUMENT_NAME_CONFLICT = ERROR_BASE;
  private static final int       ERROR_PACKAGE_NAME_CONFLICT = ERROR_BASE + 1;
  private static final int       ERROR_CORRUPT_SEQUENCE = ERROR_BASE + 2;
  private static final int       ERROR_INVALID_NAME = ERROR_BASE + 3;
  private static final int       ERROR_INCONSISTENT_MAPPING = ERROR_BASE + 4;
  private static final int       ERROR_ILLEGAL_MAPPING = ERROR_BASE + 5;

  /**
   * The single connection every method uses; set by the constructor and set to null by close.
   */
  private Connection             mConnection          = null;
  /**
   * Shared through the context property, so close returns the connection to the same manager it
   * came from.
   */
  private ConnectionManager      mManager             = null;
  
  /**
   * True only when trace logging was enabled at construction; finalize reads it to decide whether
   * to close.
   */
  private boolean                mTrackOpenConnections = false;

  /**
   * Creates an instance holding a connection from the context's connection manager.
   * @param pContext The database context.
   */
  public DBAccess(DatabaseContext pContext)
  {
    try 
    {
      // Reuses a manager already stored in the context, so every DBAccess built on that context
      // shares it; only the first caller creates one and stores it back.
      mManager = (ConnectionManager)
                   pContext.getProperty(DatabaseContext.CONNECTION_MANAGER_INSTANCE);
      if (mManager == null)
      {
        mManager = ConnectionManagerFactory.createConnectionManager(pContext);
        pContext.setProperty(DatabaseContext.CONNECTION_MANAGER_INSTANCE, mManager);
      }

      // Each instance holds this one connection until close, so two DBAccess objects may hold two
      // different connections and transactions.
      mConnection = mManager.getConnection();

      if (MDSLogger.willLog(MDSLogger.TRACE))
        mTrackOpenConnections = true;
    }
    catch (MDSException pMDSException)
    {
      // The constructor declares no checked exceptions, so a failure to create the manager or
      // obtain a connection is rethrown unchecked.
      throw new MDSRuntimeException(pMDSException);
    }

    // A manager that returns null without throwing still makes construction fail.
    if (mConnection == null)
      throw new MDSRuntimeException("INVALID_DBCONTEXT", null); //$NON-NLS-1$
  }

  /**
   * Closes the connection and returns it to the Connection Manager
   *
   */
  public void close()
  {
    if (mManager != null)
    {
      try
      {
        // If returning the connection throws, the exception is rethrown unchecked and mConnection
        // keeps its value.
        mManager.closeConnection(mConnection);
        mConnection = null;
      }
      catch (MDSIOException pMDSIOException)
      {
        throw new MDSRuntimeException(pMDSIOException);
      }
    }
  }

  public void commit() throws MDSIOException
  {
    try
    {
      // Commits all work done on this connection since the last commit or rollback, including rows
      // written by saveDocument and saveTranslations.
      mConnection.commit();
    }
    catch (SQLException pSQLException)
    {
      throw new MDSIOException(pSQLException);
    }
  }

  public void dropDocument(DocumentName pName) throws MDSIOException
  {
    // A null type is bound as SQL NULL; -1 from the lookup is reported with the given name before
    // any delete is attempted.
    long documentID = getDocumentID(pName.getAbsoluteName(), null);
    if (documentID == -1)
      throw new MDSIOException("ERROR_OBJ_NOTIN_REPOS", pName); //$NON-NLS-1$
    else
      dropDocument(documentID);
  }

  public void dropDocument(long pDocumentID) throws MDSIOException
  {
    CallableStatement spStatement = null;

    try
    {
      // The delete happens inside mds_internal.dropDocument; closing the statement here and
      // nulling the variable leaves the finally block nothing to close a second time.
      spStatement = mConnection.prepareCall("BEGIN mds_internal.dropDocument(:1); END;"); //$NON-NLS-1$
      spStatement.setLong(1, pDocumentID);
      spStatement.execute();
      spStatement.close();
      spStatement = null;
    }
    catch (SQLException pSQLException)
    {
      throw new MDSIOException(pSQLException);
    }
    finally
    {
      doCloseStatement(spStatement);
    }
  }
  
  /**
   * Statements a caller creates on this connection share the transaction of this object's work, so
   * commit and rollback here affect them too.
   */
  public Connection getConnection()
  {
    return mConnection;
  }

  public String[] getLanguages(MOName pName) throws MDSIOException
  {
    ResultSet respositoryQueryResults = null;
    PreparedStatement queryStatement = null;

    // No object type is passed here, unlike getTranslations, which restricts the lookup to
    // DOCUMENT.
    long receivedDocID = getDocumentID(pName.getAbsoluteName(), null);

    if (receivedDocID == -1)
      throw new MDSIOException("ERROR_OBJ_NOTIN_REPOS", pName); //$NON-NLS-1$

    try
    {
      // Hierarchical query: START WITH picks the row of the given ID and CONNECT BY PRIOR
      // PATH_DOCID = PATH_OWNER_DOCID adds each row it owns, then their owned rows, so languages
      // come from the whole subtree, such as a folder and everything beneath it; DISTINCT removes
      // repeats.
      queryStatement = mConnection.prepareStatement("SELECT DISTINCT(" + //$NON-NLS-1$
          TRAN_LANG + ") FROM " + TRAN_TABLE + //$NON-NLS-1$
          " WHERE " + TRAN_DOCID + " IN (SELECT " + PATH_DOCID + //$NON-NLS-1$ //$NON-NLS-2$
          " FROM " + PATH_TABLE + " START WITH " +PATH_DOCID + //$NON-NLS-1$ //$NON-NLS-2$
          "=:1 CONNECT BY PRIOR " + PATH_DOCID + //$NON-NLS-1$
          "=" + PATH_OWNER + ")"); //$NON-NLS-1$ //$NON-NLS-2$

      queryStatement.setLong(1, receivedDocID);

      try
      {
        // Define the column types when the driver is Oracle's
        OraclePreparedStatement oraclePreparedStatement = (OraclePreparedStatement) queryStatement;
        // Declares the single language column as VARCHAR of size 8; with a non-Oracle statement
        // the cast throws ClassCastException and the query runs without this definition.
        oraclePreparedStatement.defineColumnType(1, Types.VARCHAR, 8);
      }
      catch (ClassCastException e)
      {
        // do nothing as we are not dealing with JDBC Drivers of oracle
      }

      respositoryQueryResults = queryStatement.executeQuery();

      Vector resVector = new Vector(BATCH_EXECUTE / 3);

      // Add the results to the vector
      while (respositoryQueryResults.next())
        resVector.add(respositoryQueryResults.getString(1));

      // An empty result gives an empty array rather than null.
      return (String[]) resVector.toArray(new String[0]);
    }
    catch (SQLException pSQLException)
    {
      throw new MDSIOException(pSQLException);
    }
    finally
    {
      // Closing the statement also closes its result set under JDBC rules.
      if (queryStatement != null)
        doCloseStatement(queryStatement);
    }
  }

  /**
   * Returns the path representing the specified name or e.g. folder.
   * @param pPath the absolute name of the path
   * @return the path, or null if it does not exist
   * @throws MDSIOException if the repository query fails
   */
  public DBPath getPath(String pPath) throws MDSIOException
  {
    DBPath returnPath;
    PreparedStatement queryStatement = null;
    try
    {
      // The lookup runs with no type restriction; -1 returns null without querying, and 0 returns
      // the shared NewPath.ROOT instead of reading MDS_PATHS.
      long docid = getDocumentID(pPath, null);
      if (docid == -1)
        return null;

      if (docid == 0)
        return NewPath.ROOT;

      queryStatement = mConnection.prepareStatement("SELECT " + //$NON-NLS-1$
          PATH_NAME + "," + PATH_OWNER + ", " + PATH_TYPE + //$NON-NLS-1$ //$NON-NLS-2$
          ", " + PATH_CREATIONDATE + ", " + PATH_LASTUPDATEDATE + //$NON-NLS-1$ //$NON-NLS-2$
          " FROM " + PATH_TABLE + //$NON-NLS-1$
          " WHERE " + PATH_DOCID + "=:1"); //$NON-NLS-1$ //$NON-NLS-2$

      queryStatement.setLong(1, docid);

      try
      {
        // Defines VARCHAR sizes 60 and 30 for name and type, INTEGER for the owner ID and DATE for
        // both date columns; only applied when the driver is Oracle's.
        OraclePreparedStatement oraclePreparedStatement = (OraclePreparedStatement) queryStatement;
        oraclePreparedStatement.defineColumnType(1, Types.VARCHAR, 60);
        oraclePreparedStatement.defineColumnType(2, Types.INTEGER);
        oraclePreparedStatement.defineColumnType(3, Types.VARCHAR, 30);
        oraclePreparedStatement.defineColumnType(4, Types.DATE);
        oraclePreparedStatement.defineColumnType(5, Types.DATE);
      }
      catch (ClassCastException e)
      {
        // do nothing as we are not dealing with JDBC Drivers of oracle
      }

      ResultSet resultSet = queryStatement.executeQuery();

      // Only the first row is read; no row for an ID the lookup returned yields null.
      if (resultSet.next())
      {
        Date creationDate = new Date(resultSet.getDate(4).getTime() + resultSet.getTime(4).getTime());
        Date lastUpdateDate = new Date(resultSet.getDate(5).getTime() + resultSet.getTime(5).getTime());

        // The owner ID is read as an int, and the two null arguments leave those DBPath fields
        // unset.
        DBPath path = new DBPath(docid, resultSet.getString(1), resultSet.getInt(2),
                                 resultSet.getString(3), null, null, creationDate, lastUpdateDate);
        returnPath = path;
      }
      else
      {
        // empty path
        returnPath = null;
      }
    }
    catch (SQLException pSQLException)
    {
      throw new MDSIOException(pSQLException);
    }
    finally
    {
      // The result set is not closed separately; closing the statement releases it.
      doCloseStatement(queryStatement);
    }

    return returnPath;
  }

  public String getMinMDSVersion() throws MDSIOException
  {
    CallableStatement getMinVersionCallableStatement = null;
    // Maximum length of the returned string, passed only to the Oracle-specific
    // registerOutParameter; the standard fallback takes no size.
    int versionVarcharBindSize = 32;

    try
    {
      // Calls the mds_internal.getMinMDSVersion function and binds its return value as out
      // parameter 1.
      getMinVersionCallableStatement = mConnection.prepareCall("BEGIN :1:=mds_internal.getMinMDSVersion(); END;"); //$NON-NLS-1$
      try
      {
        // Using Oracle specific method for in / out bind variable with size
        OracleCallableStatement oracleCallableStatement = (OracleCallableStatement) getMinVersionCallableStatement;
        // JDBC type String, in / out bind variable, size specified above.
        oracleCallableStatement
            .registerOutParameter(1, Types.VARCHAR, 0, versionVarcharBindSize);
      }
      catch (ClassCastException e)
      {
        // Fall back to the standard call for non-Oracle drivers
        getMinVersionCallableStatement.registerOutParameter(1, Types.VARCHAR);
      }
      getMinVersionCallableStatement.execute();
      return getMinVersionCallableStatement.getString(1);
    }
    catch (SQLException e)
    {
      throw new MDSIOException(e);
    }
    finally
    {
      // A failing close is wrapped too; an exception thrown from this finally block replaces the
      // value or exception the try block produced.
      try
      {
        if (getMinVersionCallableStatement != null)
        {
          getMinVersionCallableStatement.close();
        }
      }
      catch (SQLException e)
      {
        throw new MDSIOException(e);
      }
    }
  }

  public String getRepositoryVersion() throws MDSIOException
  {
    CallableStatement getVersionCallableStatement = null;
    int versionVarcharBindSize = 32;

    try
    {
      // Same steps as getMinMDSVersion, but calling mds_internal.getRepositoryVersion.
      getVersionCallableStatement = mConnection
          .prepareCall("BEGIN :1:=mds_internal.getRepositoryVersion(); END;"); //$NON-NLS-1$
      try
      {
        // Using Oracle specific method for in / out bind variable with size
        ((OracleCallableStatement) getVersionCallableStatement)
            .registerOutParameter(1, Types.VARCHAR, 0, versionVarcharBindSize);
      }
      catch (ClassCastException e)
      {
        // Fall back to the standard call for non-Oracle drivers
        getVersionCallableStatement.registerOutParameter(1, Types.VARCHAR);
      }
      getVersionCallableStatement.execute();
      return getVersionCallableStatement.getString(1);
    }
    catch (SQLException e)
    {
      throw new MDSIOException(e);
    }
    finally
    {
      try
      {
        if (getVersionCallableStatement != null)
        {
          getVersionCallableStatement.close();
        }
      }
      catch (SQLException e)
      {
        throw new MDSIOException(e);
      }
    }
  }

  public DBTranslation[] getTranslations(MOName pDocumentToQuery, String pLanguage)
      throws MDSIOException
  {
    ResultSet respositoryQueryResults = null;
    PreparedStatement queryStatement = null;

    // The lookup is limited to type DOCUMENT, so passing a folder name gives -1 and the
    // not-in-repository error.
    long receivedDocID = getDocumentID(pDocumentToQuery.getAbsoluteName(), "DOCUMENT"); //$NON-NLS-1$

    if (receivedDocID == -1)
      throw new MDSIOException("ERROR_OBJ_NOTIN_REPOS", pDocumentToQuery); //$NON-NLS-1$

    try
    {
      // Matches the language exactly, while saveTranslations deletes by comparing upper-cased
      // values.
      queryStatement = mConnection.prepareStatement("SELECT " + //$NON-NLS-1$
          TRAN_COMP + ", " + TRAN_NAME + ", " + TRAN_VALUE + " FROM " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          TRAN_TABLE + " WHERE " + TRAN_DOCID + //$NON-NLS-1$
          "=:1 AND " + TRAN_LANG + "=:2"); //$NON-NLS-1$ //$NON-NLS-2$

      queryStatement.setLong(1, receivedDocID);
      queryStatement.setString(2, pLanguage);

      try
      {
        // Define the column types when the driver is Oracle's
        OraclePreparedStatement oraclePreparedStatement = (OraclePreparedStatement) queryStatement;
        // Sizes 127, 60 and 4000 for the component reference, attribute name and value columns.
        oraclePreparedStatement.defineColumnType(1, Types.VARCHAR, 127);
        oraclePreparedStatement.defineColumnType(2, Types.VARCHAR, 60);
        oraclePreparedStatement.defineColumnType(3, Types.VARCHAR, 4000);
      }
      catch (ClassCastException e)
      {
        // do nothing as we are not dealing with JDBC Drivers of oracle
      }

      respositoryQueryResults = queryStatement.executeQuery();

      Vector resVector = new Vector(BATCH_EXECUTE / 3);

      // Add the results to the vector
      while (respositoryQueryResults.next())
      {
        String componentReference = respositoryQueryResults.getString(1);
        // A stored "." is turned into an empty component reference; any other value is passed
        // through unchanged.
        if (componentReference.equals("."))  //$NON-NLS-1$
          componentReference = ""; //$NON-NLS-1$
        // Values are stored escaped and are unescaped here, e.g. "a&lt;b" becomes "a<b"; the
        // attribute name is used as read.
        resVector.add(new DBTranslation(pDocumentToQuery.getAbsoluteName(), componentReference,
                                        respositoryQueryResults.getString(2) /* AttributeName */,
                                        removeEscapeSequences(respositoryQueryResults.getString(3))
                                        /* AttributeValue */, pLanguage));
      }

      return (DBTranslation[]) resVector.toArray(new DBTranslation[0]);
    }
    catch (SQLException pSQLException)
    {
      throw new MDSIOException(pSQLException);
    }
    finally
    {
      if (queryStatement != null)
        doCloseStatement(queryStatement);
    }
  }

  public boolean hasTranslations(String pDocumentToQuery, String pLanguage) throws MDSIOException
  {
    ResultSet respositoryQueryResults = null;
    PreparedStatement queryStatement = null;

    // Unlike getTranslations, a missing document gives false instead of an exception.
    long receivedDocID = getDocumentID(pDocumentToQuery, "DOCUMENT"); //$NON-NLS-1$

    if (receivedDocID == -1)
      return false;

    try
    {
      queryStatement =
        mConnection.prepareStatement("SELECT COUNT(*) FROM " + TRAN_TABLE + //$NON-NLS-1$
            " WHERE " + TRAN_DOCID + "=:1 AND " + //$NON-NLS-1$ //$NON-NLS-2$
            TRAN_LANG + "=:2"); //$NON-NLS-1$

      queryStatement.setLong(1, receivedDocID);
      queryStatement.setString(2, pLanguage);
      respositoryQueryResults = queryStatement.executeQuery();
      // COUNT(*) always returns exactly one row, so the result of next() needs no check.
      respositoryQueryResults.next();
      return respositoryQueryResults.getInt(1) != 0;
    }
    catch (SQLException pSQLException)
    {
      throw new MDSIOException(pSQLException);
    }
    finally
    {
      doCloseStatement(queryStatement);
    }
  }

  public DocumentReader loadDocumentAsXML(DocumentName pDocumentToQuery, boolean pWithTranslations)
      throws MDSIOException
  {
    try
    {
      // DocumentReader reads through this connection; a null first chunk is taken to mean the
      // document does not exist.
      DocumentReader documentReader = new DocumentReader(mConnection,
                                                         pDocumentToQuery.getAbsoluteName(),
                                                         pWithTranslations);

      if (documentReader.getFirstChunk() == null)
        throw new MDSIOException("DOCUMENT_NOT_EXIST", pDocumentToQuery); //$NON-NLS-1$

      return documentReader;
    }
    catch (SQLException pSQLException)
    {
      throw new MDSIOException(pSQLException);
    }
  }

  public DocumentReader loadDocumentAsXML(long pDocumentID, boolean pWithTranslations)
      throws MDSIOException
  {
    try
    {
      DocumentReader documentReader = new DocumentReader(mConnection,
                                                         pDocumentID,
                                                         pWithTranslations);

      // The ID-based variant reports the missing document by its ID as text, so 42 appears as
      // "42".
      if (documentReader.getFirstChunk() == null)
        throw new MDSIOException(null, "DOCUMENT_NOT_EXIST", pDocumentID + ""); //$NON-NLS-1$

      return documentReader;
    }
    catch (SQLException pSQLException)
    {
      throw new MDSIOException(pSQLException);
    }
  }

  public XLIFFDocumentReader loadTranslationsAsXLIFF(String pContentMetaDataOrIndirectionDocument,
                                                     String pTargetLanguage)
  {
    // Unlike loadDocumentAsXML, nothing here checks that the document exists before the reader is
    // returned.
    return new XLIFFDocumentReader(mConnection, pContentMetaDataOrIndirectionDocument,
                                   pTargetLanguage);
  }

  public void rollback() throws MDSIOException
  {
    try
    {
      // Discards uncommitted work on this connection; unlike doRollback, a failure here is
      // reported to the caller.
      mConnection.rollback();
    }
    catch (SQLException pSQLException)
    {
      throw new MDSIOException(pSQLException);
    }
  }

  public DBPath saveDocument(String pOwner, DocumentName pName, InputSource pInputSource,
                             TypeManager pTypeManager)
      throws MDSIOException
  {
    Object rootPath = null;

    PreparedStatement componentPreparedStatement = null;
    PreparedStatement attributePreparedStatement = null;
    PreparedStatement referencePreparedStatement = null;

    try
    {
      // The parser is given the document's absolute name, this connection and the type manager,
      // and is passed as both handler arguments to SAXHelper.parse.
      DocumentParser documentParser = new DocumentParser(pName.getAbsoluteName(),
                                                         mConnection,
                                                         pTypeManager);

      SAXHelper.parse(pInputSource, documentParser, documentParser);

      // The insert statements are prepared only after parsing finishes, so malformed XML fails
      // before any of them exists.
      componentPreparedStatement = DBComponent.getInsertStatement(mConnection);
      attributePreparedStatement = DBAttribute.getInsertStatement(mConnection);
      referencePreparedStatement = DBReference.getInsertStatement(mConnection);

      // getDocument yields the parsed root as a NewPath, whose insert receives this object and the
      // three statements to write the tree; the same object is returned as a DBPath.
      rootPath = documentParser.getDocument();
      ((NewPath) rootPath).insert(this, pOwner, componentPreparedStatement,
                                  attributePreparedStatement,
                                  referencePreparedStatement);
    }
    catch (MDSIOException pMDSIOException)
    {
      // Any failure rolls back the connection, undoing uncommitted rows already written by insert,
      // then is rethrown; exceptions that are not MDSIOException are wrapped in one.
      doRollback();
      throw pMDSIOException;
    }
    catch (Exception pE)
    {
      doRollback();
      throw new MDSIOException(pE);
    }
    finally
    {
      // Closed whether or not insert succeeded; each close passes through doCloseStatement, which
      // skips statements never prepared.
      doCloseStatement(componentPreparedStatement);
      doCloseStatement(attributePreparedStatement);
      doCloseStatement(referencePreparedStatement);
    }

    return (DBPath) rootPath;
  }

  public DBPath saveDocument(String pOwner, DocumentName pName, Document pInputDocument,
                             TypeManager pTypeManager)
      throws MDSIOException
  {

    try
    {
      // Serialize the DOM document into an input source
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      // Serializes the whole DOM into an in-memory byte array and reparses it through the
      // InputSource overload, so both overloads share one parsing and insert path.
      DOMUtil.writeDocToStream(pInputDocument, new StreamResult(os));
      ByteArrayInputStream bais = new ByteArrayInputStream(os.toByteArray());

      return saveDocument(pOwner, pName, new InputSource(bais), pTypeManager);
    }
    catch (MDSIOException pMDSIOException)
    {
      // Failures from the other overload have already rolled back; this rollback also covers
      // errors from serializing the DOM.
      doRollback();
      throw pMDSIOException;
    }
    catch (Exception pE)
    {
      doRollback();
      throw new MDSIOException(pE);
    }
  }

  public void saveTranslations(MOName pDocumentToQuery, String pLanguage, DBTranslation[] pDBTs)
      throws MDSIOException
  {

    // Only a DOCUMENT-typed name is accepted; -1 raises the not-in-repository error.
    long receivedDocID = getDocumentID(pDocumentToQuery.getAbsoluteName(), "DOCUMENT"); //$NON-NLS-1$

    if (receivedDocID == -1)
      throw new MDSIOException("ERROR_OBJ_NOTIN_REPOS", pDocumentToQuery); //$NON-NLS-1$
    else
      saveTranslations(receivedDocID, pLanguage, pDBTs);
  }

  public void saveTranslations(long pDocumentID, String pLanguage, DBTranslation[] pDBTs)
      throws MDSIOException
  {
    // Locking runs before the try block, so a lock failure stops the method before any translation
    // is removed and is not rolled back here.
    lockDocument(pDocumentID);

    PreparedStatement deleteTransStatement = null;
    try
    {
      // Deletes all existing translations of the document in that language, comparing upper-cased,
      // so "en" also removes rows stored as "EN"; the new set then replaces the old one instead of
      // merging with it.
      deleteTransStatement = mConnection.prepareStatement("DELETE " + //$NON-NLS-1$
          TRAN_TABLE + " WHERE " + TRAN_DOCID + //$NON-NLS-1$
          "=:1 AND UPPER(" + TRAN_LANG + ")=:2"); //$NON-NLS-1$

      deleteTransStatement.setLong(1, pDocumentID);
      deleteTransStatement.setString(2, pLanguage.toUpperCase());
      deleteTransStatement.executeUpdate();
      deleteTransStatement.close();
      deleteTransStatement = null;

      // Insert the new translations
      DBTranslation
        .insert(mConnection, pDocumentID, pLanguage, pDBTs);

    }
    catch (SQLException pSQLException)
    {
      // Only SQLException is caught; the delete is rolled back together with any partial insert
      // before the error is rethrown.
      doRollback();
      throw new MDSIOException(pSQLException);
    }
    finally
    {
      if (deleteTransStatement != null)
        doCloseStatement(deleteTransStatement);
    }
  }

  /**
   * Escapes '<', '"' and '&' for storage, so "a<b" becomes "a&lt;b". removeEscapeSequences
   * reverses these on read. pValue must not be null.
   */
  static String addEscapeSequences(String pValue)
  {
    int i = 0;
    String result = null;
    String buffer = pValue;
    // The loop walks the original characters while buffer is rebuilt with substrings on each
    // replacement; '>' and '\'' are left as they are, although removeEscapeSequences also decodes
    // them.
    char[] cBuf = pValue.toCharArray();
    for (int j = 0; j < cBuf.length; j++)
    {
      switch (cBuf[j])
      {
        case '<':
          result = "&lt;"; //$NON-NLS-1$
          break;
        case '"':
          result = "&quot;"; //$NON-NLS-1$
          break;
        case '&':
          result = "&amp;"; //$NON-NLS-1$
          break;
        default:
          break;
      }

      if (result != null)
      {
        buffer =
          buffer.substring(0, i) + result
                          + buffer.substring(i + 1);
        // i indexes the growing buffer while j indexes the original chars, so after a replacement
        // i skips the entity just inserted. For "x&y": at j=1 the buffer becomes "x&amp;y", i
        // becomes 1+4=5 and then 6, which points at 'y'.
        i += result.length() - 1;
        result = null;
      }
      i++;
    }
    return buffer;
  }

  /**
   * Doubles every single quote so the value can sit inside a SQL string literal; a value with no
   * quote is returned as the same object.
   */
  static String addEscapesForVARCHAR(String pValue)
  {
    String result;
    int i = pValue.indexOf('\'');
    if (i >= 0)
    {
      // The extra 2 is only an initial capacity; the buffer grows if more quotes are found.
      StringBuffer tempBuffer = new StringBuffer(pValue.length() + 2);
      while (i >= 0)
      {
        // Copies up to and including the found quote and appends a second one; for "it's", i is 2,
        // so "it'" and "'" are appended, "s" is searched next and the result is "it''s".
        tempBuffer.append(pValue.substring(0, i + 1)).append('\'');
        pValue = pValue.substring(i + 1);
        i = pValue.indexOf('\'');
      }
      tempBuffer.append(pValue);
      result = tempBuffer.toString();
    }
    else
    {
      result = pValue;
    }
    return result;
  }

  protected void finalize() throws Throwable
  {
    // With trace logging on at construction, finalize leaves the connection open; otherwise
    // collection of this object returns it to the manager through close.
    if (!mTrackOpenConnections)
    {
      close();
    }
    
    super.finalize();
  }
  
  /**
   * Asks mds_internal.getDocumentID for the ID of an absolute name, optionally restricted by
   * object type; callers here read -1 as not found, and getPath reads 0 as the root.
   */
  protected long getDocumentID(String pObjectWithoutVersion, String pObjectType)
      throws MDSIOException
  {
    CallableStatement spStatement = null;

    try
    {
      spStatement = mConnection.prepareCall("BEGIN :1:=mds_internal.getDocumentID(:2,:3); END;"); //$NON-NLS-1$
      spStatement.registerOutParameter(1, Types.BIGINT);
      spStatement.setString(2, pObjectWithoutVersion);
      if (pObjectType == null)
        spStatement.setNull(3, Types.VARCHAR);
      else
        spStatement.setString(3, pObjectType);
      spStatement.execute();

      return spStatement.getLong(1);
    }
    catch (SQLException pSQLException)
    {
      throw new MDSIOException(pSQLException);
    }
    finally
    {
      doCloseStatement(spStatement);
    }
  }

  void lockDocument(long pDocumentID) throws MDSIOException
  {
    CallableStatement spStatement = null;

    try
    {
      // The locking is done entirely by mds_internal.lockDocument; its errors are wrapped in
      // MDSIOException.
      spStatement = mConnection.prepareCall("BEGIN mds_internal.lockDocument(:1); END;"); //$NON-NLS-1$
      spStatement.setLong(1, pDocumentID);
      spStatement.execute();
    }
    catch (SQLException pSQLException)
    {
      throw new MDSIOException(pSQLException);
    }
    finally
    {
      doCloseStatement(spStatement);
    }
  }

  /**
   * Calls mds_internal.prepareDocumentForInsert and returns the BIGINT it yields; only the referer
   * is checked for null and bound as SQL NULL, the other strings are bound as given.
   */
  long prepareDocumentForInsert(String pFullName, String pDocumentType, String pReferer,
                                String pRefererName, String pChar22Language) throws MDSIOException
  {

    CallableStatement spStatement = null;

    try
    {
      spStatement =
          mConnection
              .prepareCall("BEGIN :1:=mds_internal.prepareDocumentForInsert(:2,:3,:4,:5,:6); END;"); //$NON-NLS-1$

      spStatement.registerOutParameter(1, Types.BIGINT);

      spStatement.setString(2, pFullName);
      spStatement.setString(3, pDocumentType);
      if (pReferer == null)
        spStatement.setNull(4, Types.VARCHAR);
      else
        spStatement.setString(4, pReferer);
      spStatement.setString(5, pRefererName);
      spStatement.setString(6, pChar22Language);
      spStatement.execute();

      return spStatement.getLong(1);
    }
    catch (SQLException pSQLException)
    {
      // Failures are mapped by error code to specific messages carrying pDocumentType, e.g. code
      // 20100 becomes REPOS_DOCUMENT_NAME_CONFLICT.
      throw getMDSException(pSQLException, pDocumentType);
    }
    finally
    {
      doCloseStatement(spStatement);
    }
  }

  /**
   * Accepts null, and also CallableStatement since it extends PreparedStatement; a failing close
   * becomes MDSIOException, which inside a finally block replaces any exception already thrown.
   */
  protected void doCloseStatement(PreparedStatement pStatementToClose) throws MDSIOException
  {
    try
    {
      if (pStatementToClose != null)
        pStatementToClose.close();
    }
    catch (SQLException se)
    {
      throw new MDSIOException(se);
    }
  }

  /**
   * Turns the five entities &lt; &quot; &amp; &gt; &apos; back into characters. An '&' that starts
   * none of them is copied as is, and the scan resumes right after it, so "a&lt;b&x" gives
   * "a<b&x". null comes back as null, and a string without '&' is returned unchanged.
   */
  protected static String removeEscapeSequences(String pValue)
  {
    String result = pValue;
    if (pValue == null)
      return pValue;

    int j = pValue.indexOf('&'); 
    if (j == -1)
      return result;

    StringBuffer buffer = new StringBuffer(pValue.length());
    while (j != -1)
    {
      // Copies everything before the '&', then cuts the matched entity off the remainder and scans
      // again; a character produced by decoding is not decoded again, so "&amp;lt;" becomes
      // "&lt;".
      buffer.append(pValue.substring(0, j)); 
      result = pValue.substring(j); 
      if (result.startsWith("&lt;")) //$NON-NLS-1$
      {
        buffer.append('<');
        pValue = result.substring(4);
      }
      else if (result.startsWith("&quot;")) //$NON-NLS-1$
      {
        buffer.append('"');
        pValue = result.substring(6);
      }
      else if (result.startsWith("&amp;")) //$NON-NLS-1$
      {
        buffer.append('&');
        pValue = result.substring(5);
      }
      else if (result.startsWith("&gt;")) //$NON-NLS-1$
      {
        buffer.append('>');
        pValue = result.substring(4);
      }
      else if (result.startsWith("&apos;")) //$NON-NLS-1$
      {
        buffer.append('\'');
        pValue = result.substring(6);
      }
      else
      {
        buffer.append('&');
        pValue = result.substring(1);
      }
      j = pValue.indexOf('&');

    }
    buffer.append(pValue);
    result = buffer.toString();
    return result;
  }

  /**
   * Used on failure paths, where the original exception is the one rethrown; an error from the
   * rollback itself is discarded.
   */
  private void doRollback()
  {
    try
    {
      mConnection.rollback();
    }
    catch (SQLException pSQLE)
    {
      // It's ok to fail a rollback ...
    }
  }
  
  private MDSIOException getMDSException(SQLException pSQLException, String pPathToAddToException)
  {
    // Of the six listed codes, only ERROR_CORRUPT_SEQUENCE builds its exception without the path
    // argument; any other code falls back to a plain wrapper.
    switch (pSQLException.getErrorCode())
    {
      case ERROR_DOCUMENT_NAME_CONFLICT:
        return new MDSIOException(pSQLException, "REPOS_DOCUMENT_NAME_CONFLICT", //$NON-NLS-1$
                                  pPathToAddToException);
      case ERROR_PACKAGE_NAME_CONFLICT:
        return new MDSIOException(pSQLException, "REPOS_PACKAGE_NAME_CONFLICT", //$NON-NLS-1$
                                  pPathToAddToException);
      case ERROR_CORRUPT_SEQUENCE:
        return new MDSIOException(pSQLException, "REPOS_CORRUPT_SEQUENCE", null); //$NON-NLS-1$
      case ERROR_INVALID_NAME:
        return new MDSIOException(pSQLException, "REPOS_REFACTOR_INVALID_NAME", //$NON-NLS-1$
                                  pPathToAddToException);
      case ERROR_INCONSISTENT_MAPPING:
        return new MDSIOException(pSQLException, "REPOS_REFACTOR_INCONSISTENT", //$NON-NLS-1$
                                  pPathToAddToException);
      case ERROR_ILLEGAL_MAPPING:
        return new MDSIOException(pSQLException, "REPOS_REFACTOR_ILLEGAL", //$NON-NLS-1$
                                  pPathToAddToException);
    }

    return new MDSIOException(pSQLException);
  }
}
