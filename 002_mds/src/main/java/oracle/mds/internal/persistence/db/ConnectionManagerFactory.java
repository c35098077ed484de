/*
 * Instantiates the class named by the context's CONNECTION_MANAGER_CLASS property through its
 * no-argument constructor and hands it the context; any failure, including a missing name or a
 * class that is not a ConnectionManager, becomes an MDSException naming the class.
 */
package oracle.mds.internal.persistence.db;

import oracle.mds.exception.MDSException;

/**
 * Creates the connection manager a database context names.
 */
class ConnectionManagerFactory
{
  private ConnectionManagerFactory()
  {
  }

  static ConnectionManager createConnectionManager(DatabaseContext dbCtx)
    throws MDSException
  {
    String className = (String)dbCtx.getProperty(DatabaseContext.CONNECTION_MANAGER_CLASS);
    ConnectionManager manager;
    try
    {
      manager = (ConnectionManager)Class.forName(className).getDeclaredConstructor().newInstance();
    }
    catch (Exception e)
    {
      throw new MDSException(e, "CLASS_INST_FAIL", new Object[] { className });
    }
    manager.setDatabaseContext(dbCtx);
    return manager;
  }
}
