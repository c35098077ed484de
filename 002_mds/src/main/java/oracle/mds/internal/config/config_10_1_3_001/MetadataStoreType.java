package oracle.mds.internal.config.config_10_1_3_001;

import java.util.List;

/**
 * Content of a metadata-store element: the store class, its id and its properties.
 */
public interface MetadataStoreType
{
  String getClassName();

  void setClassName(String value);

  String getId();

  void setId(String value);

  /**
   * The property children, each a PropertyType.
   */
  List getProperty();
}
