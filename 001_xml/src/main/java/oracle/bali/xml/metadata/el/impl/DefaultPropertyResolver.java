/*
 * Serves as the default way expressions read a.b and a[b]: a name is a key of a Map, an index of a
 * List or array, or else a public no-argument getter found by reflection. One shared instance is
 * handed out, since the class keeps no state.
 */
package oracle.bali.xml.metadata.el.impl;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.metadata.el.ELException;
import oracle.bali.xml.metadata.el.PropertyResolver;

/**
 * Resolves a property as a Map key, a List or array index, or a JavaBean getter.
 */
public class DefaultPropertyResolver implements PropertyResolver
{
  public static PropertyResolver sharedInstance()
  {
    return _sInstance;
  }

  public Object getValue(Object base, String name) throws ELException
  {
    if (base == null || name == null)
      return null;
    if (base instanceof Map)
      return ((Map)base).get(name);
    // On a List or array the name must be a whole number, so list.2 and list["2"] both read
    // element 2; an unreadable index throws.
    if (base instanceof List || base.getClass().isArray())
    {
      try
      {
        return getValue(base, Integer.parseInt(name.trim()));
      }
      catch (NumberFormatException e)
      {
        throw new ELException("Index \"" + name + "\" is not a number", e);
      }
    }
    // The first letter is upper-cased and "get" tried before "is", so "visible" finds getVisible,
    // or isVisible when there is no getter.
    String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
    Method getter = _getGetter(base.getClass(), "get" + suffix);
    if (getter == null)
      getter = _getGetter(base.getClass(), "is" + suffix);
    if (getter == null)
      throw new ELException("Property \"" + name + "\" not found on " + base.getClass().getName());
    try
    {
      return getter.invoke(base);
    }
    catch (InvocationTargetException e)
    {
      throw new ELException("Error reading property \"" + name + "\"", e.getTargetException());
    }
    catch (IllegalAccessException e)
    {
      throw new ELException("Error reading property \"" + name + "\"", e);
    }
  }

  public Object getValue(Object base, int index) throws ELException
  {
    if (base instanceof List)
    {
      List list = (List)base;
      // An index out of range, negative ones included, gives null instead of throwing.
      return (index < 0 || index >= list.size()) ? null : list.get(index);
    }
    if (base != null && base.getClass().isArray())
      return (index < 0 || index >= Array.getLength(base)) ? null : Array.get(base, index);
    return null;
  }

  private static Method _getGetter(Class type, String methodName)
  {
    try
    {
      // getMethod with no parameter types only finds public no-argument methods; a void method
      // with a getter's name is not a property.
      Method m = type.getMethod(methodName);
      if (m.getReturnType() == void.class)
        return null;
      try
      {
        // lets the getter of a public interface run on a non-public class
        m.setAccessible(true);
      }
      catch (RuntimeException e)
      {
        // a module's class: the public method stays callable as it is
      }
      return m;
    }
    catch (NoSuchMethodException e)
    {
      return null;
    }
  }

  private static final PropertyResolver _sInstance = new DefaultPropertyResolver();
}
