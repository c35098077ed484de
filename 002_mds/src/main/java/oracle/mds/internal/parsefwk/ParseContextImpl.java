package oracle.mds.internal.parsefwk;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Locator;

/**
 * A concrete implementation of ParseContext.  This is a lightweight
 * implementation that only keeps a set of properties.
 */
public class ParseContextImpl implements ParseContext
{
  public ParseContextImpl()
  {
  }
  
  /**
   * Get the NodeParser for the given class.
   */
  public NodeParser getParser(Class jsclass, String propname, 
    String namespaceuri)
  {
    // Apart from properties, every lookup in this class returns null, so callers must handle a
    // missing parser, extension, manager, locator or provider.
    return null;
  }

  /**
   * Get a named extension.
   */
  public ParserExtension getExtension(String name)
  {
    return null;
  }

  /**
   * Get the parsermanager.
   */
  public ParserManager getParserManager()
  {
    return null;
  }

  /**
   * Get an ExpressionContext.
   */
  public ExpressionContext getExpressionContext()
  {
    return null;
  }

  /**
   * Lookup the namespace uri for a given prefix.
   */
  public String getNamespaceURI(String prefix)
  {
    return null;
  }

  /**
   * Get locator information for the current context.
   */
  public Locator getLocator()
  {
    return null;
  }

  /**
   * Get the XMLProvider used during the parse.
   */
  public XMLProvider getXMLProvider()
  {
    return null;
  }

  /**
   * Get a property.
   */
  public Object getProperty(Object key)
  {
    return _properties.get(key);
  }

  /**
   * Set a property.  A null value removes the property.
   */
  public void setProperty(Object key, Object value)
  {
    // A null value removes the key, so getProperty returning null always means the property is
    // unset.
    if (value != null)
    {
      _properties.put(key, value);
    }
    else
    {
      _properties.remove(key);
    }
  }

  /**
   * This is an unsynchronized HashMap, and it accepts a null key.
   */
  private Map _properties = new HashMap();
}
