/*
 * Holds the persistence section of the configuration as at most one metadata store. A store can be
 * supplied directly, or read from an element or bean. When read, the single metadata-store entry
 * under metadata-stores is turned into a MetadataStoreConfig, and MetadataStore.create then turns
 * that into a store.
 */
package oracle.mds.config;

import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.config.config_10_1_3_001.MetadataStoreType;
import oracle.mds.internal.config.config_10_1_3_001.PersistenceConfigType;
import oracle.mds.internal.util.MDSLogger;
import oracle.mds.persistence.MetadataStore;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;

public class PConfig
{
  /**
   * A null store is allowed and makes getMetadataStores return an empty array.
   */
  public PConfig(MetadataStore metadataStore) {
    this.mMetadataStore = metadataStore;
  }
  public PConfig(Element element) throws MDSException, MDSConfigurationException {
    if (element == null) throw new MDSConfigurationException("CONFIG_INIT_NULL_ELEM", new Object[] { PConfig.class.getName() });
    try
    {
      Object bean = MDSConfig.getBeanFromElement((XMLElement)element);
      if ((bean == null) || (!(bean instanceof PersistenceConfigType)))
      {
        if (bean != null) throw new MDSConfigurationException("CONFIG_INVALID_DATA", new Object[] { bean.getClass().getName(), PConfig.class.getName() });
        throw new MDSConfigurationException("CONFIG_INVALID_ELEMENT2", new Object[] { element.getTagName(), PConfig.class.getName() });
      }

      loadFromBean((PersistenceConfigType)bean);
    } catch (MDSRuntimeException e) {
      // Both failure kinds are logged against the source document's URI and rethrown unchanged.
      MDSLogger.log(MDSLogger.ERROR, "oracle.mds.exception.MDSResources", "CONFIG_INVALID_DOCUMENT", new Object[] { MDSConfig.getURI(element) });

      throw e;
    } catch (MDSException e) {
      MDSLogger.log(MDSLogger.ERROR, "oracle.mds.exception.MDSResources", "CONFIG_INVALID_DOCUMENT", new Object[] { MDSConfig.getURI(element) });

      throw e;
    }
  }

  public MetadataStore[] getMetadataStores()
  {
    // A new array is built on each call, holding either the one store or nothing.
    if (this.mMetadataStore != null) {
      return new MetadataStore[] { this.mMetadataStore };
    }

    return new MetadataStore[0];
  }

  PConfig(PersistenceConfigType persistenceConfigType)
    throws MDSException, MDSConfigurationException
  {
    loadFromBean(persistenceConfigType);
  }
  void loadFromBean(PersistenceConfigType persistenceConfigType) throws MDSException, MDSConfigurationException {
    PersistenceConfigType.MetadataStoresType metadataStores = persistenceConfigType.getMetadataStores();

    // Both the wrapper and the single store entry are required, and each missing one is reported
    // with its own tag name.
    if (metadataStores == null) {
      throw new MDSConfigurationException("CONFIG_MISSING_ELEMENT", new Object[] { "metadata-stores" });
    }

    MetadataStoreType metadataStoreType = metadataStores.getMetadataStore();

    if (metadataStoreType == null) {
      throw new MDSConfigurationException("CONFIG_MISSING_ELEMENT", new Object[] { "metadata-store" });
    }

    // The store config is built first because create takes it as input, and it is also kept in
    // this object.
    this.mMetadataStoreConfig = new MetadataStoreConfig(metadataStoreType);
    this.mMetadataStore = MetadataStore.create(this.mMetadataStoreConfig);
  }

  private MetadataStore mMetadataStore;
  private MetadataStoreConfig mMetadataStoreConfig;

  private static final String METADATASTORES_TAG = "metadata-stores";
}
