package oracle.mds.internal.cust;

import oracle.mds.core.DocumentName;
import oracle.mds.cust.CacheHint;

/**
 * One layer of a customization class for one metadata object: the name of its customization
 * document and how widely what it builds may be cached.
 */
public class CustomizationLayer
{
  public CustomizationLayer(DocumentName ref, CacheHint cacheHint)
  {
    mRef = ref;
    mCacheHint = cacheHint;
  }

  public DocumentName getRef()
  {
    return mRef;
  }

  public CacheHint getCacheHint()
  {
    return mCacheHint;
  }

  private final DocumentName mRef;
  private final CacheHint mCacheHint;
}
