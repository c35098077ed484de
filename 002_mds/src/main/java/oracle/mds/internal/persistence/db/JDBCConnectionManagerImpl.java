/*
 * Opens a new driver-manager connection on each fetch, using the URL, user name and password
 * properties of its context; a connection is released by rolling back uncommitted work and closing
 * it.
 */
package oracle.mds.internal.persistence.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.mds.persistence.MDSIOException;

/**
 * Opens the connections of a JDBC context through the driver manager, one per
 * request; releasing one rolls back what was not committed and closes it.
 */
public class JDBCConnectionManagerImpl extends ConnectionManager
{
  public void setDatabaseContext(DatabaseContext dbCtx)
  {
    mDBContext = dbCtx;
  }

  public DatabaseContext getDatabaseContext()
  {
    return mDBContext;
  }

  protected Connection fetchConnection()
    throws MDSIOException
  {
    try
    {
      // Nothing is pooled here, and mDBContext must already be set through setDatabaseContext.
      return DriverManager.getConnection((String)mDBContext.getProperty(JDBCContextImpl.URL),
                                         (String)mDBContext.getProperty(JDBCContextImpl.USER_NAME),
                                         (String)mDBContext.getProperty(JDBCContextImpl.PASSWORD));
    }
    catch (SQLException e)
    {
      throw new MDSIOException(e);
    }
  }

  protected void releaseConnection(Connection conn)
    throws MDSIOException
  {
    release(conn);
  }

  static void release(Connection conn)
    throws MDSIOException
  {
    // Null and already closed connections are left alone. The rollback runs only when autocommit
    // is off, and close sits in finally so it runs even if the rollback throws. The JNDI manager
    // uses the same release.
    if (conn == null)
      return;
    try
    {
      if (!conn.isClosed())
      {
        try
        {
          if (!conn.getAutoCommit())
            conn.rollback();
        }
        finally
        {
          conn.close();
        }
      }
    }
    catch (SQLException e)
    {
      throw new MDSIOException(e);
    }
  }

  private DatabaseContext mDBContext;
}
