package oracle.bali.xml.metadata.el;

/**
 * Resolves the "a.b" and "a[b]" operators of an expression.
 */
public interface PropertyResolver
{
  /**
   * @return the property of base named name, or null
   */
  public Object getValue(Object base, String name) throws ELException;

  /**
   * @return the element of the List or array base at index, or null if out of range
   */
  public Object getValue(Object base, int index) throws ELException;
}
