package oracle.bali.xml.grammar;

import java.util.List;

/**
 * The annotation of a grammar component.
 */
public interface Annotation
{
  /**
   * @return the xs:appinfo DOM Elements of this annotation; never null
   */
  public List getAppInfo();
}
