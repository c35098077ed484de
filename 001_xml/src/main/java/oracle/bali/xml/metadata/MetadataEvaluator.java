package oracle.bali.xml.metadata;

import java.util.Collection;

import org.w3c.dom.Node;

/**
 * Computes the metadata items of XML locations.
 */
public interface MetadataEvaluator
{
  /**
   * @param key the location, usually an XmlKey
   * @param itemKey the item, usually the QualifiedName of an element of the metadata grammar
   * @param node the instance node the item is computed for, or null
   * @return the value, or null if the item is not set
   */
  public Object getMetadataItem(Object key, Object itemKey, Node node);

  /**
   * @return the keys of the pseudo-elements under baseKey; never null
   */
  public Collection getPseudoXmlKeys(Object baseKey);
}
