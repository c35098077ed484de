package oracle.bali.xml.metadata;

import java.util.Collection;
import java.util.Collections;
import java.util.logging.Logger;

import org.w3c.dom.Node;

/**
 * A MetadataEvaluator whose layer is asked first; an item the layer does not set comes from the
 * base evaluator.
 */
public abstract class LayeredMetadataEvaluator implements MetadataEvaluator
{
  /**
   * @param base the evaluator asked for items this layer does not set; null for none
   */
  protected LayeredMetadataEvaluator(MetadataEvaluator base)
  {
    _base = base;
  }

  public Object getMetadataItem(Object key, Object itemKey, Node node)
  {
    MetadataInfo info = getLayerMetadataInfo(key, itemKey, node);
    if (info != null)
      return info.value;
    return (_base != null) ? _base.getMetadataItem(key, itemKey, node) : null;
  }

  public Collection getPseudoXmlKeys(Object baseKey)
  {
    return (_base != null) ? _base.getPseudoXmlKeys(baseKey) : Collections.EMPTY_LIST;
  }

  /**
   * @return this layer's value of the item, or null if the layer does not set it
   */
  protected abstract MetadataInfo getLayerMetadataInfo(Object key, Object itemKey, Node node);

  protected Logger getLogger()
  {
    return _LOGGER;
  }

  private final MetadataEvaluator _base;

  private static final Logger _LOGGER = Logger.getLogger("oracle.bali.xml.metadata");
}
