// Stand-in for the vendor XML parser's DOM parser: a namespace-aware Xerces DOM parser that builds
// an XMLDocument, and validates it against an XMLSchema when asked to.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;

import oracle.xml.parser.schema.XMLSchema;

import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xs.XSNamespaceItemList;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses XML into an XMLDocument with a namespace-aware Xerces DOM parser. A parse validates only
 * when a nonzero mode and a schema are both set, and then loads the schema's grammars into a fresh
 * pool. With a nonzero mode, errors throw; otherwise they are printed to any error stream set.
 * Fatal errors always throw. Whitespace-only text is stripped afterwards when preservation is off.
 */
public class DOMParser
{
  private final org.apache.xerces.parsers.DOMParser _parser;
  private boolean _preserveWhitespace = true;
  private PrintStream _errorStream;
  private int _validationMode;
  private XMLSchema _schema;

  public DOMParser()
  {
    _parser = new org.apache.xerces.parsers.DOMParser();
    try
    {
      _parser.setFeature("http://xml.org/sax/features/namespaces", true);
      _parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
      _parser.setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", false);
      _parser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
                          XMLDocument.class.getName());
    }
    catch (SAXException e)
    {
      throw new IllegalStateException(e);
    }
    _parser.setErrorHandler(new ErrorHandler()
    {
      public void warning(SAXParseException e)
      {
        report("Warning", e);
      }

      public void error(SAXParseException e)
        throws SAXException
      {
        if (_validationMode != 0)
          throw e;
        report("Error", e);
      }

      public void fatalError(SAXParseException e)
        throws SAXException
      {
        throw e;
      }
    });
  }

  /** When false, text nodes that hold only whitespace are dropped from the parsed document. */
  public void setPreserveWhitespace(boolean preserve)
  {
    _preserveWhitespace = preserve;
  }

  public void setErrorStream(PrintStream out)
  {
    _errorStream = out;
  }

  /** 0 parses without validating; any other mode validates against the schema given. */
  public void setValidationMode(int mode)
  {
    _validationMode = mode;
  }

  public void setXMLSchema(XMLSchema schema)
  {
    _schema = schema;
  }

  public void parse(URL url)
    throws SAXException, IOException
  {
    parse(new InputSource(url.toExternalForm()));
  }

  public void parse(InputSource in)
    throws SAXException, IOException
  {
    boolean validate = _validationMode != 0 && _schema != null;
    if (validate)
    {
      XMLGrammarPoolImpl pool = new XMLGrammarPoolImpl();
      XSNamespaceItemList items = _schema.getXSModel().getNamespaceItems();
      for (int i = 0; i < items.getLength(); i++)
      {
        if (items.item(i) instanceof SchemaGrammar)
          pool.putGrammar((SchemaGrammar)items.item(i));
      }
      _parser.setProperty("http://apache.org/xml/properties/internal/grammar-pool", pool);
    }
    _parser.setFeature("http://xml.org/sax/features/validation", validate);
    _parser.setFeature("http://apache.org/xml/features/validation/schema", validate);
    _parser.parse(in);
    if (!_preserveWhitespace)
      _stripWhitespace(getDocument());
  }

  public XMLDocument getDocument()
  {
    return (XMLDocument)_parser.getDocument();
  }

  void report(String kind, SAXParseException e)
  {
    if (_errorStream != null)
      _errorStream.println(kind + ": " + e.getSystemId() + ":" + e.getLineNumber() + ":" +
                           e.getColumnNumber() + ": " + e.getMessage());
  }

  private static void _stripWhitespace(Node parent)
  {
    Node n = parent.getFirstChild();
    while (n != null)
    {
      Node next = n.getNextSibling();
      if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0)
        parent.removeChild(n);
      else if (n.getNodeType() == Node.ELEMENT_NODE)
        _stripWhitespace(n);
      n = next;
    }
  }
}
