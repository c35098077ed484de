/*
 * Gives read-only access to metadata documents that are resources of a class loader. The
 * constructor fixes the loader: with no URLs it is the thread's context class loader, otherwise a
 * new URLClassLoader over the URLs. getDocument and isFile strip the leading '/' from absolute
 * names and look them up through that loader, and ClassPathMetadataStoreQuery builds queries
 * against this connection. Every create, save, delete and commit call throws
 * UnsupportedOperationException carrying a localized MDS message, while close and rollback do
 * nothing.
 */
package oracle.mds.internal.persistence.file;

import java.io.File;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import oracle.mds.core.DocumentName;
import oracle.mds.exception.MDSException;
import oracle.mds.internal.persistence.MetadataStoreQuery;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.MetadataStoreConnection;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.stores.file.ClassPathMetadataStore;
import oracle.mds.query.Condition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryIterator;

import org.w3c.dom.Document;

/**
 * Implements a connection to a file-based metadata store located in the application classpath.
 */
public class ClassPathMetadataStoreConnection
  extends MetadataStoreConnection
{

  public ClassPathMetadataStoreConnection( ClassPathMetadataStore store, URL[] urls )
  {
    super( store );

    if ( urls == null )
    {
      // Use the context class loader.
      mClassLoader = Thread.currentThread().getContextClassLoader();
    }
    else
    {
      // A URLClassLoader built this way has the system class loader as parent, so resources on the
      // system classpath are found as well.
      mClassLoader = new URLClassLoader( urls );
    }

  }

  public void close() {}

  public PDocument createDocument( PContext context, DocumentName name, Reader reader )
  {
    MDSException e = new MDSException( "PM_CREATE_UNSUPPORTED_ON_CP" );
    throw new UnsupportedOperationException( e.getLocalizedMessage() );
  }

  public PDocument createDocument( PContext context, DocumentName name, Document doc )
  {
    MDSException e = new MDSException( "PM_CREATE_UNSUPPORTED_ON_CP" );
    throw new UnsupportedOperationException( e.getLocalizedMessage() );
  }

  public QueryIterator createQuery( Condition positiveConditions, boolean containsNot,
                                    List negativeConditions, List orderbyConditions )
  {
    MetadataStoreQuery query =
      ClassPathMetadataStoreQuery.create( this.getMetadataStore(), this );

    // The query is returned only when createQuery reports success; otherwise it is closed and null
    // is returned, so callers must check for null.
    if ( query.createQuery( positiveConditions, containsNot, negativeConditions, orderbyConditions ) )
      return query;

    query.close();
    return null;
  }

  public QueryIterator createQuery( NameCondition nameConditions )
  {
    MetadataStoreQuery query =
      ClassPathMetadataStoreQuery.create( this.getMetadataStore(), this );

    if ( query.createQuery( nameConditions ) )
      return query;

    query.close();
    return null;
  }

  public PDocument getDocument( PContext context, DocumentName docName )
  {
    ClassPathMetadataStore metadataStore = (ClassPathMetadataStore) this.getMetadataStore();

    // A name such as "/a/b/page.xml" is looked up as "a/b/page.xml", because
    // ClassLoader.getResource takes names without a leading slash. The absolute name must start
    // with '/', or its first character is lost, and a missing resource gives null.
    String aName = docName.getAbsoluteName().substring( 1 );
    URL fileURL = mClassLoader.getResource( aName );

    if ( fileURL == null )
      return null;

    return new ClassPathPDocument( context, docName, metadataStore, fileURL );
  }

  /**
   * Checks if the given resource is a file or directory.
   *
   * @param resource the resource to be checked
   *
   * @return true if the resource is a file
   *         false if the resource is a directory or
   *         doesn't exist
   */
  public boolean isFile( String resource )
  {
    // For "/a/b/" the last '/' is at 4, and 4 + 1 equals the length 5, so the result is false. An
    // empty string also gives false here (-1 + 1 == 0), before substring is reached.
    if ( resource.lastIndexOf( "/" ) + 1 == resource.length() )
      return false; // if the resource ends with a '/',
                    // then it definitely refers to a directory

    // MDS uses absolute paths so remove the '/' before
    // calling upon the class loader
    String aResource = resource.substring( 1 );
    URL aURL = mClassLoader.getResource( aResource );

    if ( aURL != null )
    {
      URI aURI = null;
      try
      {
        aURI = new URI( aURL.toString() );
      }
      catch ( URISyntaxException uri )
      {
        return false;
      }

      // A resource whose URL has a scheme other than "file", for example one inside a jar, counts
      // as a file without further checks; a file URL must name an existing regular file.
      if ( !aURI.getScheme().equals( "file" ) )
        return true;

      File file = new File( aURI );
      if ( file.exists() && file.isFile() )
      {
        return true;
      }
    }

    return false;
  }

  protected void commit()
  {
    MDSException e = new MDSException( "PM_CREATE_UNSUPPORTED_ON_CP" );
    throw new UnsupportedOperationException( e.getLocalizedMessage() );
  }

  protected void deleteDocument( PDocument doc )
  {
    MDSException e = new MDSException( "PM_DELETE_UNSUPPORTED_ON_CP" );
    throw new UnsupportedOperationException( e.getLocalizedMessage() );
  }

  /**
   * Documents returned by getDocument are ClassPathPDocument instances, which open their resource
   * URL when read.
   */
  protected Reader readDocument( PDocument doc ) throws MDSIOException
  {
    return doc.read();
  }

  protected void rollback()
  {}

  protected PDocument saveDocument( PContext context, PDocument doc, Reader reader )
  {
    MDSException e = new MDSException( "PM_SAVE_UNSUPPORTED_ON_CP" );
    throw new UnsupportedOperationException( e.getLocalizedMessage() );
  }

  protected PDocument saveDocument( PContext context, PDocument doc, Document doc2 )
  {
    MDSException e = new MDSException( "PM_SAVE_UNSUPPORTED_ON_CP" );
    throw new UnsupportedOperationException( e.getLocalizedMessage() );
  }

  /**
   * ClassPathSearchStrategy uses this loader to check and enumerate resources.
   */
  ClassLoader getClassLoader()
  {
    return mClassLoader;
  }

  private ClassLoader mClassLoader;
}
