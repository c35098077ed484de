package oracle.mds.internal.parsefwk;

import org.xml.sax.Locator;

/**
 * The state shared by the NodeParsers of one parse.
 */
public interface ParseContext
{
  public NodeParser getParser(Class jsclass, String propname,
                              String namespaceuri);

  public ParserExtension getExtension(String name);

  public ParserManager getParserManager();

  public ExpressionContext getExpressionContext();

  public String getNamespaceURI(String prefix);

  public Locator getLocator();

  public XMLProvider getXMLProvider();

  public Object getProperty(Object key);

  /**
   * A null value removes the property.
   */
  public void setProperty(Object key, Object value);
}
