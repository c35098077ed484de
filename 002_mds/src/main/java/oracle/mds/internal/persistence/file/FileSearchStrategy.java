/*
 * Connects the shared file search logic to a file store connection: searches start from the
 * connection's metadata path, and file tests go to the connection.
 */
package oracle.mds.internal.persistence.file;

import java.util.Set;

import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.MetadataStoreConnection;

/**
 * Finds documents matching name conditions in the directories of a file metadata store.
 */
class FileSearchStrategy
  extends SearchStrategy
{
  FileSearchStrategy( MetadataStore store, MetadataStoreConnection storeConnection )
  {
    // This cast fails with ClassCastException for any connection that is not a
    // FileMetadataStoreConnection.
    mStoreConnection = (FileMetadataStoreConnection) storeConnection;
  }

  void findMatchingFiles( Set files, String packagePath, String name, boolean recurse )
  {
    findMatchingFiles( files, mStoreConnection.getMetadataPath(), packagePath, name, recurse, true );
  }

  boolean isFile( String filePath )
  {
    return mStoreConnection.isFile( filePath );
  }

  private FileMetadataStoreConnection mStoreConnection;
}
