package oracle.mds.internal.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * A non-persistent {@link Cache} over a synchronized map. Entries stay until
 * they are removed or the cache is cleared.
 */
public class SimpleCache
  implements Cache
{
  /**
   * @param initialCapacity the number of entries the map is sized for at first.
   */
  public SimpleCache(int initialCapacity)
  {
    mMap = new HashMap(initialCapacity);
  }

  public synchronized Object get(Object key)
  {
    return mMap.get(key);
  }

  public synchronized void put(Object key, Object value)
  {
    mMap.put(key, value);
  }

  public synchronized void remove(Object key)
  {
    mMap.remove(key);
  }

  public synchronized void clear()
  {
    mMap.clear();
  }

  public synchronized int size()
  {
    return mMap.size();
  }

  private Map mMap;
}
