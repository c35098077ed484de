package oracle.mds.internal.cache;

import oracle.mds.core.UserStateHandler;
import oracle.mds.cust.CacheHint;
import oracle.mds.internal.core.MDSContext;

/**
 * High level cache provider managing non-persistent {@link SimpleCache}s.
 */
public class SimpleCacheProvider
  implements CacheProvider
{
  /*-private-members------------------------------------------------------*/

  /** global scope cache. */
  private Cache mAllUsersCache =
    new SimpleCache(100);

  /** instance counter. */
  private static int sInstanceId = -1;

  /** instance identifier of this provider. */
  private int mInstanceId;

  /*-public-members-------------------------------------------------------*/

  /**
   * Constructs a new SimpleCacheProvider instance.
   */
  public SimpleCacheProvider()
  {
    // The increment and the read of the static counter happen under one lock, so providers built
    // at the same time get distinct instance ids. The first provider gets 0, since the counter
    // starts at -1.
    synchronized (getClass())
    {
      sInstanceId++;
      mInstanceId = sInstanceId;
    }
  }

  /**
   * Retrieves the cache managed by this provider requested by the hint.
   *
   * @param aContext the mds context.
   * @param aHint the hint (scope).
   * @return a cache.
   */
  public Cache get(MDSContext aContext, CacheHint aHint)
  {
    // Hints are compared by identity. Any hint not listed below, including null, ends in an
    // IllegalArgumentException.
    if (aHint == CacheHint.ALL_USERS)
    {
      return mAllUsersCache;
    }
    else if (aHint == CacheHint.MULTI_USER)
    {
      // this provider does not differentiate CacheHint.MULTI_USER:
      // both multi-user and all-users return the mAllUsersCache
      return mAllUsersCache;
    }
    else if (aHint == CacheHint.USER)
    {
      return getUserCache(aContext);
    }
    else if (aHint == CacheHint.REQUEST)
    {
      return getRequestCache(aContext);
    }
    else
    {
      throw new IllegalArgumentException("scope=" + aHint);
    }
  }

  /**
   * Clears all caches with {@link CacheHint#ALL_USERS} hint.
   */
  public void clearCache()
  {
    // other user caches are expected to expire (they are associated with a user
    // state handler)
    mAllUsersCache.clear();
  }

  /*-private-methods------------------------------------------------------*/

  /**
   * Retrieves the {@link CacheHint#REQUEST} cache.
   *
   * @param aContext the mds context.
   * @return the cache.
   */
  private Cache getRequestCache(MDSContext aContext)
  {
    // The provider itself is the property key, so each provider instance keeps its own request
    // cache in a given context. It is created lazily with a capacity of 10.
    Cache cache = (Cache)aContext.getProperty(this);
    if (cache == null)
    {
      cache = new SimpleCache(10);
      aContext.setProperty(this, cache);
    }
    return cache;
  }

  /**
   * Retrieves the cache with {@link CacheHint#USER} hint. If no user state
   * handler exists in the context, a hint {@link CacheHint#REQUEST} will be
   * requested.
   *
   * @param aContext the mds context.
   * @return the cache.
   * @see #getRequestCache(MDSContext)
   */
  private Cache getUserCache(MDSContext aContext)
  {
    UserStateHandler perUserState = aContext.getUserStateHandler();

    if (perUserState == null)
    {
      return getRequestCache(aContext);
    }

    Cache cache = null;

    // Locking on the user state handler makes lookup-then-create atomic, so concurrent requests of
    // one user share a single cache.
    synchronized (perUserState)
    {
      // ok, we've a per user state handler: expect and get the default cache
      // from it!
      String uid = getUniqueId();
      cache = (Cache)perUserState.getAttribute(uid);
      if (cache == null)
      {
        cache = new SimpleCache(10);
        // The per user cache lifecycle is mapped to the per user state
        // handler lifecycle: if the user state expires, the cache will
        // expire, too.
        perUserState.setAttribute(uid, cache);
      }
    }
    return cache;
  }

  /**
   * Creates a unique id based on this classname and an instance identifier.
   *
   * @return unique id.
   */
  private String getUniqueId()
  {
    // This is the class name followed by the instance id, for example
    // "oracle.mds.internal.cache.SimpleCacheProvider0" for the first instance. The id keeps
    // providers that share one user state handler apart.
    return new StringBuffer().append(getClass().getName())
                             .append(mInstanceId)
                             .toString();
  }
}
