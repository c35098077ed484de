package oracle.bali.xml.metadata;

import java.util.Map;

/**
 * A function that metadata expressions call.
 */
public interface MetadataFunction
{
  /**
   * @param variables read-only view of the variables of the calling expression
   * @param args the arguments, coerced to getArgumentTypes()
   */
  public Object evaluate(Map variables, Object[] args)
    throws MetadataException;

  public Class[] getArgumentTypes();

  public Class getReturnType();

  public boolean isMacro();
}
