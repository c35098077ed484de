package oracle.mds.internal.parsefwk;

import java.lang.reflect.InvocationTargetException;

/**
 * Function is a pseudo-unified abstraction over Java java.lang.reflect.Method
 * and java.lang.reflect.Constructor.
 */
public abstract class Function
{
  /**
   * Depending on the implementation, this calls either a method or a constructor with the given
   * arguments.
   */
  public abstract Object invoke(Object targ, Object[] args)
    throws InvocationTargetException, IllegalArgumentException, 
      IllegalAccessException;

  public abstract Class[] getParameterTypes();
  public abstract Class getReturnType();

  /**
   * The package-private constructor limits subclasses to this package.
   */
  Function()
  {
  }
}
