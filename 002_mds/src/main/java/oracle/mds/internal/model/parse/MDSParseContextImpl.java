/*
 * Holds the state of a single MDS parse. The constructor stores the values the node parsers need
 * as context properties. Prefix lookup, locator and XML provider are read from properties that the
 * TreeBuilder sets while it parses. The object itself serves as both the expression context and
 * the prefix mapper.
 */
package oracle.mds.internal.model.parse;

import java.util.Locale;

import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.ModelDocument;
import oracle.mds.internal.model.ModelFactory;
import oracle.mds.internal.parsefwk.ExpressionContext;
import oracle.mds.internal.parsefwk.ParseContextImpl;
import oracle.mds.internal.parsefwk.ParserManager;
import oracle.mds.internal.parsefwk.PrefixMapper;
import oracle.mds.internal.parsefwk.TreeBuilder;
import oracle.mds.internal.parsefwk.XMLProvider;
import oracle.mds.type.TypeManager;

import org.xml.sax.Locator;
import org.xml.sax.helpers.NamespaceSupport;

/**
 * The ParseContext of one MDS parse. The values the node parsers need are kept as properties
 * under the SAXParserUtils keys; prefixes, locator and provider come from the TreeBuilder.
 */
class MDSParseContextImpl extends ParseContextImpl
  implements ExpressionContext, PrefixMapper
{
  MDSParseContextImpl(MDSContext context, Locale locale, TypeManager typeManager,
                      ModelFactory factory, ModelDocument document, String systemId,
                      ParserManager manager)
  {
    // Node parsers read these values back with getProperty under the same SAXParserUtils keys.
    setProperty(SAXParserUtils.MDSCONTEXT_PROP, context);
    setProperty(SAXParserUtils.LOCALE_PROP, locale);
    setProperty(SAXParserUtils.TYPEMANAGER_PROP, typeManager);
    setProperty(SAXParserUtils.FACTORY_PROP, factory);
    setProperty(SAXParserUtils.DOCUMENT_PROP, document);
    setProperty(SAXParserUtils.DOCBEINGPARSED_PROP, systemId);
    mManager = manager;
  }

  public ParserManager getParserManager()
  {
    return mManager;
  }

  /**
   * These two return the context itself, so prefix lookups go to getNamespaceURI.
   */
  public ExpressionContext getExpressionContext()
  {
    return this;
  }

  public PrefixMapper getPrefixMapper()
  {
    return this;
  }

  /**
   * The "xml" prefix is always bound; other prefixes as declared where the parse is.
   */
  public String getNamespaceURI(String prefix)
  {
    // The NamespaceSupport exists only while the TreeBuilder has set it. Before that, only "xml"
    // is resolved, and a prefix such as "foo" gives null.
    NamespaceSupport ns = (NamespaceSupport) getProperty(TreeBuilder.NAMESPACES_PROP);
    if (ns == null)
    {
      return "xml".equals(prefix) ? NamespaceSupport.XMLNS : null;
    }
    return ns.getURI(prefix);
  }

  public Locator getLocator()
  {
    return (Locator) getProperty(TreeBuilder.LOCATOR_PROP);
  }

  public XMLProvider getXMLProvider()
  {
    return (XMLProvider) getProperty(TreeBuilder.XML_PROVIDER_PROP);
  }

  private final ParserManager mManager;
}
