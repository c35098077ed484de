package oracle.bali.xml.metadata;

import java.util.Collection;

/**
 * Supplies the raw metadata items of XML locations, and the functions their expressions call.
 */
public interface MetadataProvider
{
  /**
   * @param key the location, usually an XmlKey
   * @param itemKey the item, usually the QualifiedName of an element of the metadata grammar
   * @return the item, a String for an expression, or null
   */
  public Object getMetadataItem(Object key, Object itemKey);

  /**
   * @return the MetadataFunction with that name, or null
   */
  public Object getFunction(String namespace, String name);

  /**
   * @return the keys of the pseudo-elements under baseKey; never null
   */
  public Collection getPseudoXmlKeys(Object baseKey);
}
