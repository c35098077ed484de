/*
 * Wraps a class-path resource URL found by the connection as a metadata document and opens it when
 * it is read. Each read opens a fresh stream, decodes it as UTF-8 and buffers it, so the document
 * can be read more than once. Any IOException becomes an MDSIOException naming the document, and
 * callers must close the reader they get.
 */
package oracle.mds.internal.persistence.file;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import oracle.mds.core.DocumentName;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.stores.file.ClassPathMetadataStore;

/**
 * A document, which is stored in classpath.
 */
public class ClassPathPDocument
  extends PDocument
{
  ClassPathPDocument( PContext context, DocumentName document, ClassPathMetadataStore store,
                      URL fileURL )
  {
    super( context, document, store );
    mFileURL = fileURL;
  }

  public Reader read() throws MDSIOException
  {
    Reader resultReader = null;
    try
    {
      InputStreamReader isReader = new InputStreamReader( mFileURL.openStream(), "UTF-8" );

      resultReader = new BufferedReader( isReader );
    }
    catch ( IOException e )
    {
      throw new MDSIOException( "PM_UNABLE_TO_READ_CP_FILE",
                                this.getDocumentName() );
    }

    if ( resultReader == null )
      throw new MDSIOException( "PM_UNABLE_TO_READ_CP_FILE",
                                this.getDocumentName() );

    return resultReader;
  }
  private URL mFileURL;
}
