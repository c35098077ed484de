/*
 * Builds an object from an XML document by feeding SAX events to a stack of NodeParsers. parse
 * installs a Handler on the provider's XMLReader, and the Handler keeps one parser per open
 * element with a flag telling whether that parser is the same object as its parent's. When an
 * element ends, its result goes to the parent's addCompletedChild, or at the root becomes the
 * return value of parse. A NamespaceSupport kept in step with the elements is published through
 * the context.
 */
package oracle.mds.internal.parsefwk;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.NamespaceSupport;

/**
 * Drives NodeParsers from the SAX events of a document. The root element's parser comes from the
 * ParserManager for the root class and the root's namespace; every other element's parser comes
 * from the startChildElement of the parser of its parent.
 */
public class TreeBuilder
{
  public TreeBuilder(ParserManager manager, Class rootClass)
  {
    _manager = manager;
    _rootClass = rootClass;
  }

  /**
   * Parses the source and returns what the root parser's endElement returned.
   */
  public Object parse(XMLProvider provider, InputSource source,
                      ParseContext context)
    throws SAXException, IOException
  {
    Handler handler = new Handler(context);
    context.setProperty(XML_PROVIDER_PROP, provider);
    context.setProperty(NAMESPACES_PROP, handler._namespaces);
    try
    {
      XMLReader reader = provider.getXMLReader();
      reader.setContentHandler(handler);
      reader.setErrorHandler(handler);
      reader.parse(source);
    }
    finally
    {
      // Cleared even when the parse fails, so the context keeps no locator into a finished parse;
      // the other two properties stay set.
      context.setProperty(LOCATOR_PROP, null);
    }
    return handler._result;
  }

  /**
   * Context property keys: the XMLProvider, the org.xml.sax.helpers.NamespaceSupport holding the
   * prefixes in scope, and the SAX Locator.
   */
  public static final Object XML_PROVIDER_PROP = new Object();
  public static final Object NAMESPACES_PROP = new Object();
  public static final Object LOCATOR_PROP = new Object();

  private class Handler extends DefaultHandler
  {
    Handler(ParseContext context)
    {
      _context = context;
    }

    public void setDocumentLocator(Locator locator)
    {
      _context.setProperty(LOCATOR_PROP, locator);
    }

    /**
     * Prefix mappings arrive before the startElement of their element, so the first one pushes
     * that element's context and clears _needContext; later mappings of the same element share it,
     * and startElement does not push again.
     */
    public void startPrefixMapping(String prefix, String uri)
    {
      if (_needContext)
      {
        _namespaces.pushContext();
        _needContext = false;
      }
      _namespaces.declarePrefix(prefix, uri);
    }

    public void startElement(String uri, String localName, String qname,
                             Attributes attrs)
      throws SAXException
    {
      // Each element pushes exactly one context, here or in startPrefixMapping, matching the
      // single pop in endElement; for <a xmlns:p='u'><b/></a> the mapping pushes for a, and
      // startElement pushes for b.
      if (_needContext)
      {
        _namespaces.pushContext();
      }
      _needContext = true;

      String ns = _toNamespace(uri);
      int size = _parsers.size();
      NodeParser parser;
      boolean same = false;
      if (size == 0)
      {
        parser = _manager.getParser(_context, _rootClass, ns, localName);
        if (parser == null)
        {
          throw new SAXParseException("No parser for the root element {" + ns +
                                      "}" + localName,
                                      (Locator)_context.getProperty(LOCATOR_PROP));
        }
      }
      else
      {
        // A null from the parent sends the subtree to the ignore parser; when the parent returns
        // itself, its startElement is not called again and the element is marked in _same.
        NodeParser top = (NodeParser)_parsers.get(size - 1);
        parser = top.startChildElement(_context, ns, localName, qname, attrs);
        if (parser == null)
        {
          parser = BaseNodeParser.getIgnoreParser();
        }
        same = (parser == top);
      }

      if (!same)
      {
        parser.startElement(_context, ns, localName, qname, attrs);
      }
      _parsers.add(parser);
      _same.add(same ? Boolean.TRUE : Boolean.FALSE);
    }

    public void endElement(String uri, String localName, String qname)
      throws SAXException
    {
      String ns = _toNamespace(uri);
      int last = _parsers.size() - 1;
      NodeParser parser = (NodeParser)_parsers.remove(last);
      boolean same = ((Boolean)_same.remove(last)).booleanValue();

      // An element handled by its parent's own parser reports only endChildElement and yields no
      // result; otherwise the parent gets endChildElement before addCompletedChild, and a null
      // result is not passed on.
      if (same)
      {
        parser.endChildElement(_context, ns, localName, qname);
      }
      else
      {
        Object result = parser.endElement(_context, ns, localName, qname);
        if (last == 0)
        {
          _result = result;
        }
        else
        {
          NodeParser parent = (NodeParser)_parsers.get(last - 1);
          parent.endChildElement(_context, ns, localName, qname);
          if (result != null)
          {
            parent.addCompletedChild(_context, ns, localName, qname, result);
          }
        }
      }
      _namespaces.popContext();
    }

    public void characters(char[] ch, int start, int length)
      throws SAXException
    {
      int size = _parsers.size();
      if (size > 0)
      {
        ((NodeParser)_parsers.get(size - 1)).addText(_context, ch, start, length);
      }
    }

    /**
     * Rethrowing stops the parse; errors and warnings keep DefaultHandler's behaviour, which
     * ignores them.
     */
    public void fatalError(SAXParseException e)
      throws SAXException
    {
      throw e;
    }

    private final ParseContext _context;
    private final ArrayList _parsers = new ArrayList();
    private final ArrayList _same = new ArrayList();
    private final NamespaceSupport _namespaces = new NamespaceSupport();
    private boolean _needContext = true;
    private Object _result;
  }

  /**
   * Empty and null URIs both become null, so elements without a namespace are looked up and
   * reported the same way.
   */
  private static String _toNamespace(String uri)
  {
    return (uri == null || uri.length() == 0) ? null : uri;
  }

  private final ParserManager _manager;
  private final Class _rootClass;
}
