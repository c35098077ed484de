/*
 * Keeps metadata functions by qualified name and hands them out as MetadataFunction objects. The
 * registering methods store only a declaration array, and getFunction turns a declaration into a
 * function on first use: it loads the class, then either creates an instance of it or wraps a
 * public static method found from the signature text in a MethodFunction, and puts the result back
 * in the same map. Every public method is synchronized on the registry, so registering, removing
 * and that lazy replacement never interleave on the shared map.
 */
package oracle.bali.xml.metadata;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.QualifiedName;

/**
 * The metadata functions declared by name. A function is either a public static method, given
 * by its class and its name and signature such as "format(java.lang.String,int)", or an instance
 * of a class that implements MetadataFunction. Classes are loaded when a function is first asked
 * for.
 */
public class MetadataFunctionRegistry
{
  /**
   * Stores a three-element declaration of class name, signature text and macro flag; it replaces
   * any earlier entry under the same name, even one already loaded. Nothing is loaded here, so a
   * bad class or signature only shows up later in getFunction.
   */
  public synchronized void registerMethod(String namespace,
                                          String name,
                                          String className,
                                          String nameAndSig,
                                          boolean isMacro)
  {
    _functions.put(QualifiedName.getQualifiedName(namespace, name),
                   new Object[] { className, nameAndSig, Boolean.valueOf(isMacro) });
  }

  /**
   * A one-element declaration marks an instance function; getFunction tells the two kinds apart by
   * the array's length.
   */
  public synchronized void registerInstanceFunction(String namespace,
                                                    String name,
                                                    String className)
  {
    _functions.put(QualifiedName.getQualifiedName(namespace, name), new Object[] { className });
  }

  public synchronized void unregisterFunction(String namespace, String name)
  {
    _functions.remove(QualifiedName.getQualifiedName(namespace, name));
  }

  /**
   * @return the function, or null if none is registered under the name or its class can't be
   * loaded
   */
  public synchronized MetadataFunction getFunction(String namespace, String name)
  {
    QualifiedName qName = QualifiedName.getQualifiedName(namespace, name);
    Object function = _functions.get(qName);
    // An Object[] entry has not been loaded yet; after a successful load the map holds the
    // function itself, so later calls skip this block. A failed load leaves the declaration in
    // place, so the next call tries again.
    if (function instanceof Object[])
    {
      Object[] decl = (Object[])function;
      try
      {
        Class c = Class.forName((String)decl[0], true, _getClassLoader());
        // An instance function needs a no-argument constructor that newInstance can call; a method
        // function needs the signature in the declaration's second slot and the macro flag in its
        // third.
        function = (decl.length == 1) ? c.getDeclaredConstructor().newInstance() :
                   new MethodFunction(_getMethod(c, (String)decl[1]),
                                      ((Boolean)decl[2]).booleanValue());
        _functions.put(qName, function);
      }
      catch (Exception e)
      {
        // Any failure while loading, including a missing class, a bad signature or a non-static
        // method, is logged and reported to the caller as null.
        Logger.getLogger("oracle.bali.xml.metadata").log(Level.SEVERE,
          "Can't load metadata function " + qName.getQualifiedName(), e);
        return null;
      }
    }
    return (MetadataFunction)function;
  }

  /**
   * Splits the text at the first '(' and last ')', for example "format(java.lang.String,int)"
   * gives the name "format" and the types String and int. Commas and spaces both separate types,
   * and "()" gives zero types, so a no-argument method.
   */
  private static Method _getMethod(Class c, String nameAndSig)
    throws Exception
  {
    int open = nameAndSig.indexOf('(');
    int close = nameAndSig.lastIndexOf(')');
    if (open < 0 || close < open)
      throw new IllegalArgumentException("Bad method signature " + nameAndSig);
    StringTokenizer st = new StringTokenizer(nameAndSig.substring(open + 1, close), ", ");
    Class[] types = new Class[st.countTokens()];
    for (int i = 0; i < types.length; i++)
    {
      String typeName = st.nextToken();
      // Primitive names are looked up first because Class.forName does not load "int" or
      // "boolean"; all other names are loaded without initializing their classes.
      types[i] = (Class)_PRIMITIVES.get(typeName);
      if (types[i] == null)
        types[i] = Class.forName(typeName, false, _getClassLoader());
    }
    // getMethod finds public methods only, inherited ones included, so a non-public method fails
    // here with NoSuchMethodException.
    Method m = c.getMethod(nameAndSig.substring(0, open).trim(), types);
    if (!Modifier.isStatic(m.getModifiers()))
      throw new IllegalArgumentException(nameAndSig + " is not static");
    return m;
  }

  private static ClassLoader _getClassLoader()
  {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    return (loader != null) ? loader : MetadataFunctionRegistry.class.getClassLoader();
  }

  private static final class MethodFunction implements MetadataFunction
  {
    MethodFunction(Method method, boolean isMacro)
    {
      _method = method;
      _isMacro = isMacro;
    }

    public Object evaluate(Map variables, Object[] args)
      throws MetadataException
    {
      try
      {
        // The method is static, so there is no receiver, and only the arguments are passed to it.
        return _method.invoke(null, args);
      }
      catch (InvocationTargetException e)
      {
        // The exception thrown inside the method is reported itself, not the reflection wrapper.
        Throwable t = e.getTargetException();
        throw new MetadataException(_method.getName() + " failed: " + t, t);
      }
      catch (Exception e)
      {
        // Reflection errors such as arguments whose number or types don't fit the method end up
        // here.
        throw new MetadataException(_method.getName() + " failed: " + e, e);
      }
    }

    public Class[] getArgumentTypes()
    {
      return _method.getParameterTypes();
    }

    public Class getReturnType()
    {
      return _method.getReturnType();
    }

    public boolean isMacro()
    {
      return _isMacro;
    }

    private final Method _method;
    private final boolean _isMacro;
  }

  private final Map _functions = new HashMap();

  /**
   * Maps the name of each of the eight primitive types, such as "int", to its Class.
   */
  private static final Map _PRIMITIVES = new HashMap();
  static
  {
    Class[] primitives = { boolean.class, char.class, byte.class, short.class, int.class,
                           long.class, float.class, double.class };
    for (int i = 0; i < primitives.length; i++)
      _PRIMITIVES.put(primitives[i].getName(), primitives[i]);
  }
}
