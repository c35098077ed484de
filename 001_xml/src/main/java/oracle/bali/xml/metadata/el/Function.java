package oracle.bali.xml.metadata.el;

/**
 * A function called from an expression as prefix:name(args). The arguments are coerced to
 * getArgumentTypes() before evaluate is called.
 */
public abstract class Function
{
  public abstract Object evaluate(VariableResolver resolver, Object[] args);

  /**
   * @return the types of the arguments, or null to pass them uncoerced
   */
  public abstract Class[] getArgumentTypes();

  public abstract Class getReturnType();

  public abstract boolean isMacro();
}
