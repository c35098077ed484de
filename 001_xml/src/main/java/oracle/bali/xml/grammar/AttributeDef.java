package oracle.bali.xml.grammar;

/**
 * The definition of an attribute, global or local.
 */
public interface AttributeDef
  extends GrammarComponent
{
  public String getName();

  public QualifiedName getQualifiedName();

  public SimpleType getType();

  public boolean isRequired();

  /**
   * @return the default or fixed value of this attribute, or null
   */
  public String getDefaultValue();
}
