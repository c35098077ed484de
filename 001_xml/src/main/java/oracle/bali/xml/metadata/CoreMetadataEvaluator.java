/*
 * Evaluates metadata items whose text is an EL expression, as one layer passed a chained base
 * evaluator. getLayerMetadataInfo reads an item's string from the metadata provider, evaluates it
 * through the nested BaliElEvaluator for the item's expected type, and coerces the result with a
 * MetadataValueConverter. Expressions see the implicit variables set at construction plus node,
 * key and itemKey for each lookup, can read a Node's attributes through an attr property, and call
 * functions found by mapping a prefix to a namespace through each grammar's preferred-prefix
 * metadata. Parsed non-constant expressions, resolved functions and prefix maps are cached, and a
 * prefix map is dropped whenever its grammar provider reports a change.
 */
package oracle.bali.xml.metadata;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.GrammarProviderEvent;
import oracle.bali.xml.grammar.GrammarProviderListener;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.el.ELException;
import oracle.bali.xml.metadata.el.Expression;
import oracle.bali.xml.metadata.el.Function;
import oracle.bali.xml.metadata.el.PropertyResolver;
import oracle.bali.xml.metadata.el.PropertyResolverProxy;
import oracle.bali.xml.metadata.el.VariableResolver;
import oracle.bali.xml.metadata.el.impl.DefaultPropertyResolver;
import oracle.bali.xml.metadata.el.parser.ExpressionParser;
import oracle.bali.xml.metadata.el.parser.ExpressionParserFactory;
import oracle.bali.xml.metadata.el.parser.FunctionMapper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class is a LayeredMetadataEvaluator for a metadata provider that
 * calls EL.
 * 
 * Running CoreMetadataEvaluator requires 
 * (1) a MetadataProvider
 * (2) a GrammarProvider
 * (3) a MetadataProvider for the metdata for the metadata language
 * (4) a GrammarProvider for the metadata language metadata
 */
public class CoreMetadataEvaluator extends LayeredMetadataEvaluator
{
  /**
   * Create an EL evaluator using the metdata provider and the grammar provider
   * given.
   * @param provider MetadataProvider that will supply metadata
   * @param grammarProvider GrammarProvider that will supply grammars
   * 
   * The locale used for internationalized metadata lookup will be the
   * global default.
   */
  public CoreMetadataEvaluator(MetadataProvider provider,
                               GrammarProvider     grammarProvider)
  {
    // Delegates with a null base; every constructor ends in the six-argument one, so all
    // validation happens there.
    this(provider, grammarProvider, null);
  }
  
  /**
   * Create an EL evaluator using the metdata provider and the grammar provider
   * given, and a fall-back evaluator
   * @param provider MetadataProvider that will supply metadata
   * @param grammarProvider GrammarProvider that will supply grammars
   * @param base chained evaluator; null for none
   * 
   * The locale used for internationalized metadata lookup will be the
   * global default.
   */
  public CoreMetadataEvaluator(MetadataProvider  provider,
                               GrammarProvider   grammarProvider,
                               MetadataEvaluator base)
  {
    // Locale.getDefault() is read once here and stored, so later changes to the JVM default do not
    // reach this evaluator's locale variable.
    this(provider, grammarProvider, base, Locale.getDefault());
  }
  
  /**
   * Create an EL evaluator using the metdata provider and the grammar provider
   * given, and a fall-back evaluator
   * @param provider MetadataProvider that will supply metadata
   * @param grammarProvider GrammarProvider that will supply grammars
   * @param base chained evaluator; null for none
   * @param locale used for localization of metadata
   */
  public CoreMetadataEvaluator(MetadataProvider  provider,
                               GrammarProvider   grammarProvider,
                               MetadataEvaluator base,
                               Locale            locale)
  {
    // The metadata language's provider and grammars come from the MetadataSchemaRegistry singleton
    // rather than from the caller.
    this(provider,
         grammarProvider,
         MetadataSchemaRegistry.getInstance().getMetadataProvider(),
         MetadataSchemaRegistry.getInstance().getMetadataGrammars(),
         base,
         locale);
  }
  
  /**
   * Create an EL evaluator using the metdata provider and the grammar provider
   * given, and a fall-back evaluator
   * @param provider MetadataProvider that will supply metadata
   * @param grammarProvider GrammarProvider that will supply grammars
   * @param metadataLanguageProvider provider for metadata for the metadata 
   *   language
   * @param metadataLanguageGrammarProvider grammar provider for the metadata 
   *   language
   * @param base chained evaluator; null for none
   * @param locale used for localization of metadata
   */
  public CoreMetadataEvaluator(MetadataProvider        provider,
                               GrammarProvider         grammarProvider,
                               MetadataProvider        metadataLanguageProvider,
                               GrammarProvider         metadataLanguageGrammarProvider,
                               MetadataEvaluator       base,
                               Locale                  locale)
  {
    // Unlike the four providers checked below, the base evaluator may be null.
    super(base);
    // The static class fields are filled by loadClass on first construction and reused afterwards,
    // and because _TYPES_EL_SUPPORTS is a static set, later constructions add nothing new. These
    // are the types the parser is asked to produce directly; any other expected type is widened to
    // Object in getLayerMetadataInfo.
    _TYPES_EL_SUPPORTS.add(stringClass == null ? 
      (stringClass = loadClass("java.lang.String")) : stringClass);
    _TYPES_EL_SUPPORTS.add(booleanClass == null ? 
      (booleanClass = loadClass("java.lang.Boolean")) : booleanClass);
    _TYPES_EL_SUPPORTS.add(integerClass == null ? 
      (integerClass = loadClass("java.lang.Integer")) : integerClass);
    _TYPES_EL_SUPPORTS.add(floatClass == null ? 
      (floatClass = loadClass("java.lang.Float")) : floatClass);
    _TYPES_EL_SUPPORTS.add(doubleClass == null ? 
      (doubleClass = loadClass("java.lang.Double")) : doubleClass);
    _TYPES_EL_SUPPORTS.add(numberClass == null ? 
      (numberClass = loadClass("java.lang.Number")) : numberClass);
    _TYPES_EL_SUPPORTS.add(shortClass == null ? 
      (shortClass = loadClass("java.lang.Short")) : shortClass);
    _TYPES_EL_SUPPORTS.add(longClass == null ? 
      (longClass = loadClass("java.lang.Long")) : longClass);
    _TYPES_EL_SUPPORTS.add(byteClass == null ? 
      (byteClass = loadClass("java.lang.Byte")) : byteClass);
    _TYPES_EL_SUPPORTS.add(characterClass == null ? 
      (characterClass = loadClass("java.lang.Character")) : characterClass);

    // All four providers are checked before any instance field is set; the locale is not checked
    // and is stored as given.
    if (provider == null)
    {
      throw new IllegalArgumentException("MetadataProvider must not be null");
    }

    if (grammarProvider == null)
    {
      throw new IllegalArgumentException("GrammarProvider must not be null");
    }

    if (metadataLanguageProvider == null)
    {
      throw new IllegalArgumentException("metadataLanguageProvider must not be null");
    }

    if (metadataLanguageGrammarProvider == null)
    {
      throw new IllegalArgumentException("metadataLanguageGrammarProvider must not be null");
    }

    _provider = provider;
    _grammarProvider = grammarProvider;
    _metadataLanguageProvider = metadataLanguageProvider;
    _metadataLanguageGrammarProvider = metadataLanguageGrammarProvider;
    // Every expression can name these three variables; per-lookup objects are layered over them in
    // evaluateValue and win on a name clash.
    _implicitObjects = new HashMap();
    _implicitObjects.put("evaluator", this);
    _implicitObjects.put("provider", provider);
    _implicitObjects.put("locale", locale);
    // The converter takes expected types and coercions from the metadata language grammars, not
    // from the document grammars.
    _converter = new MetadataValueConverter(_metadataLanguageGrammarProvider);
    // Must stay after the field assignments: BaliElEvaluator's field initializers build a
    // MetadataFunctionMapper that reads the four provider fields and registers listeners on both
    // grammar providers, so an earlier position would see null fields.
    _elEvaluator = new BaliElEvaluator();
    
  }

  
  // doc is inherited  
  public Collection getPseudoXmlKeys(Object baseKey)
  {
    // Pseudo keys come straight from the provider; no EL evaluation takes part.
    return _provider.getPseudoXmlKeys(baseKey);
  }

  // doc is inherited  
  protected MetadataInfo getLayerMetadataInfo(Object key, Object itemKey, Node node)
  {
    // Any failure, including a non-String item value failing the cast, a parse error or a failing
    // function, is logged as SEVERE and turned into a null result, so a bad item reads as absent
    // instead of throwing.
    try
    {
      // These three names are visible to the expression only for this lookup, on top of the
      // constructor's implicit objects.
      Map additionalObjects = new HashMap();
      additionalObjects.put("node", node);
      additionalObjects.put("key", key);
      additionalObjects.put("itemKey", itemKey);
      Class expectedType = _converter.getExpectedMetadataType(itemKey);
      // Example: if the converter expects java.util.List, the expression is evaluated as Object
      // and the converter coerces the result afterwards; for Integer it is evaluated as Integer
      // directly. A null expected type also falls back to Object.
      if (!_TYPES_EL_SUPPORTS.contains(expectedType))
      {
        expectedType = objectClass == null ? 
          (objectClass = loadClass("java.lang.Object")) : objectClass;
      }
      String value = (String)getMetadataProvider().getMetadataItem(key, itemKey);
      // Missing and empty items both count as no value for this layer.
      if (value == null || "".equals(value))
      {
        return null;
      }
      MetadataInfo info = evaluateValue(value, expectedType, additionalObjects);
      if (info == null)
      {
        return null;
      }
      // Coercion runs on every non-null result, and the cache hint set during evaluation is kept.
      info.value = _converter.coerceMetadataValue(info.value, itemKey);
      return info;
    }
    catch (Exception e)
    {
      getLogger().log(Level.SEVERE, "Error getting metadata for key " + key +
                              ", item key " + itemKey + ", node " + node, e);
      return null;
    }
  }

  /**
   * Overridable hook; by default it hands off to this instance's BaliElEvaluator, whose expression
   * cache belongs to this evaluator.
   */
  protected MetadataInfo evaluateValue(String value,
                                       Class expectedType,
                                       Map additionalObjects)
    throws MetadataException
  {
    return _elEvaluator.evaluateValue(value, expectedType, additionalObjects);
  }
  
  /**
   * Item values and functions for non-language prefixes are read through this method, while pseudo
   * keys and the preferred-prefix map use _provider directly, so an override redirects only part
   * of the lookups.
   */
  protected MetadataProvider getMetadataProvider()
  {
    return _provider;
  }
  
  /**
   * Returns the live map, not a copy; evaluateValue copies it before adding per-lookup objects.
   */
  protected Map getImplicitObjects()
  {
    return _implicitObjects;
  }
  
  private final MetadataProvider _provider;
  private final GrammarProvider _grammarProvider;
  private final MetadataProvider _metadataLanguageProvider;
  private final GrammarProvider _metadataLanguageGrammarProvider;
  private Map _implicitObjects;
  private MetadataValueConverter _converter;
  private BaliElEvaluator _elEvaluator;
  /**
   * Item name under which a grammar's namespace key stores its preferred prefix; PrefixLookup
   * reads it once for each grammar.
   */
  private static final QualifiedName _PREFERRED_PREFIX =
    QualifiedName.getQualifiedName("http://xmlns.oracle.com/bali/xml/metadata",
                                   "preferredPrefix");

  /**
   * Resolves a class with Class.forName and turns ClassNotFoundException into NoClassDefFoundError
   * with the original as its cause, so callers need no checked handler.
   */
  static Class loadClass(String className) 
  { 
    try 
    { 
      return Class.forName(className); 
    } 
    catch (ClassNotFoundException e) 
    { 
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e); 
    } 
  } 

  
  /**
   * Read-only adapter handed to MetadataFunction.evaluate so a function can look up the current
   * evaluation objects by name; only get works, and every other Map operation throws
   * UnsupportedOperationException.
   */
  private class VariableResolverMap implements Map 
  { 
    public VariableResolverMap(VariableResolver resolver)
    {
      _resolver = resolver;
    }
    
    public int size()
    {
      throw new UnsupportedOperationException("not implemented");
    }

    public boolean isEmpty()
    {
      throw new UnsupportedOperationException("not implemented");
    }

    public boolean containsKey(Object key)
    {
      throw new UnsupportedOperationException("not implemented");
    }

    public boolean containsValue(Object value)
    {
      throw new UnsupportedOperationException("not implemented");
    }

    public Object get(Object key)
    {
      // Non-String keys yield null without consulting the resolver.
      if (key instanceof String)
      {
        return _resolver.resolveVariable((String)key);
      }
      return null;
    }

    public Object put(Object key, Object value)
    {
      throw new UnsupportedOperationException("not implemented");
    }

    public Object remove(Object key)
    {
      throw new UnsupportedOperationException("not implemented");
    }

    public void putAll(Map t)
    {
      throw new UnsupportedOperationException("not implemented");
    }

    public void clear()
    {
      throw new UnsupportedOperationException("not implemented");
    }

    public Set keySet()
    {
      throw new UnsupportedOperationException("not implemented");
    }

    public Collection values()
    {
      throw new UnsupportedOperationException("not implemented");
    }

    public Set entrySet()
    {
      throw new UnsupportedOperationException("not implemented");
    }
    
    private VariableResolver _resolver;
  }
  
  
  /**
   * Exposes a DOM attribute map as a Map from attribute name to value string; size, isEmpty,
   * containsKey and get work, and the rest throw.
   */
  private class NamedNodeJavaMap implements Map
  {
    public NamedNodeJavaMap(NamedNodeMap nodeMap)
    {
      _nodeMap = nodeMap;
    }
    
    public int size()
    {
      return _nodeMap.getLength();
    }

    public boolean isEmpty()
    {
      return size() == 0;
    }

    public boolean containsKey(Object key)
    {
      if (key instanceof String)
      {
        return _nodeMap.getNamedItem((String)key) != null;
      }
      return false;
    }

    public boolean containsValue(Object value)
    {
      throw new UnsupportedOperationException("not implemented");
    }

    public Object get(Object key)
    {
      // A missing attribute gives null, the same as a non-String key.
      if (key instanceof String)
      {
        Node node = _nodeMap.getNamedItem((String)key);
        if (node != null)
        {
          return node.getNodeValue();
        }
      }
      return null;
    }

    public Object put(Object key, Object value)
    {
      throw new UnsupportedOperationException("not implemented");
    }

    public Object remove(Object key)
    {
      throw new UnsupportedOperationException("not implemented");
    }

    public void putAll(Map t)
    {
      throw new UnsupportedOperationException("not implemented");
    }

    public void clear()
    {
      throw new UnsupportedOperationException("not implemented");
    }

    public Set keySet()
    {
      throw new UnsupportedOperationException("not implemented");
    }

    public Collection values()
    {
      throw new UnsupportedOperationException("not implemented");
    }

    public Set entrySet()
    {
      throw new UnsupportedOperationException("not implemented");
    }
    
    private NamedNodeMap _nodeMap;
  }
  
  /**
   * Passes grammar provider changes on to a listener that it holds weakly, and takes itself off
   * the provider once that listener has been collected.
   */
  private static class WeakPrefixLookupListener implements GrammarProviderListener
  {
    /**
     * Only a WeakReference holds the lookup, so registering this wrapper does not keep the lookup
     * reachable.
     */
    public WeakPrefixLookupListener(GrammarProviderListener lookup)
    {
      _lookup = new WeakReference(lookup);
    }

    public void grammarProviderChanged(GrammarProviderEvent e)
    {
      GrammarProviderListener lookup = (GrammarProviderListener)_lookup.get();
      // Once the lookup is collected, the next change event casts its source to GrammarProvider
      // and unregisters this wrapper; until such an event arrives the wrapper stays registered.
      if (lookup != null)
        lookup.grammarProviderChanged(e);
      else
        ((GrammarProvider)e.getSource()).removeGrammarProviderListener(this);
    }

    private final WeakReference _lookup;
  }

  /**
   * Maps a prefix to a grammar namespace using the preferred-prefix metadata of each grammar from
   * one provider pair; the map is built on first use and dropped on each grammar change.
   */
  private class PrefixLookup implements GrammarProviderListener
  {
    public PrefixLookup(MetadataProvider prefixLookupMetadataProvider,
                        GrammarProvider prefixLookupGrammarProvider)
    {
      _prefixLookupMetadataProvider = prefixLookupMetadataProvider;
      _prefixLookupGrammarProvider = prefixLookupGrammarProvider;
      
      // The provider holds the lookup only weakly, so a provider that outlives the evaluator
      // does not keep it reachable; while it lives, changes still clear its cache.
      _prefixLookupGrammarProvider.addGrammarProviderListener(new WeakPrefixLookupListener(this));
    }
    
    public String getDefaultNamespace(String prefix)
    {
      // An unknown prefix gives null, which resolveFunction uses to fall through to the document
      // lookup.
      return (String)_getPrefixMap().get(prefix);
    }
    
    public void grammarProviderChanged(GrammarProviderEvent e)
    {
      // Only clears the cache; rebuilding waits for the next getDefaultNamespace call.
      _clearPrefixCache();
    }
    
    private synchronized void _clearPrefixCache()
    {
      _prefixMap = null;
    }
    
    /**
     * Both cache methods synchronize on this lookup, so a clear cannot interleave with a build,
     * but the returned map is read after the lock is released.
     */
    private synchronized Map _getPrefixMap()
    {
      if (_prefixMap == null)
      {
        _prefixMap = new HashMap(13);
        
        // build map
        Collection grammars = _prefixLookupGrammarProvider.getGrammars();
        Iterator iter = grammars.iterator();
        
        while (iter.hasNext())
        {
          Grammar g = (Grammar)iter.next();
          
          String ns = g.getTargetNamespace();
          XmlKey gKey = ImmutableXmlKey.createNamespaceKey(ns);
          Object preferredPrefix = _prefixLookupMetadataProvider.getMetadataItem(gKey, _PREFERRED_PREFIX);
          // A later grammar with the same preferred prefix replaces an earlier one, so prefix p
          // declared by namespaces A and B maps to whichever the iteration returns last; a null
          // preferred prefix is stored under a null key, which HashMap allows.
          _prefixMap.put(preferredPrefix, ns);
        }
      }
      return _prefixMap;
    }
    
    private Map _prefixMap;
    private GrammarProvider _prefixLookupGrammarProvider;
    private MetadataProvider _prefixLookupMetadataProvider;
  }
  
  
  /**
   * Parses and evaluates EL text for this evaluator, with functions, variables and the attr
   * property wired to the metadata providers.
   */
  private class BaliElEvaluator
  {
    private class MetadataPropertyResolver extends PropertyResolverProxy
    {
      protected PropertyResolver getPropertyResolver()
      {
        return _presolver;
      }
      
      public Object getValue(Object base, String name) throws ELException
      {
        // Example: with a Node base, property attr gives a NamedNodeJavaMap over that node's
        // attributes; any other name or base goes to the shared default resolver.
        if ("attr".equals(name) && base instanceof Node)
        {
          return new NamedNodeJavaMap(((Node)base).getAttributes());
        }
        return super.getValue(base, name);
      }
      
      private PropertyResolver _presolver = DefaultPropertyResolver.sharedInstance();
    }
    
    private class MetadataVariableResolver implements VariableResolver
    {
      public MetadataVariableResolver(Map evaluationObjects)
      {
        _evaluationObjects = evaluationObjects;
      }
      
      public Object resolveVariable(String name)
      {
        // Names absent from the evaluation objects resolve to null.
        return _evaluationObjects.get(name);
      }
      
      private Map _evaluationObjects;
    }
    
    private class MetadataFunctionMapper implements FunctionMapper
    {
      public MetadataFunctionMapper()
      {
        _prefixLookup = new PrefixLookup(_provider, _grammarProvider);
        _metadataLanguagePrefixLookup = new PrefixLookup(_metadataLanguageProvider, 
                                                         _metadataLanguageGrammarProvider);
      }

      /**
       * A prefix known to the metadata-language grammars is resolved there and is not looked up in
       * the document grammars. Found functions are wrapped and cached by qualified name in one map
       * shared by both branches; a missing function is logged and returns null without caching, so
       * it is looked up again on each call.
       */
      public Function resolveFunction(String prefix, String name)
      {
        Function elFunction = null;
        String ns = _metadataLanguagePrefixLookup.getDefaultNamespace(prefix);
        if (ns != null)
        {
          QualifiedName qName = QualifiedName.getQualifiedName(ns, name);
          elFunction = (Function)_functionMap.get(qName);
          if (elFunction == null)
          {
            MetadataFunction metadataFunction = 
              (MetadataFunction)_metadataLanguageProvider.getFunction(ns, name);
            if (metadataFunction == null)
            {
              // Throw some sort of not-found exception??
              getLogger().log(Level.SEVERE, "function "+prefix+":"+name+
                                  " not found");
              return null;
            }
            elFunction = new MetadataFunctionAdapter(metadataFunction);
            _functionMap.put(qName, elFunction);
          }
        }
        else
        {
          // Reached for any prefix unknown to the metadata language; the namespace comes from the
          // document grammars' preferred prefixes and the function from getMetadataProvider().
          ns = _prefixLookup.getDefaultNamespace(prefix);
          QualifiedName qName = QualifiedName.getQualifiedName(ns, name);
          elFunction = (Function)_functionMap.get(qName);
          if (elFunction == null)
          {
            MetadataFunction metadataFunction =
              (MetadataFunction)getMetadataProvider().getFunction(ns, name);
            if (metadataFunction == null)
            {
              // Throw some sort of not-found exception??
              getLogger().log(Level.SEVERE, "function "+prefix+":"+name+
                                  " not found");
              return null;
            }
            elFunction = new MetadataFunctionAdapter(metadataFunction);
            _functionMap.put(qName, elFunction);
          }
        }
        return elFunction;
      }

      private Map _functionMap = new HashMap();
      private PrefixLookup _prefixLookup;
      private PrefixLookup _metadataLanguagePrefixLookup;
    }
    
    private class MetadataFunctionAdapter extends Function
    {
      public MetadataFunctionAdapter(MetadataFunction function)
      {
        _function = function;
      }

      /**
       * The resolver is wrapped as a map for the function. A MetadataException is logged and
       * rethrown as ELException; evaluateValue turns that back into MetadataException, and
       * getLayerMetadataInfo logs it again and returns null.
       */
      public Object evaluate(VariableResolver vresolver, Object[] args)
      {
        try
        {
          return _function.evaluate(new VariableResolverMap(vresolver), args);
        }
        catch (MetadataException e)
        {
          getLogger().log(Level.SEVERE, e.getMessage());
          throw new ELException(e);
        }
      }

      /**
       * Argument types, return type and macro flag are passed through from the wrapped function
       * unchanged.
       */
      public Class[] getArgumentTypes()
      {
        return _function.getArgumentTypes();
      }

      public Class getReturnType()
      {
        return _function.getReturnType();
      }

      public boolean isMacro()
      {
        return _function.isMacro();
      }
      
      private MetadataFunction _function;
    }
    
    
    public BaliElEvaluator()
    {
    }
    
    public MetadataInfo evaluateValue(String value,
                                         Class expectedType,
                                         Map additionalObjects) 
      throws MetadataException
    {
      try
      {
        // Each '$' becomes '#' before the cache lookup and the parse, so text written with either
        // marker shares one cache entry and parses the same way.
        value = value.replace('$', '#');
        Expression expr = (Expression)_exprMap.get(value);
        // Copied per call so per-lookup objects never reach the shared implicit map; putAll lets
        // the additional objects replace implicit objects of the same name.
        Map evaluationObjects = new HashMap(getImplicitObjects());
        evaluationObjects.putAll(additionalObjects);
        VariableResolver vresolver = new MetadataVariableResolver(evaluationObjects);
        // 1 marks a freshly parsed constant expression, 0 everything else
        int cacheType = 0;
        // Only non-constant expressions are stored, so a constant one is parsed again on every
        // call and reports 1, while any cache hit reports 0.
        if (expr == null)
        {
          expr = _parser.parseExpression(value, expectedType, _fmapper, _presolver, vresolver);
          cacheType = expr.isConstant() ? 1 : 0;
          if (cacheType == 0)
          {
            _exprMap.put(value, expr);
          }
        }
        // Evaluation uses this call's resolver, so a cached expression sees the current evaluation
        // objects rather than those of the call that parsed it.
        Object metadataValue = expr.getValue(vresolver);
    
        // A null result means no value for this layer, the same as an empty item.
        if (metadataValue == null)
        {
          return null;
        }
    
        return new MetadataInfo(metadataValue, cacheType);
      }
      catch (ELException e)
      {
        getLogger().log(Level.SEVERE, e.getMessage(), e);
        throw new MetadataException(e.getMessage(), e);
      }
    }

    private final ExpressionParser _parser = ExpressionParserFactory.newInstance().newExpressionParser();
    /**
     * Creating the mapper here registers two weakly held prefix listeners, one on each grammar
     * provider.
     */
    private final FunctionMapper _fmapper = new MetadataFunctionMapper();
    private final PropertyResolver _presolver = new MetadataPropertyResolver();
    private final Map _exprMap = new HashMap();
  }
  
  /**
   * Static and shared by all instances; the constructors fill it, so it stays empty until the
   * first evaluator is built.
   */
  private static final Set _TYPES_EL_SUPPORTS = new HashSet();
  
  /**
   * Filled by loadClass on first use: these ten from the constructor, and objectClass on the first
   * widening in getLayerMetadataInfo.
   */
  static Class stringClass;
  static Class booleanClass;
  static Class integerClass;
  static Class floatClass;
  static Class doubleClass;
  static Class numberClass;
  static Class shortClass;
  static Class longClass;
  static Class byteClass;
  static Class characterClass;
  static Class objectClass;
}
