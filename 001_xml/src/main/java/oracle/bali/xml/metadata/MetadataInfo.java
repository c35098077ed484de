package oracle.bali.xml.metadata;

/**
 * A metadata value, and whether it may be cached.
 */
public class MetadataInfo
{
  /**
   * @param cacheType 1 if the value is constant and may be cached, 0 if not
   */
  public MetadataInfo(Object value, int cacheType)
  {
    this.value = value;
    _cacheType = cacheType;
  }

  public int getCacheType()
  {
    return _cacheType;
  }

  public Object value;

  private final int _cacheType;
}
