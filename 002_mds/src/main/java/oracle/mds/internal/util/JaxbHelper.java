package oracle.mds.internal.util;

import java.util.Iterator;

import com.sun.xml.bind.api.impl.NameConverter;

import oracle.mds.core.MDSInstance;

/**
 * The JAXB context path of an instance's bean classes.
 */
public final class JaxbHelper
{
  private JaxbHelper()
  {
  }

  /**
   * Joins with ':' the bean packages of the type-config schemas: each target namespace maps to a
   * package by the standard JAXB rule (as the bean generator names them), kept when the package
   * holds an ObjectFactory.
   */
  public static String getBeanContextPath(MDSInstance instance)
  {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null)
    {
      loader = JaxbHelper.class.getClassLoader();
    }
    StringBuffer path = new StringBuffer();
    Iterator it = instance.getTypeManager().getGrammarProvider().getGrammarMap().keySet().iterator();
    while (it.hasNext())
    {
      String ns = (String)it.next();
      String pkg = (ns == null || ns.length() == 0) ? null : NameConverter.standard.toPackageName(ns);
      if ((pkg != null) && (loader.getResource(pkg.replace('.', '/') + "/ObjectFactory.class") != null))
      {
        if (path.length() > 0)
        {
          path.append(':');
        }
        path.append(pkg);
      }
    }
    return path.toString();
  }
}
