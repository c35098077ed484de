package oracle.bali.xml.metadata.el;

/**
 * A PropertyResolver that hands every call on to another one.
 */
public abstract class PropertyResolverProxy implements PropertyResolver
{
  protected abstract PropertyResolver getPropertyResolver();

  public Object getValue(Object base, String name) throws ELException
  {
    return getPropertyResolver().getValue(base, name);
  }

  public Object getValue(Object base, int index) throws ELException
  {
    return getPropertyResolver().getValue(base, index);
  }
}
