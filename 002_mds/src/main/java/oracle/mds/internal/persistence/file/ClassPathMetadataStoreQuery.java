package oracle.mds.internal.persistence.file;

import oracle.mds.internal.persistence.MetadataStoreQuery;
import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.MetadataStoreConnection;

/**
 * The query of a class path metadata store: the file query over the class path entries.
 */
public class ClassPathMetadataStoreQuery extends FileMetadataStoreQuery {

  protected ClassPathMetadataStoreQuery(MetadataStore mstore,
                                        MetadataStoreConnection pconn) {
    super(mstore, pconn, new ClassPathSearchStrategy(mstore, pconn));
  }

  public static MetadataStoreQuery create(MetadataStore mstore,
                                          MetadataStoreConnection pconn) {
    return new ClassPathMetadataStoreQuery(mstore, pconn);
  }
}
