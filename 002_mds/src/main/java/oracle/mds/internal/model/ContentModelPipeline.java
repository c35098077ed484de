package oracle.mds.internal.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.mds.internal.core.MDSContext;

/**
 * A pipeline of ContentModelBuilders used to build a ModelDocument step by step.
 */
public class ContentModelPipeline {
  /**
   * Appends a ContentModelBuilder to the end of the execution chain.
   *
   * @param builder a content model builder
   */
  public void addContentModelBuilder(ContentModelBuilder builder) {
    mBuilderList.add(builder);
  }

  /**
   * The given list is used directly, not copied. Later addContentModelBuilder calls change the
   * caller's list.
   */
  public ContentModelPipeline(List buildersList) {
    mBuilderList = buildersList;
  }

  public ContentModelPipeline() {
    mBuilderList = new ArrayList(2);
  }

  /**
   * Return a read-only view of the builder list.
   *
   * @return builder list
   */
  public List getBuilderList() {
    return Collections.unmodifiableList(mBuilderList);
  }

  /**
   * Use this pipeline of content model builders to extend
   * this document.
   *
   * @param ctx context binding key value pairs which may be used by builders in this pipeline
   * @param builderContext context object containing additional runtime builder property values
   * @param factory model factory tree implementation needed to create document nodes
   * @param baseDocument the document handed to the first builder; may be null
   * @return final pipeline output
   */
  public ModelDocument processPipeline(MDSContext ctx, BuilderContext builderContext,
                                       ModelFactory factory, ModelDocument baseDocument) {

    ModelDocument prevDoc;
    ModelDocument resultDoc;
    // The size is read once, so builders added while the pipeline runs are not executed in this
    // pass.
    int size = mBuilderList.size();

    resultDoc = prevDoc = baseDocument;

    try {
      // The builder context is visible through ctx only while builders run. The finally block
      // clears it even when a builder throws.
      ctx.setProperty(BUILDER_CONTEXT_KEY, builderContext);

      for (int i = 0; i < size; ++i) {
        ContentModelBuilder builder = (ContentModelBuilder)mBuilderList.get(i);

        // Allow the builder to access prior builders via the builder context.
        builderContext.setCurrentBuilder(builder);
        resultDoc = builder.execute(ctx, builderContext, factory, prevDoc);

        // A null result means the builder did not replace the document, so the previous one is
        // passed on. With no builders, baseDocument is returned.
        if (resultDoc != null) {
          prevDoc = resultDoc;
        }
      }
    }
    finally {
      ctx.setProperty(BUILDER_CONTEXT_KEY, null);
      builderContext.setCurrentBuilder(null);
    }

    return prevDoc;
  }

  /**
   * A key that points to the MDSContext property allocated for referencing
   * the BuilderContext object which is active during a pipeline.
   */
  public static final Object BUILDER_CONTEXT_KEY = new Object();

  private List mBuilderList;
}
