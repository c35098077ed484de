/*
 * Parses XML sources into DOM documents and serializes DOM documents to stream results.
 */
package oracle.mds.internal.util;

import java.io.IOException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static DOM parse and write routines.
 */
public final class DOMUtil
{
  private DOMUtil()
  {
  }

  /**
   * Parses the source into a namespace aware DOM document.
   */
  public static Document parse(InputSource source)
    throws SAXException, IOException
  {
    DOMParser parser = new DOMParser();
    parser.parse(source);
    // The parsed document is read from the parser after parse returns. Parse errors propagate as
    // SAXException or IOException.
    return parser.getDocument();
  }

  /**
   * Writes the document as XML, encoded in UTF-8.
   */
  public static void writeDocToStream(Document doc, StreamResult result)
    throws IOException
  {
    try
    {
      // Each call creates a new identity transformer, which copies the DOM to the result without
      // changes.
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      t.transform(new DOMSource(doc), result);
    }
    catch (TransformerException te)
    {
      // TransformerException is wrapped as the cause of an IOException, so callers handle a single
      // exception type.
      throw new IOException(te);
    }
  }
}
