package oracle.bali.xml.metadata.el.parser;

import oracle.bali.xml.metadata.el.Function;

/**
 * Finds the functions an expression calls.
 */
public interface FunctionMapper
{
  /**
   * @return the function, or null if there is none by that name
   */
  public Function resolveFunction(String prefix, String name);
}
