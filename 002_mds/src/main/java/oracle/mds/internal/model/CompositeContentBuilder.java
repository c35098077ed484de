package oracle.mds.internal.model;

import java.util.Arrays;

import oracle.mds.cust.CacheHint;
import oracle.mds.internal.core.MDSContext;

/**
 * Runs two builders as one pipeline step: the primary, then the secondary on its result.
 */
public abstract class CompositeContentBuilder
        implements ContentModelBuilder {
  public CompositeContentBuilder(ContentModelBuilder primary, ContentModelBuilder secondary) {
    mPrimary = primary;
    mSecondary = secondary;
  }

  public ModelDocument execute(MDSContext context, BuilderContext builderContext,
                               ModelFactory factory, ModelDocument sourceDocument) {
    ModelDocument doc = mPrimary.execute(context, builderContext, factory, sourceDocument);
    if (doc == null) {
      doc = sourceDocument;
    }
    ModelDocument result = mSecondary.execute(context, builderContext, factory, doc);

    return (result == null) ? doc : result;
  }

  /**
   * The later of the two builders' times.
   */
  public long lastModified() {
    return Math.max(mPrimary.lastModified(), mSecondary.lastModified());
  }

  /**
   * The keys of both builders, as a list.
   */
  public Object getKey() {
    return Arrays.asList(new Object[] {mPrimary.getKey(), mSecondary.getKey()});
  }

  /**
   * The less global of the two builders' hints.
   */
  public CacheHint getCacheHint() {
    CacheHint h1 = mPrimary.getCacheHint();
    CacheHint h2 = mSecondary.getCacheHint();
    return h2.isLessGlobalThan(h1) ? h2 : h1;
  }

  public boolean willMakeChanges() {
    return mPrimary.willMakeChanges() || mSecondary.willMakeChanges();
  }

  public ContentModelBuilder getPrimaryBuilder() {
    return mPrimary;
  }

  public ContentModelBuilder getSecondaryBuilder() {
    return mSecondary;
  }

  private final ContentModelBuilder mPrimary;
  private final ContentModelBuilder mSecondary;
}
