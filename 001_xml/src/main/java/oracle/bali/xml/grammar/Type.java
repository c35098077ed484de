package oracle.bali.xml.grammar;

/**
 * A simple or complex type.
 */
public interface Type
{
  /**
   * @return the name of this type, or null for an anonymous type
   */
  public String getName();

  public String getTargetNamespace();

  /**
   * Simple types: 0 atomic, 1 list, 2 union, 10 other.
   * Complex types: 3 empty, 4 mixed, 5 simple content, 6 element only.
   */
  public int getVariety();
}
