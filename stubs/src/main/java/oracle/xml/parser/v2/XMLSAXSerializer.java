// Stand-in for the vendor XML parser's SAX serializer: SAX events (content and lexical) written as
// XML text to a stream, through the JDK's identity TransformerHandler.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

public class XMLSAXSerializer implements ContentHandler, LexicalHandler
{
  public static final String ENCODING = "oracle.xml.parser.v2.XMLSAXSerializer.encoding";

  private final OutputStream _out;
  private final TransformerHandler _handler;

  public XMLSAXSerializer(OutputStream out)
  {
    _out = out;
    try
    {
      _handler = ((SAXTransformerFactory)TransformerFactory.newInstance()).newTransformerHandler();
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
    _handler.setResult(new StreamResult(out));
  }

  /** Only the encoding property is known; others are ignored. */
  public void setProperty(String name, Object value)
  {
    if (ENCODING.equals(name))
      _handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, String.valueOf(value));
  }

  public void flush()
    throws IOException
  {
    _out.flush();
  }

  public void setDocumentLocator(Locator locator)
  {
    _handler.setDocumentLocator(locator);
  }

  public void startDocument()
    throws SAXException
  {
    _handler.startDocument();
  }

  public void endDocument()
    throws SAXException
  {
    _handler.endDocument();
  }

  public void startPrefixMapping(String prefix, String uri)
    throws SAXException
  {
    _handler.startPrefixMapping(prefix, uri);
  }

  public void endPrefixMapping(String prefix)
    throws SAXException
  {
    _handler.endPrefixMapping(prefix);
  }

  public void startElement(String uri, String localName, String qName, Attributes atts)
    throws SAXException
  {
    _handler.startElement(uri, localName, qName, atts);
  }

  public void endElement(String uri, String localName, String qName)
    throws SAXException
  {
    _handler.endElement(uri, localName, qName);
  }

  public void characters(char[] ch, int start, int length)
    throws SAXException
  {
    _handler.characters(ch, start, length);
  }

  public void ignorableWhitespace(char[] ch, int start, int length)
    throws SAXException
  {
    _handler.ignorableWhitespace(ch, start, length);
  }

  public void processingInstruction(String target, String data)
    throws SAXException
  {
    _handler.processingInstruction(target, data);
  }

  public void skippedEntity(String name)
    throws SAXException
  {
    _handler.skippedEntity(name);
  }

  public void startDTD(String name, String publicId, String systemId)
    throws SAXException
  {
    _handler.startDTD(name, publicId, systemId);
  }

  public void endDTD()
    throws SAXException
  {
    _handler.endDTD();
  }

  public void startEntity(String name)
    throws SAXException
  {
    _handler.startEntity(name);
  }

  public void endEntity(String name)
    throws SAXException
  {
    _handler.endEntity(name);
  }

  public void startCDATA()
    throws SAXException
  {
    _handler.startCDATA();
  }

  public void endCDATA()
    throws SAXException
  {
    _handler.endCDATA();
  }

  public void comment(char[] ch, int start, int length)
    throws SAXException
  {
    _handler.comment(ch, start, length);
  }
}
