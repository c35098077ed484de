package oracle.mds.internal.model;

import oracle.mds.cust.CacheHint;
import oracle.mds.internal.core.MDSContext;

/**
 * One step of a ContentModelPipeline.
 */
public interface ContentModelBuilder {
  /**
   * Builds or decorates a document. A null result means the source document is passed on
   * unchanged.
   *
   * @param context the context object holding a set of MDS properties
   * @param builderContext runtime builder property values
   * @param factory the ModelFactory used to create document nodes
   * @param sourceDocument the document built by the prior builders, or null
   */
  public ModelDocument execute(MDSContext context, BuilderContext builderContext,
                               ModelFactory factory, ModelDocument sourceDocument);

  /**
   * The last modified time of the source this builder reads, or 0.
   */
  public long lastModified();

  /**
   * Identifies the source of this builder; a list of the keys of a pipeline's builders keys its
   * cached result.
   */
  public Object getKey();

  /**
   * The widest scope to which the result of this builder may be cached.
   */
  public CacheHint getCacheHint();

  /**
   * Whether execute would change the document it is given.
   */
  public boolean willMakeChanges();
}
