// Stand-in for the XML value type of the vendor database's XML storage: a holder of a document's
// text that the stores over that storage bind as a statement parameter. Only that database can
// store it.
package oracle.xdb;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XMLType
{
  private XMLType(String text)
  {
    _text = text;
  }

  public static XMLType createXML(Connection conn, String text) throws SQLException
  {
    return new XMLType(text);
  }

  public static XMLType createXML(Connection conn, Document doc) throws SQLException
  {
    StringWriter out = new StringWriter();
    try
    {
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc),
                                                                  new StreamResult(out));
    }
    catch (TransformerException e)
    {
      throw new SQLException(e);
    }
    return new XMLType(out.toString());
  }

  /** The XML text. */
  public String toString()
  {
    return _text;
  }

  /** Frees the value; the database holds it in temporary storage, a stand-in holds only text. */
  public void close() throws SQLException
  {
  }

  private final String _text;
}
