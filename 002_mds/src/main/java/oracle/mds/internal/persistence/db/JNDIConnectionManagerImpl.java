package oracle.mds.internal.persistence.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.mds.persistence.MDSIOException;

/**
 * Takes the connections of a JNDI context from the data source registered under
 * its name; releasing one rolls back what was not committed and hands it back.
 */
public class JNDIConnectionManagerImpl extends ConnectionManager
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
      if (mDataSource == null)
        mDataSource = (DataSource)new InitialContext().lookup(
          (String)mDBContext.getProperty(JNDIContextImpl.JNDI_LOCATION));
      return mDataSource.getConnection();
    }
    catch (NamingException e)
    {
      throw new MDSIOException(e);
    }
    catch (SQLException e)
    {
      throw new MDSIOException(e);
    }
  }

  protected void releaseConnection(Connection conn)
    throws MDSIOException
  {
    JDBCConnectionManagerImpl.release(conn);
  }

  private DatabaseContext mDBContext;
  private DataSource mDataSource;
}
