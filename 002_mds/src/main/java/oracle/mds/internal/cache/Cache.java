package oracle.mds.internal.cache;

/**
 * A map of cached values. Implementations are safe for use by several threads.
 */
public interface Cache
{
  /**
   * @return the value cached under the key, or null.
   */
  Object get(Object key);

  void put(Object key, Object value);

  void remove(Object key);

  void clear();

  int size();
}
