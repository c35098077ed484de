package oracle.mds.internal.config.config_10_1_3_001;

/**
 * A property element: a name and a value.
 */
public interface PropertyType
{
  String getName();

  void setName(String value);

  String getValue();

  void setValue(String value);
}
