// Stand-in for the vendor XML Schema processor's builder, over the Xerces schema loader. Schemas
// built by one builder share their grammars: a namespace built before is reused by later imports.
package oracle.xml.parser.schema;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.impl.xs.XMLSchemaLoader;
import org.apache.xerces.impl.xs.XSModelImpl;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xni.parser.XMLParseException;

public class XSDBuilder
{
  public XSDBuilder()
  {
    _loader.setProperty("http://apache.org/xml/properties/internal/grammar-pool", _pool);
    _loader.setErrorHandler(new ErrorThrower());
  }

  /**
   * Builds the schema at url with the schemas it includes and imports.
   * @throws XMLParseException for an error in a schema document
   */
  public XMLSchema build(URL url)
    throws IOException
  {
    return build(null, url);
  }

  /**
   * Builds the schema read from in, or from url when in is null; url is its location, against
   * which includes and imports are resolved.
   */
  public synchronized XMLSchema build(InputStream in, URL url)
    throws IOException
  {
    SchemaGrammar grammar = (SchemaGrammar)_loader.loadGrammar(
      new XMLInputSource(null, url.toExternalForm(), null, in, null));
    return new XMLSchema(new XSModelImpl(new SchemaGrammar[] { grammar }));
  }

  private static class ErrorThrower
    implements XMLErrorHandler
  {
    public void warning(String domain, String key, XMLParseException e)
    {
    }

    public void error(String domain, String key, XMLParseException e)
    {
      throw e;
    }

    public void fatalError(String domain, String key, XMLParseException e)
    {
      throw e;
    }
  }

  private final XMLGrammarPoolImpl _pool = new XMLGrammarPoolImpl();
  private final XMLSchemaLoader _loader = new XMLSchemaLoader();
}
