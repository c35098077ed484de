package oracle.mds.internal.parsefwk;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * A NodeParser that does nothing. Children go to the ignore parser unless a subclass says
 * otherwise.
 */
public class BaseNodeParser implements NodeParser
{
  /**
   * A shared parser that ignores an element and its whole subtree.
   */
  public static NodeParser getIgnoreParser()
  {
    return sIgnoreParser;
  }

  public void startElement(ParseContext context, String namespaceURI,
                           String localName, String qname,
                           Attributes attrs)
    throws SAXParseException
  {
  }

  public NodeParser startChildElement(ParseContext context, String namespaceURI,
                                      String localName, String qname,
                                      Attributes attrs)
    throws SAXParseException
  {
    return getIgnoreParser();
  }

  public void addText(ParseContext context, char[] text, int start, int length)
    throws SAXParseException
  {
  }

  public void addCompletedChild(ParseContext context, String namespaceURI,
                                String localName, String qname, Object child)
    throws SAXParseException
  {
  }

  public void endChildElement(ParseContext context, String namespaceURI,
                              String localName, String qname)
    throws SAXParseException
  {
  }

  public Object endElement(ParseContext context, String namespaceURI,
                           String localName, String qname)
    throws SAXParseException
  {
    return null;
  }

  // Its startChildElement returns itself, so the subtree below it stays with it.
  private static final NodeParser sIgnoreParser = new BaseNodeParser();
}
