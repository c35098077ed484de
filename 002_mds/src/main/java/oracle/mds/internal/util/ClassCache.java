/*
 * Caches Class objects in a shared map keyed by class name. Lookup and loading both happen under a
 * lock on that map.
 */
package oracle.mds.internal.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Classes loaded by name, remembered.
 */
public final class ClassCache
{
  private ClassCache()
  {
  }

  public static Class getClass(String className)
    throws ClassNotFoundException
  {
    synchronized (sClasses)
    {
      Class c = (Class) sClasses.get(className);
      if (c == null)
      {
        // If loading fails, ClassNotFoundException propagates and nothing is cached, so a later
        // call tries again.
        c = Class.forName(className);
        sClasses.put(className, c);
      }
      return c;
    }
  }

  private static final Map sClasses = new HashMap();
}
