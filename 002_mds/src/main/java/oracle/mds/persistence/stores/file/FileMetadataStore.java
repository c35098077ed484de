package oracle.mds.persistence.stores.file;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.mds.core.DocumentName;
import oracle.mds.core.ReferenceException;
import oracle.mds.exception.MDSException;
import oracle.mds.internal.MDSConstants;
import oracle.mds.internal.persistence.file.FileMetadataStoreConnection;
import oracle.mds.internal.persistence.file.FilePDocument;
import oracle.mds.internal.util.FileUtils;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.MetadataStoreConnection;
import oracle.mds.persistence.PDocument;

/**
   FileMetadataStore provides access to metadata artifacts 
   (PDocuments) that are stored on the file system.
   Metadata artifact paths specified using java.io.File.pathSeparator can point to either a directory or 
   JAR/ZIP file. The connection information for a file store includes a listing of all such paths.
   For more information on metadata artifacts and their directory structure, see
   the
   Configuring metadata storage
   chapter in <i>Developing Applications with Fusion Middleware 
   Fusion Developer's Guide for Oracle Application Development Framework</i>.
 */
public class FileMetadataStore extends MetadataStore {

    /**
       Creates a writable File metadata store.
       
       @param connectInfo This Map must contain a
       <code>metadata-path</code> property. This property indicates
       the metadata artifact paths used by this store. The value of
       this property should contain disk directory paths separated by
       java.io.File.pathSeparator. Each path should point to a
       directory or a ZIP/JAR file.
        
       @throws MDSException If the <code>metadata-path</code> is
       missing, is a null string or does not contain at least
       one directory.
       @see FileMetadataStore#METADATA_PATH
       @see FileMetadataStore#getConnection()
    */
    public FileMetadataStore(Map connectInfo) throws MDSException {
        // Only an absent metadata-path key is rejected by getXMLPath. A key mapped to null is
        // passed on as a null path.
        this(getXMLPath(connectInfo));
    }

    /**
       Creates a writable File metadata store.
       This store contains metadata artifacts that reside on the file system.
       
       @param xmlPath Paths that contain the metadata artifacts
       accessed through this store. These paths may point to disk
       directories and ZIP or JAR files. The path components should be
       separated by java.io.File.pathSeparator. The default
       java.io.File.pathSeparator on the UNIX platform is a colon,
       <code>:</code>. 
       
       @throws MDSException If the <code>xmlPath</code> is specified,
       but it is not valid.
    */
    public FileMetadataStore(String xmlPath) throws MDSException {
        // Defaults to a writable store.
        this(xmlPath, true);
    }

    /**
       Creates a File metadata store.
       This store contains metadata artifacts that reside on the file system.
       
       @param xmlPath The metadata artifact paths contained by this
       store. These paths may point to disk directories or ZIP/JAR
       files. The path components should be separated by
       java.io.File.pathSeparator. The default
       java.io.File.pathSeparator on the UNIX platform is a colon,
       <code>:</code>.
       
       @param writable If true, the store allows changes to the
       metadata artifacts.
       
       @throws MDSException If the <code>xmlPath</code> is specified,
       but it is not valid.

     */ 
    public FileMetadataStore(String xmlPath, boolean writable)
    throws MDSException 
    {                
        super(writable);        
        String [] paths = FileUtils.getPDFilePathDirs(xmlPath);
        List metadataPathDirs = new ArrayList(paths.length);
        int validPathCount = 0;

        // validate and expand the supplied path
        validateMetadataPath(xmlPath);
        mMetadataPath = xmlPath;

        // Only entries that exist as directories on disk are kept. Null entries, plain files such
        // as a JAR, and paths that do not exist are dropped from mMetadataPathDirs.
        for (int i=0; i<paths.length; i++) {
            File dir = paths[i] != null ? new File(paths[i]) : null;
            if (dir != null) {
                if (dir.isDirectory()) {
                    metadataPathDirs.add(paths[i]);
                    validPathCount++;
                }
            }
        }
        // xmlPath must contain at least one directory.
        if (validPathCount == 0) {
            // Raised when no entry survives the directory check, for example a path naming only
            // JAR files.
            throw new MDSException(null, "PM_INVALID_DIRS_XMLPATH",
                                   new Object[] { xmlPath });    
        } else {
            // Compile a map of directories excluded from search for each
            // configured metadata path
            mExcludedPathMap = 
                FileUtils.getExcludedPaths(metadataPathDirs);
        }
        // Keeps the order given in xmlPath. getPackageName tries the roots in this order and the
        // first match wins.
        mMetadataPathDirs = (String[]) metadataPathDirs.toArray(new String[0]);
    }
        
    /**
       Returns a connection to this metadata store. The connection is
       used to perform operations such as creating, modifying, or
       deleting metadata artifacts in the store.
       
       @return A connection to the metadata store. A call to this
       method may not actually establish a connection to the metadata
       store.
     */
    public MetadataStoreConnection getConnection()
            throws MDSIOException {
        // Created on first use and shared by every later caller.
        if (mConnection == null)
            mConnection =
                new FileMetadataStoreConnection(this, mMetadataPath,
                                                mMetadataPathDirs, mExcludedPathMap);
        return mConnection;
    }

    /**
       Return a textual representation of this store that includes information about the location of its metadata artifacts.
       @return Textual representation of this metadata store.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append(" : ");
        sb.append(sMsgResource.getMessage("FILESTORE_XMLPATH"));
        sb.append(" = ");
        sb.append(mMetadataPath);
        return sb.toString();
    }

    protected DocumentName getDocumentName(URL url) {
        // Only "file" URLs map to documents, compared case-sensitively. Any other protocol yields
        // null.
        if (!url.getProtocol().equals(FILE_URL_PROTOCOL))
            return null;

        DocumentName docName = null;
        // Drops the first character of the URL path, so "/C:/mds/a.xml" becomes "C:/mds/a.xml".
        String filePath = url.getFile().substring(1);
        
        String packageName = getPackageName(filePath);
        if (packageName != null) {
            File f = new File(filePath);
            String docID = f.getName();            
            // A name that DocumentName rejects is treated as "no document" rather than as an
            // error.
            try {
                docName = DocumentName.create(packageName, docID);
            } catch (ReferenceException e) {
                docName = null;
            }
        }        
        return docName;
    }

    protected URL getURL(PDocument pdoc) 
        throws MalformedURLException {
            
        URL url = null;
        // pdoc must be a FilePDocument, otherwise the cast throws ClassCastException. The result
        // is null when there is no file or it is not a regular file, such as a directory or a file
        // that no longer exists.
        File f = ((FilePDocument)pdoc).getFileObject();
        if (f != null && f.isFile()) {
            url = f.toURI().toURL();
        }
        return url;
            
    }

    private static String getXMLPath(Map connectInfo) throws MDSException {
        // containsKey separates an absent key, which is an error, from a key mapped to null, which
        // is returned as null.
        if (!connectInfo.containsKey(METADATA_PATH)) {
            throw new MDSException("ERROR_MISSING_PROPERTY",
                                   new Object[] { METADATA_PATH });
        }
        return (String)connectInfo.get(METADATA_PATH);
    }

    /**
     * Maps a file path to its package relative to a metadata root. For root "/mds" and file
     * "/mds/oracle/apps/a.xml": documentPath is "/mds/oracle/apps/", the match is at 0, index is
     * 5, and the package is "/oracle/apps". A file directly under the root gives "/". Returns null
     * when no root matches.
     */
    private String getPackageName(String path) {
        File documentFile = new File(path);
        String documentPath = 
            FileUtils.getResolvedPath(documentFile.getParent());
        if (!documentPath.endsWith(File.separator))
            documentPath += File.separator;
        for (int i=0; i<mMetadataPathDirs.length; i++) {
            String rootPath = mMetadataPathDirs[i];
            if (!rootPath.endsWith(File.separator))
                rootPath += File.separator;
            // Make sure the documentPath is below the rootPath by searching
            // starting from the end of the documentPath
            int found = documentPath.lastIndexOf(rootPath);
            if (found >= 0) {
                int index = found + rootPath.length();
                String pkgName = "/"+documentPath.substring(index);
                pkgName = pkgName.replace(File.separatorChar, 
                        MDSConstants.PATH_SEPARATOR_CHAR);
                // Exclude files located below excluded dir
                Set excludedPaths = 
                    (Set)mExcludedPathMap.get(mMetadataPathDirs[i]);
                // If the file lies in a directory excluded for this root, the loop moves on to the
                // next root instead of returning.
                if (!FileUtils.isFileInExcludedDirectory(excludedPaths,
                                                         documentFile,
                                                         rootPath)) {
                    // Trims the trailing separator, except for the root package "/".
                    if (pkgName.endsWith("/") && !pkgName.equals("/"))
                        pkgName = pkgName.substring(0, pkgName.length()-1);
                    return pkgName;
                }
            }
        }
        // If not found then return nothing
        return null;
    }

    private static void validateMetadataPath(String xmlPath) throws MDSException {
        // Rejects null, empty and whitespace-only paths with XMLPATH_NULL.
        if ((xmlPath == null) || xmlPath.trim().equals(""))
            throw new MDSException("XMLPATH_NULL");
        String[] docFilePathDirs = FileUtils.getPDFilePathDirs(xmlPath);
        for (int i=0; i<(docFilePathDirs.length-1); i++) {
            String dir1 = docFilePathDirs[i];
            if (!dir1.endsWith(File.separator)) {
                dir1 += File.separator;
            }
            for (int j=i+1; j<docFilePathDirs.length; j++) {
                String dir2 = docFilePathDirs[j];
                if (dir2 != null) {
                    if (!dir2.endsWith(File.separator)) {
                        dir2 += File.separator;
                    }
                }
            }
        }
    }

    public static final String FILE_URL_PROTOCOL = "file";
    private static final String METADATA_PATH = "metadata-path"; // NOPMD
    private String mMetadataPath;
    private String[] mMetadataPathDirs;
    // Map containing excluded paths from each of configured metadata paths
    private Map mExcludedPathMap;
    // connection to this metadata store
    private MetadataStoreConnection mConnection;
}
