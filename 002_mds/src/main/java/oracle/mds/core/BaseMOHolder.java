package oracle.mds.core;

import oracle.mds.internal.cache.LayeredCache;

/**
 * A base metadata object and whether it came from the instance's cache.
 */
class BaseMOHolder
{
  BaseMOHolder(MetadataObject baseMO, boolean fromCache)
  {
    mBaseMO = baseMO;
    mCached = fromCache;
  }

  MetadataObject getBaseMO()
  {
    return mBaseMO;
  }

  /**
   * Puts the base object into the cache unless it came from there; cacheless instances keep
   * nothing.
   */
  void ensureCached()
  {
    if (!mCached)
    {
      MOContent content = mBaseMO.getMOContent();
      LayeredCache cache = content.getMDSInstance().getCache();
      if (cache != null)
      {
        cache.put(content.getMDSContext(), content.getPipeline().getBuilderList(), mBaseMO);
      }
      mCached = true;
    }
  }

  private final MetadataObject mBaseMO;
  private boolean mCached;
}
