package oracle.mds.internal.cache;

import oracle.mds.cust.CacheHint;
import oracle.mds.internal.core.MDSContext;

/**
 * Hands out the cache of a scope (all users, one user, one request).
 */
public interface CacheProvider
{
  Cache get(MDSContext context, CacheHint hint);

  void clearCache();
}
