package oracle.mds.internal.model;

/**
 * A customization layer followed by the translation of that layer.
 */
public class CustTransContentBuilder
        extends CompositeContentBuilder {
  public CustTransContentBuilder(CustDocBuilder custBuilder, TranslationDocBuilder transBuilder) {
    super(custBuilder, transBuilder);
  }
}
