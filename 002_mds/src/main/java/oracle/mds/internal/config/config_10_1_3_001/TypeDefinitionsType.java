package oracle.mds.internal.config.config_10_1_3_001;

import java.util.List;

/**
 * Content of the type-definitions element: url, mds, file and classpath children in document order.
 */
public interface TypeDefinitionsType
{
  /**
   * The children, each a Url, Mds, File or Classpath.
   */
  List getUrlOrMdsOrFile();

  public interface Url
  {
    String getValue();

    void setValue(String value);
  }

  public interface Mds
  {
    String getValue();

    void setValue(String value);
  }

  public interface File
  {
    String getValue();

    void setValue(String value);
  }

  public interface Classpath
  {
    String getValue();

    void setValue(String value);
  }
}
