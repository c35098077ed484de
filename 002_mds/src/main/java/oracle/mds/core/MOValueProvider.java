package oracle.mds.core;

import java.util.ArrayList;
import java.util.List;

import oracle.mds.internal.cache.LayeredCache;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.ContentModelPipeline;

/**
 * Builds a customized metadata object on a cache miss: the layers after the base builder run
 * over the content of the base object.
 */
class MOValueProvider implements LayeredCache.ValueProvider
{
  MOValueProvider(MDSContext context, MetadataObject baseMO)
  {
    mContext = context;
    mBaseMO = baseMO;
  }

  public Object getValue(List builders)
  {
    // no layer over the base: the value cached under the base's key is the base object itself
    if (builders.size() == 1)
    {
      return mBaseMO;
    }
    ContentModelPipeline layers =
      new ContentModelPipeline(new ArrayList(builders.subList(1, builders.size())));
    return new MetadataObject(new ChainedMOContent(mContext, layers, mBaseMO.getMOContent()));
  }

  private final MDSContext mContext;
  private final MetadataObject mBaseMO;
}
