package oracle.mds.internal.persistence.db;

import EDU.oswego.cs.dl.util.concurrent.ConcurrentHashMap;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;

import oracle.mds.internal.util.MDSLogger;
import oracle.mds.persistence.MDSIOException;

/**
 * This class is used to acquire and release database connections.
 */
public abstract class ConnectionManager
{
  /**
   * Default constructor that conditionally enables connection leak tracking.
   */
  protected ConnectionManager() 
  {
    // Enable open connection tracking if MDS logging is in TRACE mode
    if(MDSLogger.willLog(MDSLogger.TRACE))
      mTrackOpenConnections = true;
  }

  /**
   *  Closes the connection and releases held resources.
   */
  public final void closeConnection(
    Connection conn)
    throws MDSIOException
  {
    // Delegate to the subclass to release the connection
    releaseConnection(conn);
    
    // Remove the connection from the open connection-holding map
    if(mTrackOpenConnections)
      mOpenConnectionsMap.remove(conn);
  }

  /**
   * Gets a JDBC Connection.
   *
   * @return An connection with autocommit off.
   */
  public final Connection getConnection() 
    throws MDSIOException
  {
    // Connections are always handed out with autocommit off, so callers must commit or roll back
    // explicitly.
    Connection conn = fetchConnection();

    try 
    {
      // If this fails, the fetched connection is released here before the error is thrown.
      conn.setAutoCommit(false);
    }
    catch (SQLException e)
    {
      try
      {
        releaseConnection(conn);
      }
      catch (MDSIOException re)
      {
        // The original failure is reported below
      }
      throw new MDSIOException(e);
    }
    
    // Associate the connection with the stacktrace at the time of allocation
    // for connection leak tracking
    if(mTrackOpenConnections)
      mOpenConnectionsMap.put(conn, (new Throwable()).getStackTrace());
    
    return conn;
  }

  abstract public void setDatabaseContext(
    DatabaseContext dbCtx) 
    throws MDSIOException;
  
  abstract public DatabaseContext getDatabaseContext();
  
  /**
   * Sub classes override this method. Acquires a JDBC Connection.
   *
   * @return A connection to the database.
  */
  protected abstract Connection fetchConnection()
    throws MDSIOException;

  /**
   * Closes the connection and releases held resources.
   */
  protected abstract void releaseConnection(
    Connection conn)
    throws MDSIOException;
  
  /**
   *  Finalizer method for this ConnectionManager
   * Call reportOpenConnections here to report any open Repository connections
   * 
   */
  public void finalize()
  {
    // Any connection still in the map was never passed to closeConnection, so its allocation stack
    // trace is printed.
    if(mTrackOpenConnections)
      reportOpenConnections();
  }
  
  /**
   * Returns the open Connection count for this ConnectionManager
   */
  private int getOpenConnectionCount()
  {
    return mOpenConnectionsMap.size();
  }
  
  /**
   * Prints the stacktrace for open connections.
   */
  private void reportOpenConnections()
  {
    // The map is filled only while tracking is on, so with tracking off it stays empty and nothing
    // is printed.
    if(mOpenConnectionsMap.size() > 0)
    {
      System.out.println("*** " + mOpenConnectionsMap.size() + " Repository connection leak(s) found!!");
      int cnt = 1;
      // The entries carry no connection identity, only the stack at allocation, numbered from 1 in
      // map order.
      for(Iterator it = mOpenConnectionsMap.values().iterator(); it.hasNext();)
      {
        StackTraceElement[] stackTrace = (StackTraceElement[])it.next();
        StringBuffer errMsg = new StringBuffer("Unclosed Repository Connection # " + (cnt++) + "\n");
        for(int j=0; j<stackTrace.length; j++)
          errMsg.append("\t" + stackTrace[j] + "\n");
        errMsg.append("\n");
        System.out.println(errMsg.toString());
      }
    }
  }

  // Map to associate connection with stacktrace at the time of connection allocation
  private ConcurrentHashMap mOpenConnectionsMap = new ConcurrentHashMap();
  
  // Flag to conditionally track connection leaks
  private boolean mTrackOpenConnections;
}
