package oracle.bali.xml.metadata.el;

/**
 * A parsed expression.
 */
public abstract class Expression
{
  /**
   * @return the value, coerced to the type the expression was parsed for
   */
  public abstract Object getValue(VariableResolver resolver) throws ELException;

  /**
   * @return true if the value depends on no variable and no function
   */
  public abstract boolean isConstant();
}
