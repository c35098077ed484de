package oracle.mds.internal.parsefwk;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Receives the SAX events of one element from the TreeBuilder. A parser returned by
 * startChildElement handles the child element; when it is this parser itself, the child's start
 * and end are not reported to it, only its text and endChildElement.
 */
public interface NodeParser
{
  public void startElement(ParseContext context, String namespaceURI,
                           String localName, String qname,
                           Attributes attrs)
    throws SAXParseException;

  public NodeParser startChildElement(ParseContext context, String namespaceURI,
                                      String localName, String qname,
                                      Attributes attrs)
    throws SAXParseException;

  public void addText(ParseContext context, char[] text, int start, int length)
    throws SAXParseException;

  public void addCompletedChild(ParseContext context, String namespaceURI,
                                String localName, String qname, Object child)
    throws SAXParseException;

  public void endChildElement(ParseContext context, String namespaceURI,
                              String localName, String qname)
    throws SAXParseException;

  /**
   * Returns the object built for the element, or null for none.
   */
  public Object endElement(ParseContext context, String namespaceURI,
                           String localName, String qname)
    throws SAXParseException;
}
