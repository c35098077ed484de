package oracle.mds.persistence.stores.db;

import java.util.Map;

import oracle.mds.exception.MDSException;
import oracle.mds.internal.persistence.db.DBMetadataStoreConnection;
import oracle.mds.internal.persistence.db.DatabaseContext;
import oracle.mds.internal.persistence.db.JDBCContextImpl;
import oracle.mds.internal.persistence.db.JNDIContextImpl;
import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.MetadataStoreConnection;

/**
   DBMetadataStore provides access to metadata artifacts 
   stored in a database. The information required to connect to the database can be provided by using 
   JNDI or JDBC connection attributes. When specified using JNDI attributes, a data source 
   that has been registered with the JNDI directory or naming service is used to connect 
   to the database. In case of JDBC connection attributes, a URL, user name, and 
   password are used to obtain a connector to the database.
   For information on how to store metadata artifacts in the database, see the
   Developing applications with MDS chapter in the <i>Fusion Middleware
   Fusion Developer's Guide for Oracle Application Development Framework</i>.
   For information on how to create a metadata store in the database, see the 
   How to Create the Metadata Store in the Database chapter
   in the <i> Fusion Middleware Administrator's Guide </i>.
 */
public class DBMetadataStore extends MetadataStore {
        
    /**
     * Name of the database user.
     */
    public static final String JDBC_USER_NAME = "jdbc-userid";

    /**
     * Password of the database user.
     */
    public static final String JDBC_PASSWORD = "jdbc-password";

    /**
     * URL to connect to the database.
     */
    public static final String JDBC_URL = "jdbc-url";

    /**
     * JNDI location of the data source. This can be used in situations where
     * the database connection information is registered with a JNDI naming or
     * directory service.
     */
    public static final String JNDI_DATASOURCE_LOCATION = "jndi-datasource";

        
    /**
       Creates a metadata store that manages metadata artifacts
       that reside in a database. The database connection information is
       specified as properties in the Map passed to the constructor.
       These properties are named using the MetadataStore constants
       defined in this class. If the <code>jndi-datasource</code>
       property is set, the data source specified by this property is
       used, otherwise the value of the <code>jdbc-url</code>,
       <code>jdbc-userid</code>, and <code>jdbc-password</code>
       properties are used.
       If the same user account is used for both reading and writing
       to the database, using this constructor is likely to result
       in better performance compared to other DBMetadataStore
       constructors.
       
       @param connectInfo This map may contain the following properties: 
               <ul>
               <li> <code>jndi-datasource</code> - The pointer to the data 
                      source </li>
               <li> <code>jdbc-url</code> - The database URL </li>
               <li> <code>jdbc-userid</code> - The user name to connect to the database </li>
               <li> <code>jdbc-password</code> - The password of the specified user </li>
               </ul>
               One or more of these properties are required. 
       @throws MDSException If the required properties are missing, or the connection information is invalid.
    */
    public DBMetadataStore(Map connectInfo) throws MDSException {
        // The map form always builds a writable store that formats XML on load. The three-argument
        // JDBC constructor passes false for formatting instead.
        super(true);
                
        // A JNDI data source takes precedence. When it is present, the JDBC properties are neither
        // read nor checked, even if they are also set.
        Object ds = connectInfo.get(JNDI_DATASOURCE_LOCATION);
        if (ds != null) {
            mDBContext = new JNDIContextImpl((String) ds);
        } else {
            // A value that is not a String fails the cast with ClassCastException rather than
            // MDSException.
            String jdbcUser = (String) connectInfo.get(JDBC_USER_NAME);
            String jdbcPassword = (String) connectInfo.get(JDBC_PASSWORD);
            String jdbcURL = (String) connectInfo.get(JDBC_URL);
            // Checked in the order user, password, URL, so only the first missing property is
            // named. For example, a map holding only jdbc-url reports jdbc-userid.
            if (jdbcUser == null) {
                throw new MDSException("ERROR_MISSING_PROPERTY",
                                    new Object[] {JDBC_USER_NAME});
            }
            if (jdbcPassword == null) {
                throw new MDSException("ERROR_MISSING_PROPERTY",
                                    new Object[] {JDBC_PASSWORD});
            }                
            if (jdbcURL == null) {
                throw new MDSException("ERROR_MISSING_PROPERTY",
                                    new Object[] {JDBC_URL});
            }
            mDBContext = new JDBCContextImpl(jdbcUser, jdbcPassword, jdbcURL);
        }
        
        mFormatXMLOnLoad = true;

        // Runs last because it opens a connection through mDBContext, which must already be set.
        // An incompatible schema makes construction fail with MDSException.
        checkRepositoryCompatibility();
    }

    /**
       Creates a metadata store that manages metadata artifacts
       that reside in a database. A JDBC connection is used to
       access the database. If the same user account is used for
       both reading and writing to the database, using this
       constructor is likely to result in better performance
       compared to other DBMetadataStore constructors.
       <br>
       Note: The metadata artifacts are not formatted to improve
       readability before they are returned to the caller.

       @param user User name used to connect to the database.
       @param password Password associated with the specified database
       user.
       @param url The URL that specifies the database.
       @throws MDSException If the version of the metadata store
       schema in the database is not compatible with the schema
       version expected by the MDS runtime.
    */
    public DBMetadataStore(String user, String password, String url) 
        throws MDSException
    {
        // Defaults to a writable store without XML formatting.
        this(user, password, url, true, false);
    }
    
    /**
       Creates a metadata store that manages metadata artifacts
       that reside in database. A JDBC connection is used to access
       the database.
       
       @param user User name used to connect to the database.
       @param password Password associated with the specified database
       user.
       @param url The URL that specifies the database.
       @param writable If true, the metadata store allows the
       creation, update, and deletion of metadata artifacts.
       @param enableFormattingOfXML This parameter is true when the
       metadata artifacts returned by methods such as
       DBMetadataStoreConnection.getPDocument are formatted to improve
       readability.
       @throws MDSException If the version of the metadata store
       schema in the database is not compatible with the schema
       version expected by the MDS runtime, or if the password or URL
       is invalid.
    */
    public DBMetadataStore(String user, String password, String url, 
                           boolean writable, boolean enableFormattingOfXML) 
        throws MDSException 
    {
        super(writable);
        mDBContext = new JDBCContextImpl(user, password, url);
        mFormatXMLOnLoad = enableFormattingOfXML;                

        checkRepositoryCompatibility();
    }
    
    /**
       Creates a metadata store that manages metadata artifacts
       that reside in a database. A data source registered with the
       specified name is used to connect to the database. If the same
       user account is used for both reading and writing to the
       database, using this constructor is likely to result in better
       performance compared to other DBMetadataStore constructors.
       <br>
       Note: The metadata artifacts are not formatted to improve
       readability before they are returned to the caller.
       
       @param jndiDataSource The name of the JDBC data source registered
       with the naming service.
       @throws MDSException If the version of the metadata store
       schema in the database is not compatible with the schema
       version expected by the MDS runtime.
    */
    public DBMetadataStore(String jndiDataSource) throws MDSException 
    {
        // Defaults to a writable store without XML formatting.
        this(jndiDataSource, true, false);
    }
    
    /**
       Creates a metadata store that manages metadata artifacts
       that reside in a database. A data source registered with the
       specified name is used to connect to the database.
       
       @param jndiDataSource The name of the JDBC data source registered
       with the naming service
       @param writable If true, the metadata store allows the
       creation, update, and deletion of metadata artifacts.
       @param enableFormattingOfXML This parameter is true when the
       metadata artifacts returned by methods such as
       DBMetadataStoreConnection.getPDocument are formatted to improve
       readability.       
       @throws MDSException If the version of the metadata store
       schema in the database is not compatible with the schema
       version expected by the MDS runtime, or if the data source name
       is invalid.
    */
    public DBMetadataStore(String jndiDataSource, boolean writable,
                           boolean enableFormattingOfXML) throws MDSException
    {
        super(writable);
        mDBContext = new JNDIContextImpl(jndiDataSource);
        mFormatXMLOnLoad = enableFormattingOfXML;
        
        checkRepositoryCompatibility();        
    }
    
    /**
     * Equal only when both stores have equal database contexts and exactly the same class. A
     * subclass instance therefore never equals a plain DBMetadataStore with the same context. The
     * instanceof test keeps the cast from failing on other types.
     */
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        else if (obj == this)
            return true;
        else if (obj instanceof DBMetadataStore) {
            return (mDBContext.equals(((DBMetadataStore)obj).mDBContext) &&
                    this.getClass().equals(obj.getClass())); 
        } else
            return false;
    }

    /**
       Returns a connection to this metadata store. The connection is
       used to perform operations such as creating, modifying, or
       deleting metadata artifacts in the store. The caller of this
       method is responsible for closing the connection
       (DBMetadataStoreConnection.close) when it is not needed, as
       connections to the database are considered a scarce resource.
       
       @return A connection to the metadata store. A call to this
       method may not actually establish a connection to the metadata
       store.
        @see MetadataStoreConnection#close() 
    */
    public MetadataStoreConnection getConnection() {
        // A new connection is built on every call and none is reused here, so each caller must
        // close the one it gets. The store's formatting flag is copied onto each connection.
        DBMetadataStoreConnection con = 
            new DBMetadataStoreConnection(this, mDBContext);
        con.setFormatXMLOnLoad(mFormatXMLOnLoad);
        return con;
    }
    
    /**
     * Combines the context hash with the class hash, matching equals, which compares both.
     */
    public int hashCode() {
        return (mDBContext.hashCode() ^ this.getClass().hashCode());
    }

    /**
       Returns a textual representation of this store with the
       database connection information included.
       @return Textual representation of this metadata store.
     */
    public String toString() {
        // Built once and cached. This holds because mDBContext is never reassigned after
        // construction.
        if (mStringValue == null) {
            StringBuffer sb = new StringBuffer();
            sb.append(super.toString());
            sb.append(" : ");
            sb.append(sMsgResource.getMessage("DBSTORE_CONN"));
            sb.append(" = (");
            sb.append(mDBContext.toString());                
            sb.append(")");                
            mStringValue = sb.toString();
        }
        return mStringValue;
    }


    /**
     * Called from every constructor, so an override runs before a subclass's own field
     * initializers. The connection is closed even when the check throws.
     */
    protected void checkRepositoryCompatibility() throws MDSException
    {
        DBMetadataStoreConnection con = 
            (DBMetadataStoreConnection) getConnection();
        try {
            con.checkRepositoryCompatibility();
        } finally {
            if (con != null) 
                con.close();
        }
    }
        
    /**
     * Returns the store's own context instance, the same one handed to every connection it
     * creates.
     */
    protected DatabaseContext getDatabaseContext() {
        return mDBContext;
    }
        
    
    private DatabaseContext mDBContext;
    private String mStringValue;
    // whether XML needs to be formatted when PDocument is loaded
    private boolean mFormatXMLOnLoad;
}
