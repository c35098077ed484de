package oracle.mds.internal.cache;

import java.util.ArrayList;
import java.util.List;

import oracle.mds.cust.CacheHint;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.ContentModelBuilder;

/**
 * Caches what a list of content model builders produces. The key is the list of the builders'
 * keys; the entry goes to the cache of the least global hint among the builders, and is stale
 * once a builder's document is newer than the entry.
 */
public class LayeredCache
{
  /**
   * Computes the value of a builder list on a miss.
   */
  public interface ValueProvider
  {
    Object getValue(List builders);
  }

  public LayeredCache(CacheProvider provider)
  {
    mProvider = provider;
  }

  public void clearCache()
  {
    mProvider.clearCache();
  }

  /**
   * Returns the cached value, or null on a miss.
   */
  public Object get(MDSContext context, List builders)
  {
    Entry entry = (Entry)getCache(context, builders).get(getKey(builders));
    if ((entry == null) || (entry.mTime < lastModified(builders)))
    {
      return null;
    }
    return entry.mValue;
  }

  /**
   * Returns the cached value, computing and caching it on a miss.
   */
  public Object get(MDSContext context, List builders, ValueProvider provider)
  {
    Object value = get(context, builders);
    if (value == null)
    {
      long time = lastModified(builders);
      value = provider.getValue(builders);
      getCache(context, builders).put(getKey(builders), new Entry(value, time));
    }
    return value;
  }

  public void put(MDSContext context, List builders, Object value)
  {
    getCache(context, builders).put(getKey(builders), new Entry(value, lastModified(builders)));
  }

  private Cache getCache(MDSContext context, List builders)
  {
    CacheHint hint = CacheHint.ALL_USERS;
    for (int i = 0; i < builders.size(); i++)
    {
      CacheHint h = ((ContentModelBuilder)builders.get(i)).getCacheHint();
      if (h.isLessGlobalThan(hint))
      {
        hint = h;
      }
    }
    return mProvider.get(context, hint);
  }

  private static List getKey(List builders)
  {
    List key = new ArrayList(builders.size());
    for (int i = 0; i < builders.size(); i++)
    {
      key.add(((ContentModelBuilder)builders.get(i)).getKey());
    }
    return key;
  }

  private static long lastModified(List builders)
  {
    long time = 0;
    for (int i = 0; i < builders.size(); i++)
    {
      ContentModelBuilder builder = (ContentModelBuilder)builders.get(i);
      // looks the builder's document up, so a document added since is seen
      builder.willMakeChanges();
      time = Math.max(time, builder.lastModified());
    }
    return time;
  }

  private static final class Entry
  {
    Entry(Object value, long time)
    {
      mValue = value;
      mTime = time;
    }

    final Object mValue;
    final long mTime;
  }

  private final CacheProvider mProvider;
}
