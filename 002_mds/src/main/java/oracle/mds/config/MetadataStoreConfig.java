/*
 * Reads one metadata store definition, made of its implementing class name, an id and name/value
 * properties, from a configuration element or from an already unmarshalled bean. Element input
 * goes through MDSConfig's shared unmarshalling helper and a type check, then into the same
 * loading routine that the package-private bean constructor uses.
 */
package oracle.mds.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.config.config_10_1_3_001.MetadataStoreType;
import oracle.mds.internal.config.config_10_1_3_001.PropertyType;
import oracle.mds.internal.util.MDSLogger;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;

public class MetadataStoreConfig
{
  public MetadataStoreConfig(Element element)
    throws MDSConfigurationException
  {
    if (element == null) throw new MDSConfigurationException("CONFIG_INIT_NULL_ELEM", new Object[] { MetadataStoreConfig.class.getName() });
    try
    {
      Object bean = MDSConfig.getBeanFromElement((XMLElement)element);
      if ((bean == null) || (!(bean instanceof MetadataStoreType)))
      {
        if (bean != null) throw new MDSConfigurationException("CONFIG_INVALID_DATA", new Object[] { bean.getClass().getName(), MetadataStoreConfig.class.getName() });
        throw new MDSConfigurationException("CONFIG_INVALID_ELEMENT2", new Object[] { element.getTagName(), MetadataStoreConfig.class.getName() });
      }

      loadFromBean((MetadataStoreType)bean);
    } catch (MDSRuntimeException e) {
      // Failures are logged against the source document's URI and rethrown unchanged.
      MDSLogger.log(MDSLogger.ERROR, "oracle.mds.exception.MDSResources", "CONFIG_INVALID_DOCUMENT", new Object[] { MDSConfig.getURI(element) });

      throw e;
    } catch (MDSConfigurationException e) {
      MDSLogger.log(MDSLogger.ERROR, "oracle.mds.exception.MDSResources", "CONFIG_INVALID_DOCUMENT", new Object[] { MDSConfig.getURI(element) });

      throw e;
    }
  }

  public String getClassName() {
    return this.mClassName;
  }

  public String getId()
  {
    return this.mId;
  }

  public Map getProperties()
  {
    // Returns the internal map itself, not a copy.
    return this.mProperties;
  }

  MetadataStoreConfig(MetadataStoreType metadataStoreType)
    throws MDSConfigurationException
  {
    loadFromBean(metadataStoreType);
  }
  void loadFromBean(MetadataStoreType metadataStoreType) throws MDSConfigurationException {
    List properties = metadataStoreType.getProperty();

    this.mClassName = metadataStoreType.getClassName();
    this.mId = metadataStoreType.getId();

    // A new map replaces any earlier one, so reloading does not merge properties.
    this.mProperties = new HashMap();

    for (int i = 0; i < properties.size(); ++i) {
      PropertyType property = (PropertyType)properties.get(i);

      if (property != null) {
        // Null entries are skipped, and when a name repeats, the value that appears last in the
        // list is kept.
        this.mProperties.put(property.getName(), property.getValue());
      }

    }

    // The class name is checked only after the properties are read, and both null and empty
    // strings are rejected; the message carries the bad value and the class-name tag.
    if ((this.mClassName == null) || (this.mClassName.length() == 0))
      throw new MDSConfigurationException("ERROR_INVALID_PROPERTY_VALUE", new Object[] { this.mClassName, "class-name" });
  }

  private String mId;
  private String mClassName;
  private Map mProperties;
}
