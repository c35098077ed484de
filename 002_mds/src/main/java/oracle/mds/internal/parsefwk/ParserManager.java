package oracle.mds.internal.parsefwk;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the ParserFactory registered for each root class and namespace.
 */
public class ParserManager
{
  public ParserManager()
  {
  }

  public void registerFactory(Class rootClass, String namespaceURI,
                              ParserFactory factory)
  {
    synchronized (_factories)
    {
      _factories.put(_getKey(rootClass, namespaceURI), factory);
    }
  }

  public ParserFactory getFactory(Class rootClass, String namespaceURI)
  {
    synchronized (_factories)
    {
      return (ParserFactory)_factories.get(_getKey(rootClass, namespaceURI));
    }
  }

  /**
   * Returns the parser for a root element, or null when no factory is registered.
   */
  public NodeParser getParser(ParseContext context, Class rootClass,
                              String namespaceURI, String localName)
  {
    ParserFactory factory = getFactory(rootClass, namespaceURI);
    return (factory == null) ? null :
      factory.getParser(context, namespaceURI, localName);
  }

  private static Object _getKey(Class rootClass, String namespaceURI)
  {
    return rootClass.getName() + "|" + (namespaceURI == null ? "" : namespaceURI);
  }

  private final Map _factories = new HashMap();
}
