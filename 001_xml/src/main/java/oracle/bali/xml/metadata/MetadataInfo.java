package oracle.bali.xml.metadata;

/**
 * A metadata value.
 */
public class MetadataInfo
{
  /**
   * @param cacheType 1 if the value is constant, 0 if not; nothing caches values yet
   */
  public MetadataInfo(Object value, int cacheType)
  {
    this.value = value;
  }

  public Object value;
}
