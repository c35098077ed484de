package oracle.mds.internal.config.config_10_1_3_001;

import java.util.List;

/**
 * A match element: a document path pattern, an optional root element type and its customization classes.
 */
public interface MatchType
{
  String getPath();

  void setPath(String value);

  String getTypeNamespace();

  void setTypeNamespace(String value);

  String getTypeLocalName();

  void setTypeLocalName(String value);

  /**
   * The customization-class children, each a CustomizationClassType.
   */
  List getCustomizationClass();

  public interface CustomizationClassType
  {
    String getName();

    void setName(String value);
  }
}
