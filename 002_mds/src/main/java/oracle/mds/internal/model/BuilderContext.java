package oracle.mds.internal.model;

import java.util.Locale;

/**
 * Runtime state of one run of a ContentModelPipeline.
 */
public class BuilderContext {
  /**
   * @param supportsElementModel true when the document is built from SAX events into the nodes of
   * the model factory, false when the base document is parsed to a DOM
   */
  public BuilderContext(boolean supportsElementModel) {
    mUseSAX = supportsElementModel;
  }

  public boolean useSAX() {
    return mUseSAX;
  }

  public void setCurrentBuilder(ContentModelBuilder builder) {
    mCurrentBuilder = builder;
  }

  /**
   * The language of the document being built, from its root's xml:lang; null until one is seen.
   */
  public Locale getCurrentLocale() {
    return mCurrentLocale;
  }

  public void setCurrentLocale(Locale locale) {
    mCurrentLocale = locale;
  }

  private final boolean mUseSAX;
  private ContentModelBuilder mCurrentBuilder;
  private Locale mCurrentLocale;
}
