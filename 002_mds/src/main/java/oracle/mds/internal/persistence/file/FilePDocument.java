package oracle.mds.internal.persistence.file;

import java.io.File;

import oracle.mds.core.DocumentName;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.stores.file.FileMetadataStore;

/**
 * A document of a file metadata store, backed by one file.
 */
public class FilePDocument
  extends PDocument
{
  public FilePDocument( PContext context, DocumentName document, FileMetadataStore store,
                        File file )
  {
    super( context, document, store );
    mFile = file;
  }

  /**
   * The backing file; null once the document was deleted.
   */
  public File getFileObject()
  {
    return mFile;
  }

  public void setFileObject( File file )
  {
    mFile = file;
  }

  private File mFile;
}
