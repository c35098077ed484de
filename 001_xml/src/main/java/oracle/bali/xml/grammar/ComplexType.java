package oracle.bali.xml.grammar;

/**
 * A complex type: the type of an element that may have attributes or child elements.
 */
public interface ComplexType
  extends Type
{
  /**
   * @return the attribute wildcard, or null if no wildcard attributes are allowed
   */
  public Wildcard getAttributeWildcard();

  /**
   * @return the content model of the child elements, or null if there is none
   */
  public ContentGroup getContentGroup();

  /**
   * @return the type this type derives from, or null
   */
  public Type getBaseType();
}
