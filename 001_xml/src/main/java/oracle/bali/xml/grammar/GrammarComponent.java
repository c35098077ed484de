package oracle.bali.xml.grammar;

/**
 * A named part of a grammar: the grammar itself, an element or an attribute definition.
 */
public interface GrammarComponent
{
  /**
   * @return the target namespace of this component, or null for none
   */
  public String getTargetNamespace();

  /**
   * @return the annotation of this component, or null if it has none
   */
  public Annotation getAnnotation();
}
