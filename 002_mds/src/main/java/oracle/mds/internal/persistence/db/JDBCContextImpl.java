package oracle.mds.internal.persistence.db;

import oracle.mds.exception.MDSException;

/**
  * Concrete implementation of the public JDBCContext, a context which
  * contains information about a db connection/connection string.
 *
 */
public class JDBCContextImpl extends DatabaseContext
{   
  /**
   * This constructor uses taks a complete URL string.
  * @param userName      Name of user
  * @param password      User password
  * @param jdbcURL       URL string of the form
  *                        jdbc:oracle:oci8:@service
  *                        or
  *                        jdbc:oracle:thin:@host:port:sid  
  * @throws MDSException If input strings are null.
  */
  public JDBCContextImpl(String userName, String password, String jdbcURL)
    throws MDSException
  {
    // validate input
    if (userName == null || password == null || jdbcURL == null)
    {
      // Any null argument is rejected before any field is set.
      throw new MDSException("NULL_DB_ARGUMENT");
    }

    mUserName = userName;
    mPassword = password;
    mJdbcURL = jdbcURL;

    // create concrete ConnectionManager instance
    if(jdbcConnectionManagerImplClass == null)
      jdbcConnectionManagerImplClass = loadClass("oracle.mds.internal.persistence.db.JDBCConnectionManagerImpl");
    // The class is loaded once and cached in a static field. Only its name is recorded; the
    // instance property stays null until it is set.
    super.setProperty(CONNECTION_MANAGER_CLASS, jdbcConnectionManagerImplClass.getName()); 
    // User, password and URL are joined, each of user and password prefixed by its length, and
    // interned so that equals can compare by reference. User "ab" with password "c" gives a
    // different identifier from user "a" with password "bc" on the same URL.
    mIdentifier = mUserName.length() + ":" + mUserName + mPassword.length() + ":" + mPassword +
                  mJdbcURL;
    mIdentifier = mIdentifier.intern();
  }

  public JDBCContextImpl(String userName, String password, 
                         String host, String serviceOrSID, String port)
    throws MDSException
  {
    // validate input
    if (userName == null || password == null || 
        host == null || serviceOrSID == null || port == null)
    {
      throw new MDSException("NULL_DB_ARGUMENT");
    }

    mUserName = userName;
    mPassword = password;
    // For example, host "db", port "1521" and SID "orcl" give "jdbc:oracle:thin:@db:1521:orcl".
    mJdbcURL = new StringBuffer("jdbc:oracle:thin:@").append(host)
                                                     .append(":")
                                                     .append(port)
                                                     .append(":")
                                                     .append(serviceOrSID)
                                                     .toString();
    // create concrete ConnectionManager instance
    if(jdbcConnectionManagerImplClass == null)
      jdbcConnectionManagerImplClass = loadClass("oracle.mds.internal.persistence.db.JDBCConnectionManagerImpl");
    super.setProperty(CONNECTION_MANAGER_CLASS, jdbcConnectionManagerImplClass.getName());
    mIdentifier = mUserName.length() + ":" + mUserName + mPassword.length() + ":" + mPassword +
                  mJdbcURL;
    mIdentifier = mIdentifier.intern();
  }

  /**
   * A missing class is raised as NoClassDefFoundError rather than MDSException.
   */
  static Class loadClass( String className )
  {
    try{
                Class loadedClass = Class.forName(className);
                return loadedClass;
    } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Compares this JDBCContextImpl object to the specified object<br>.
   * Returns true if and only if the specified object is also an instance of 
   * JDBCContextImpl with the same user name, password and jdbc url.
   * 
   * @param other The object to compare to
   * 
   * @return true if the input object is equal to this object
   */
  public boolean equals (Object other)
  {
    if (other == null)
      return false;
    if (other == this)
      return true;
    if (other instanceof JDBCContextImpl)
    {
      JDBCContextImpl oFactory = (JDBCContextImpl)other;
      // The reference comparison holds only because both identifiers were interned in the
      // constructors.
      return oFactory.mIdentifier == mIdentifier;
    }
    else
      return false;
  }

  public int hashCode ()
  { 
    return mIdentifier.hashCode();
  }

  /**
   * Gets the JDBC Connection instance's current value for the given property.
   * 
   * @param property The property to get.
   *  
   * @return The value of the property
   */
  public Object getProperty (Object property) 
  {
    if (property == USER_NAME)
      return mUserName;
    if (property == PASSWORD)
      return mPassword;
    if (property == URL)
      return mJdbcURL;
    
    return super.getProperty(property);
  }

  public String toString()
  {            
    // The password is never shown. Entries are joined with ", " and the trailing separator is
    // removed.
    String userName = (String)getProperty(USER_NAME);
    StringBuffer buff = new StringBuffer();

    if(userName != null)
      buff.append(DatabaseContext.sMsgResource.getMessage("JDBCCTX_USERNAME") + " = " + userName + ", ");

    String jdbcUrl = (String)getProperty(URL);
    if(jdbcUrl != null)
      buff.append(DatabaseContext.sMsgResource.getMessage("JDBCCTX_URL") + " = " + jdbcUrl + ", ");

    String str = buff.toString();
    if(str.endsWith(", "))
      str = str.substring(0, str.length()-2);

    return str;
  }

  // Keys for ConnectionFactory properties
  public static final Object USER_NAME  = new Object ();
  public static final Object PASSWORD   = new Object ();
  public static final Object URL        = new Object ();

  private String  mUserName;
  private String  mPassword;
  private String  mJdbcURL;
  private String  mIdentifier;

  static Class    jdbcConnectionManagerImplClass;
}
