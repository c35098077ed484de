package oracle.mds.internal.model.parse;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.Location;
import oracle.mds.internal.model.ModelDocument;
import oracle.mds.internal.model.ModelFactory;
import oracle.mds.internal.model.ModelNode;
import oracle.mds.internal.parsefwk.ParseContext;
import oracle.mds.internal.parsefwk.ParserManager;
import oracle.mds.internal.parsefwk.TreeBuilder;
import oracle.mds.type.TypeManager;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility class that is used to create a parser and to do the parsing.
 * Separate "parse" methods are provided for parsing files belonging to the
 * three different types : Base, customization and translation. By using
 * meaningful method names like parseTranslationDocument we expose the semantics
 * of this call. At the same time, we abstract the code for setting up this parsing 
 * and providing meaningful exceptions if needed.
 *
 */
public final class SAXParserUtils
{
  
  /**
   * Turns ClassNotFoundException into NoClassDefFoundError. Since this runs in static
   * initializers, a missing class makes SAXParserUtils itself fail to initialize.
   */
  static Class classForName(String className)
  {
    Class cls = null;

    try {
      cls = Class.forName(className);
    } catch (ClassNotFoundException exc) {
      throw new NoClassDefFoundError(exc.getMessage());
    }

    return cls;
  }


  /**
   * Parses a base document and adds its root node to <code>document</code>.
   * @param context 
   * @param mgr
   * @param is
   * @param factory
   */
  public static Object parseBaseDocument(MDSContext context, TypeManager mgr, InputSource is, ModelFactory factory, ModelDocument document) 
  throws SAXException, IOException
  {
    // parse and get Parser
    ModelNode node = (ModelNode) parse(context, null, mgr, is, factory, document, sBaseRootClass);
    // add node to document so that the first node is not null.
    document.addNode(context, node, Location.FIRST_LOCATION, null);
    
    return node;
  }

  /**
   * Parses a customization document into <code>document</code>.
   * @param context 
   * @param mgr
   * @param is
   * @param factory
   */
  public static Object parseCustomizationDocument(MDSContext context, TypeManager mgr, InputSource is, ModelFactory factory, ModelDocument document) 
  throws SAXException, IOException
  {
    // parse and get Parser.
    ModelNode node = (ModelNode) parse(context, null, mgr, is, factory, document, sCustRootClass);
    
    return node;
  }

  /**
   * Parses a translation document and applies the translation (language
   * specific) information to <code>document</code>.
   * @param context 
   * @param loc
   * @param mgr
   * @param is
   * @param factory
   */
  public static Object parseTranslationDocument(MDSContext context, Locale loc, TypeManager mgr, InputSource is, ModelFactory factory, ModelDocument document)
  throws SAXException, IOException
  {
    // parse and get Parser.
    ModelNode node = (ModelNode) parse(context, loc, mgr, is, factory, document, sTransRootClass);
    
    return node;
  }

  
  /*
   * Private constructor
   */
  private SAXParserUtils()
  {
  }

  private static ParserManager createAndInitializePM(TypeManager mgr)
  {
    ParserManager manager = new MDSParserManager();

    String[] namespaces = getNamespaces(mgr.getGrammarProvider());
    if (namespaces == null) {
      throw new MDSRuntimeException(null, "NO_NAMESPACE_REGISTERED",
                                    null);
    }

    // Every grammar's target namespace is mapped to the base document factory.
    for (int i = namespaces.length; i > 0; i--)
    {
      String ns = namespaces[i - 1];
      manager.registerFactory(sBaseRootClass, ns,
                              DefaultBaseDocumentFactory.sharedInstance());
    }

    // Customization documents are recognized only in this namespace. No factory is registered for
    // the translation root class.
    manager.registerFactory(sCustRootClass,
                            "http://xmlns.oracle.com/mds",
                            DefaultCustDocumentFactory.sharedInstance());
    return manager;
  }


  private static ParseContext createParseContext(MDSContext context, Locale loc, TypeManager mgr,
                                      ModelFactory factory, 
                                      ModelDocument document,
                                      String systemId, ParserManager manager)
  {
    ParseContext parserContext = new MDSParseContextImpl(context, loc, mgr, factory, document, systemId, manager);
    return parserContext;
  }

  private static String[] getNamespaces(GrammarProvider gp) {
    // The array is sized from one getGrammars call and filled from another, so the collection must
    // not change between them.
    String[] arr = new String[gp.getGrammars().size()];
    int i = 0;
    for (Iterator
         it =
           gp.getGrammars().iterator();
         it.hasNext();
         ) {
      arr[i] = ((Grammar)it.next()).getTargetNamespace();
      ++i;
    }
    return arr;
  }

  private static synchronized ParserManager getParserManager(TypeManager mgr)
  {
    // Built once from the first TypeManager passed in and shared by every later parse, so grammars
    // added to later providers are not registered.
    if (sManager == null)
    {
      // register all factories and grammars here.
      sManager = createAndInitializePM(mgr);
    }

    return sManager;
  }


  /**
   * Each call gets a new TreeBuilder and ParseContext, and only the ParserManager is shared.
   * rootClass selects the parser for the root element.
   */
  private static Object parse(MDSContext context, Locale loc, TypeManager mgr, InputSource is, ModelFactory factory, 
                              ModelDocument document, Class rootClass) 
      throws IOException, SAXException
  {
    ParseContext parserContext = null;
    ParserManager manager = getParserManager(mgr);
    TreeBuilder builder = new TreeBuilder(manager, rootClass);
    parserContext = createParseContext(context, loc, mgr, factory, document, is.getSystemId(), manager);
    MDSXMLProvider xmlProvider = new MDSXMLProvider(parserContext);
    Object ret = builder.parse(xmlProvider, is, parserContext);

    return ret;
  }

  
  /**
   * Keys are bare object identities, so they cannot collide with string keys such as "CDATA" or
   * "mdscurrentNodeParser".
   */
  static final Object DOCUMENT_PROP = new Object();
  static final Object MDSCONTEXT_PROP = new Object();
  static final Object LOCALE_PROP = new Object();
  static final Object TYPEMANAGER_PROP = new Object();
  static final Object DOCBEINGPARSED_PROP = new Object();
  static final Object MDSINSTANCE_PROP = new Object();
  static final Object FACTORY_PROP = new Object(); // To pass the factory to the Model Builders

  // Used to specify the RootParsers for the respective documents to be parsed
  static final Class sBaseRootClass = 
    classForName("oracle.mds.internal.model.parse.MDSNodeParser");
    
  static final Class sCustRootClass = 
    classForName("oracle.mds.internal.model.parse.MDSCustNodeParser");

  static final Class sTransRootClass = 
    classForName("oracle.mds.internal.model.parse.MDSTransNodeParser");


  private static ParserManager sManager;
}
