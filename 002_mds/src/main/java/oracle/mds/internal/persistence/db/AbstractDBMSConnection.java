package oracle.mds.internal.persistence.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Types;
import java.util.List;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.persistence.InternalPManager;
import oracle.mds.internal.util.MDSLogger;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.MetadataStoreConnection;
import oracle.mds.query.Condition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryIterator;
import oracle.mds.type.TypeManager;

public abstract class AbstractDBMSConnection extends MetadataStoreConnection
{
  private Connection mConnection;
  private ConnectionManager mManager;
  private DatabaseContext mDBContext;
  private boolean mTrackOpenConnections;
  
  /**
   * Public API for Metadata repository API call.
   * 
   * @param store - Metadata store details.
   * @param dbContext - Database context which holds the connection details.
   */

  public AbstractDBMSConnection(MetadataStore store, DatabaseContext dbContext)
  {
    super(store);
    mDBContext = dbContext;
    // Tracking is fixed once, at construction; later changes to the log level do not affect this
    // object.
    if(MDSLogger.willLog(MDSLogger.TRACE))
      mTrackOpenConnections = true;
  }

  /**
   * Public API for Metadata repository API call.
   * Closes an underlying physical connection.
   */

  public void close()
  {
    // A null manager means no connection was ever created, so there is nothing to release.
    if (mManager != null)
    {
      try
      {
        mManager.closeConnection(mConnection);
        // Cleared only after a successful release, so a later getOrCreateDBConnection obtains a
        // fresh connection. If the release fails, the old reference is kept.
        mConnection = null;
      }
      catch (MDSIOException e)
      {
        throw new MDSRuntimeException(e);
      }
    }
  }

  protected void commit() throws MDSIOException
  {
    // Requires a connection already obtained; this does not create one.
    Connection conn = getDBConnection();
    try
    {
      conn.commit();
    }
    catch (SQLException e)
    {
      throw new MDSIOException(e);
    }
    return;
  }

  protected void rollback() throws MDSIOException
  {
    Connection conn = getDBConnection();
    try
    {
      conn.rollback();
    }
    catch (SQLException e)
    {
      throw new MDSIOException(e);
    }
    return;
  }

  abstract public void checkRepositoryCompatibility()
    throws MDSException;

  /**
   * Either argument may be null. The statement is closed before the result set.
   */
  protected static void closeStatement(PreparedStatement ps, ResultSet rs)
    throws MDSIOException
  {
    try
    {
      if (ps != null)
        ps.close();
      if (rs != null)
        rs.close();
    }
    catch (SQLException e)
    {
      throw new MDSIOException(e);
    }
    return;
  }

  protected static void closeStatement(PreparedStatement ps)
    throws MDSIOException
  {
    if (ps != null)
    {
      try
      {
        ps.close();
      }
      catch (SQLException e)
      {
        throw new MDSIOException(e);
      }
    }
    return;
  }

  protected String executeDBFunction(String function) throws MDSIOException
  {
    CallableStatement cstmt = null;
    String out = null;
    boolean executed = false;
    try
    {        
      // The function text is placed verbatim between "BEGIN :1:=" and "; END;". For example,
      // "f(1)" becomes "BEGIN :1:=f(1); END;".
      cstmt = getOrCreateDBConnection().prepareCall(
        new StringBuffer("BEGIN :1:=").append(function).append("; ").append("END;").toString());
      try 
      {
        // Registering the DB function out parameter: an OracleCallableStatement method.
        OracleCallableStatement ocstmt = (OracleCallableStatement)cstmt;
        // On the Oracle driver, the VARCHAR result is registered with a maximum size of 32.
        ocstmt.registerOutParameter(1, OracleTypes.VARCHAR, 0, 32);
      }
      // If cstmt is NOT an instance of OracleCallableStatement, ClassCastException is thrown
      catch (ClassCastException e)
      {
        // With a non-Oracle driver, the plain JDBC registration applies and no size is given.
        cstmt.registerOutParameter(1, Types.VARCHAR);
      }
      cstmt.execute();
      out = cstmt.getString(1);
      executed = true;
    }
    catch (SQLException e)
    {
      throw new MDSIOException(e);
    }
    finally
    {
      try
      {
        if (cstmt != null)
          cstmt.close();
      }
      catch (SQLException e)
      {
        // A failure to close the statement is reported unless an earlier error is already pending
        if (executed)
          throw new MDSIOException(e);
      }
    }
    return out;
  }

  /**
   * Public API for Metadata repository API call.
   * Creates a resultset based on the query condition provided.
   * 
   * @param condition.
   * @param groupBy.
   * @param selFields.
   * @param orderBys.
   * @return QueryIterator.
   */

  public QueryIterator createQuery(Condition condition, boolean groupBy, List selFields,
    List orderBys)
  {
    return null;
  }

  /**
   * Public API for Metadata repository API call.
   * Provides a list of Metadata Object and Metadata object names based on the Name level query condition.
   * 
   * @param condition(name level query condition).
   * @return QueryIterator.
   */
  
  public QueryIterator createQuery(NameCondition condition)
  {
    return null;
  }

  /**
   * Gets the database connection associated with this object.
   * 
   * @return a db connection.
   */
   
  public Connection getDBConnection()
  {
    return mConnection;
  }

  /**
   * If the db connection is null then it creates a db connection.
   * And it returns that database connection.
   * @return a db connection.
   */
  
  public Connection getOrCreateDBConnection()
  {
    if (mConnection == null)
      mConnection = createDBConnection();
    return mConnection;
  }

  protected void finalize() throws Throwable
  {
    // With tracking on, the connection is left open here. It then stays in the manager's map and
    // is reported as a leak when the manager is finalized.
    if (!mTrackOpenConnections)
      close();
    super.finalize();
  }

  protected TypeManager getTypeManager()
  {
    TypeManager typeMgr = null;
    // Returns null when the store has no persistence manager.
    InternalPManager pman = (InternalPManager) getMetadataStore().getPManager();
    if (pman != null)
      typeMgr = pman.getTypeManager();
    return typeMgr;
  }

  protected void rollbackDBChanges(Savepoint savepoint)
  {
    try
    {
      // A null savepoint rolls back the whole current transaction.
      if (savepoint != null)
        mConnection.rollback(savepoint);
      else
        mConnection.rollback();
    }
    catch (SQLException e)
    {
      // We could not change the connection back to the original state, so this
      // connection will be unusable.
      throw new MDSRuntimeException(e);
    }
  }

  /**
   * Creates a db connection based on the database context of the MetadataStore.
   * @return a db connection.
   */
  
  private Connection createDBConnection()
  {
    Connection conn = null;
    try
    {
      // The manager is cached in the database context, so every connection built from the same
      // context shares one manager.
      mManager = (ConnectionManager)mDBContext.getProperty(DatabaseContext.CONNECTION_MANAGER_INSTANCE);
      
      if(mManager == null)
      {
        mManager = ConnectionManagerFactory.createConnectionManager(mDBContext);
        mDBContext.setProperty(DatabaseContext.CONNECTION_MANAGER_INSTANCE, mManager);
      }
     
      conn = mManager.getConnection();
    }
    catch (MDSException e)
    {
      throw new MDSRuntimeException(e);
    }

    // A manager that yields no connection is treated as a bad database context.
    if (conn == null)
      throw new MDSRuntimeException("INVALID_DBCONTEXT", null);
    return conn;
  }
}
