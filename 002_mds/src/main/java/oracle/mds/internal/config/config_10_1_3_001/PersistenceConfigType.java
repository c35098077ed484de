/*
 * Content of persistence-config: a metadata-stores element that holds a single metadata-store.
 */
package oracle.mds.internal.config.config_10_1_3_001;

/**
 * Content of the persistence-config element.
 */
public interface PersistenceConfigType
{
  MetadataStoresType getMetadataStores();

  void setMetadataStores(MetadataStoresType value);

  public interface MetadataStoresType
  {
    MetadataStoreType getMetadataStore();

    void setMetadataStore(MetadataStoreType value);
  }
}
