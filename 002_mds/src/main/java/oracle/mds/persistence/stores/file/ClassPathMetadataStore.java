package oracle.mds.persistence.stores.file;

import java.net.URL;
import java.util.Map;

import oracle.mds.exception.MDSException;
import oracle.mds.internal.persistence.file.ClassPathMetadataStoreConnection;
import oracle.mds.internal.util.FileUtils;
import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.MetadataStoreConnection;

/**
   ClassPathMetadataStore provides read-only access to metadata
   artifacts located in the specified class paths.
   Paths specified using File.pathSeparator can point to either a directory or a
   ZIP/JAR file. Directory paths where metadata artifacts 
   are stored should start with <i>/META-INF/</i>. 
   For more information on metadata artifacts and their directory structure, see the 
   Configuring metadata storage chapter in the <i>Developing Applications with Fusion Middleware 
   Fusion Developer's Guide for Oracle Application Development Framework</i>.
 */
public class ClassPathMetadataStore extends MetadataStore
{
    /**
     * Paths in this class path are searched for metadata artifacts.
     * Paths specified using this parameter can point to either a directory or a
     * ZIP/JAR file. Directory paths where metadata artifacts 
     * are stored should start with <i>/META-INF/</i>.
     */
    public static final String CLASS_PATH = "class-path";

    /**
       Creates a metadata store that loads metadata artifacts from the
       specified class paths. Paths specified using File.pathSeparator can point
       to either a directory or a
       ZIP/JAR file. Directory paths where metadata artifacts 
       are stored should start with <i>/META-INF/</i>. 
       For more information, see Section "Example: Creating an MDS Instance Using Class Paths" 
       in the Creating an MDSInstance
       chapter of <i>Fusion Middleware Fusion Developer's Guide for Oracle Application Development Framework</i>.
       @param connectInfo This map may contain the <code>class-path</code> property that indicates
       the class path entires. For example,  java.class.path property.
       @throws MDSException If a class path entry is not a directory or a JAR file,
       or if the class-path property is invalid.
      */
    public ClassPathMetadataStore(Map connectInfo) throws MDSException
    {
        // Class path stores are always read-only. Without a class-path key, mClassPath and
        // mClassPathEntries stay null, as with the no-argument constructor.
        super(false);
        if (connectInfo.containsKey(CLASS_PATH)) {
            mClassPath = (String)connectInfo.get(CLASS_PATH);
            mClassPathEntries = FileUtils.parseClassPath(mClassPath);
        }
    }

    /**
       Creates a metadata store that searches for metadata artifacts directly
       under the "/META-INF" entry on the current class path.
     */
    public ClassPathMetadataStore() {
        // Leaves mClassPath and mClassPathEntries null, so the connection is built with a null
        // entry array.
        super(false);
    }

    /**
       Creates a metadata store that searches for metadata artifacts
       under the "META-INF" entry on the specified class paths. Paths
       specified using File.pathSeparator can point to either a
       directory or a ZIP/JAR file. Directory paths where metadata
       artifacts are stored should start with <i>/META-INF/</i>.

       Note: Metadata artifacts must be stored under the
       <i>/META-INF</i> directory structure so that the
       ClassPathMetadataStore can locate and load them.

       @param classPath Class path entries that contain the metadata
       artifacts loaded by this store.  ZIP or JAR files must appear
       before directories that have the same pathname when searching
       on the classpath.
       
       @throws MDSException Thrown if the class path is not specified
       or is invalid, or if one of its entries is not a directory
       or a ZIP/JAR file
     */
    public ClassPathMetadataStore(String classPath) throws MDSException
    {
        super(false);
        mClassPath = classPath;
        // The class path is parsed once here. The resulting URL array is what every connection
        // from this store searches.
        mClassPathEntries = FileUtils.parseClassPath(mClassPath);
    }

    /**
       Returns a connection to this metadata store. The connection can
       be used to read metadata artifacts from the store.
       
       @return A connection to the metadata store. A call to this
       method may not actually establish a connection to the metadata
       store.
     */
    public MetadataStoreConnection getConnection()
    {
        // Created on first use and then returned on every call, so all callers share one
        // connection.
        if (mConnection == null)
            mConnection = 
                new ClassPathMetadataStoreConnection(this, mClassPathEntries);

        return mConnection;
    }

    /**
       Return a textual representation of this store that includes the
       location of the metadata artifacts.
       @return Textual representation of this metadata store.       
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append(" : ");        
        sb.append(sMsgResource.getMessage("CPSTORE_CLASSPATH"));
        sb.append(" = ");
        // When no class path was given, StringBuffer appends the text "null".
        sb.append(mClassPath);
        return sb.toString();
    }
        
    private ClassPathMetadataStoreConnection mConnection;
    private String mClassPath;
    private URL[] mClassPathEntries;
}
