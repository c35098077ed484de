package oracle.mds.internal.parsefwk;

import java.io.IOException;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.SAXParser;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.ParserAdapter;

/**
 * A concrete implementation of XMLProvider for the Oracle XML Parser
 *
 */
public class OracleXMLProvider implements XMLProvider
{
  /**
   * Get an XMLReader.
   */
  public XMLReader getXMLReader()
  {
    // ParserAdapter exposes the SAX1 parser through the SAX2 XMLReader interface.
    return new ParserAdapter(new SAXParser());
  }
  
  /**
   * Parse the given source and return a DOM node.
   */
  public Document parseDocument(InputSource inputsrc) 
    throws SAXException, IOException
  {
    // A fresh parser is created for each call, so calls share no parser state.
    DOMParser parser = new DOMParser();
    parser.parse(inputsrc);
    return parser.getDocument();
  }
}
