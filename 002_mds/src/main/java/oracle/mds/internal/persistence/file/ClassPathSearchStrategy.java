/*
 * Finds metadata file names for a class-path store. For a plain non-recursive name,
 * findMatchingFiles joins context path and name and asks the connection's class loader whether
 * that resource exists. Patterns containing '%' and recursive requests go to findFiles, which
 * walks every classpath entry: jar files are enumerated entry by entry and tested with
 * SearchStrategy.filesMatch, while directories go to the inherited findMatchingFiles overload. All
 * matches reach the caller's set through the query strategy's addMatchingFile, and isFile
 * delegates to the connection.
 */
package oracle.mds.internal.persistence.file;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Set;
import java.util.jar.JarFile;

import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.util.FileUtils;
import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.MetadataStoreConnection;

class ClassPathSearchStrategy
  extends SearchStrategy
{
  ClassPathSearchStrategy( MetadataStore store, MetadataStoreConnection storeConnection )
  {
    mStore = store;
    mStoreConnection = storeConnection;

    // The connection must be a ClassPathMetadataStoreConnection, or construction throws
    // ClassCastException.
    mClassLoader = ((ClassPathMetadataStoreConnection) mStoreConnection).getClassLoader();
  }

  void findMatchingFiles( Set files, String contextPath, String name, boolean recurse )
  {
    // A resource lookup takes only a literal name, so any '%' in the name or context path, or a
    // recursive request, needs the full scan of classpath entries.
    if ( recurse || name.indexOf( "%" ) >= 0 || contextPath.indexOf( "%" ) >= 0 )
    {
      findFiles( files, contextPath, name, recurse );
    }
    else
    {
      String aName;
      // contextPath "/a/" or "/a" with name "x.xml" gives "/a/x.xml". An empty contextPath also
      // takes this branch, since -1 equals length - 1, so aName is just the name.
      if ( contextPath.lastIndexOf( "/" ) == contextPath.length() - 1 )
      {
        // contextPath ends with "/"
        aName = new StringBuffer().append( contextPath ).append( name ).toString();
      }
      else
      {
        aName = new StringBuffer().append( contextPath ).append( "/" ).append( name ).toString();
      } // look for file in any file-based classpath

      // A leading '/' is dropped for the lookup, but the recorded name keeps it.
      if ( mClassLoader.getResource( aName.startsWith( "/" ) ? aName.substring( 1 ) : aName ) != null )
      {
        super.getQueryStrategy().addMatchingFile( files, aName );
      }
    }
  }

  boolean isFile( String filePath )
  {
    // mStoreConnection here is a ClassPathMetadataStoreConnection, hence
    // delegate implementation to isFile method of ClassPathMetadataStoreConnection
    return ((ClassPathMetadataStoreConnection) mStoreConnection).isFile( filePath );
  }

  private void findFiles( Set files, String contextPath, String name, boolean recurse )
  {
    File file;
    URI aURI;
    URL[] aURLs = null;

    // A URLClassLoader supplies its own URLs. Otherwise the java.class.path entries are parsed and
    // wrapped, and getURLs returns only those entries, not the parent's.
    if ( mClassLoader instanceof URLClassLoader )
    {
      aURLs = ((URLClassLoader) mClassLoader).getURLs();
    }
    else
    { // might be an application server class loader, so use the system classpath
      String pathStr = System.getProperty( "java.class.path" );
      URL[] classpathElements = null;
      try
      {
        classpathElements = FileUtils.parseClassPath( pathStr );
      }
      catch ( MDSException e )
      {
        throw new MDSRuntimeException( e );
      }
      URLClassLoader ucl = new URLClassLoader( classpathElements, mClassLoader );
      aURLs = ucl.getURLs();
    }

    int aLength = aURLs.length;
    file = null;
    String aContextPath = null;

    // A trailing '/' is dropped ("/a/b/" becomes "/a/b", and "/" becomes ""), so later tests can
    // append "/" uniformly.
    int index = contextPath.lastIndexOf( "/" );
    if ( index == contextPath.length() - 1 )
      aContextPath = new String( contextPath.substring( 0, index ) );
    else
      aContextPath = contextPath;

    for ( int i = 0; i < aLength; i++ )
    {
      try
      {
        if ( aURLs[ i ] != null )
        {
          aURI = new URI( aURLs[ i ].toString() );
          file = new File( aURI );
        }
      }
      catch ( URISyntaxException e )
      {
        throw new MDSRuntimeException( e );
      }
      // A classpath element that is a regular file is opened as a jar. Entry names lack a leading
      // '/', so one is added: entry "a/b/c.xml" gives aFileName "/a/b/c.xml" and aFilePath "/a/b".
      if ( file.isFile() )
      {
        JarFile aJF = null;
        try
        {
          aJF = new JarFile( file );
          Enumeration aEnum = aJF.entries();

          while ( aEnum.hasMoreElements() )
          {
            String aZipEntry = aEnum.nextElement().toString();
            String aFileName = new StringBuffer().append( "/" ).append( aZipEntry ).toString();
            String aFilePath = aFileName.substring( 0, aFileName.lastIndexOf( "/" ) );

            // Check for directory search request
            if ( aFilePath.startsWith( new StringBuffer().append( aContextPath ).append( "/" ).toString() ) )
            {
              // With aContextPath "/a" and aFilePath "/a/b/c", aSubPath is "/b/c". Without recurse
              // only a single-level sub path such as "/b" is added, as "/a/b/"; the trailing '/'
              // makes the connection's isFile report it as a directory. The set keeps one copy of
              // a directory listed under many entries.
              String aSubPath = aFilePath.substring( aContextPath.length() );
              if ( recurse || aSubPath.lastIndexOf( "/" ) == 0 )
                super.getQueryStrategy().addMatchingFile( files,
                                                          new StringBuffer().append( aFilePath ).append( "/" ).toString() );
            }

            // A file matches when its directory matches the context path and its full name matches
            // context path plus name. With recurse, a second test uses context + "/%/" + name.
            if ( SearchStrategy.filesMatch( aFilePath, aContextPath ) &&
                 SearchStrategy.filesMatch( aFileName,
                                            new StringBuffer().append( aContextPath ).append( "/" ).append( name ).toString() ) )
              super.getQueryStrategy().addMatchingFile( files, aFileName );
            else
            {
              // check for "%/" expression
              if ( recurse &&
                   SearchStrategy.filesMatch( aFileName,
                                              new StringBuffer().append( aContextPath ).append( "/" ).append( '%' ).append( "/" ).append( name ).toString() ) )
              {
                super.getQueryStrategy().addMatchingFile( files, aFileName );
              }
            }
          }
        }
        catch ( IOException e )
        {
          throw new MDSRuntimeException( e );
        }
        finally
        {
          if ( aJF != null )
          {
            try
            {
              // The jar is closed whether or not enumeration threw, and errors on close are
              // ignored.
              aJF.close();
            }
            catch ( IOException ignore )
            {}
          }
        }
      }
      else
      {
        // An existing directory goes to the inherited six-argument findMatchingFiles with its
        // absolute path as root; missing elements are skipped.
        if ( file.exists() )
        {
          findMatchingFiles( files, file.getAbsolutePath(), aContextPath, name, recurse, true );
        }
      }
    }
  }

  private ClassLoader mClassLoader;
  private MetadataStore mStore;
  private MetadataStoreConnection mStoreConnection;
}
