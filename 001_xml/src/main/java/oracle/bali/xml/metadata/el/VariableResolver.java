package oracle.bali.xml.metadata.el;

/**
 * Supplies the values of the top-level names of an expression.
 */
public interface VariableResolver
{
  /**
   * @return the value of the variable, or null if it is unknown
   */
  public Object resolveVariable(String name);
}
