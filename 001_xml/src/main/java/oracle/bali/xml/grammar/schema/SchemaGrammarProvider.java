package oracle.bali.xml.grammar.schema;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.GrammarProviderEvent;
import oracle.bali.xml.grammar.LayeredGrammarProvider;

/**
 * GrammarProvider implementation for XML Schema documents. A LayeredGrammarProvider
 * implementation that manages and returns Grammar objects from XML Schema sources.
 */
public class SchemaGrammarProvider
  extends LayeredGrammarProvider
{
  //-------------------------------------------------------------------------
  // Public Implementation
  //-------------------------------------------------------------------------

  /**
   * Constructs a new SchemaGrammarProvider instance with no base provider.
   */
  public SchemaGrammarProvider()
  {
    this(null);
  }  
  
  /**
   * Constructs a new SchemaGrammarProvider instance with a base provider,
   * which is used as the next provider if a Grammar cannot be found here.
   */
  public SchemaGrammarProvider(GrammarProvider base)
  {
    super(base);
    // Keyed by target namespace, with one grammar per namespace. Insertion order is kept, so
    // grammars are listed in the order they were added.
    _grammarMap = new LinkedHashMap(13);
  }

  /**
   * Adds one or more XML Schemas from the specified source to the collection
   * of schemas managed by this provider. Returns the set of Grammars newly
   * added, or an empty set if none were added.
   */
  public Set addSchema(URL schemaLocation)
    throws GrammarException
  {
    // Immutable empty set returned when the factory builds nothing.
    Set addedGrammars = Collections.EMPTY_SET;
    Grammar[] gArr = _getSchemaFactory().buildSchemas(schemaLocation);
    if (gArr != null)
    {
      List newGrammars = Arrays.asList(gArr);
      // The LinkedHashSet drops repeated grammars while keeping the factory's order.
      addedGrammars = _addGrammars(new LinkedHashSet(newGrammars));
    }
    return addedGrammars;
  }

  /**
   * Clears the collection of schemas managed by this provider; any Grammars
   * managed by this layer will no longer be available.
   */
  public void clearSchemas()
  {
    // The values are copied before clearing so the removed grammars can still be reported in the
    // event.
    HashSet removedGrammarSet = new HashSet(_grammarMap.values());
    _grammarMap.clear();
    // The factory's cache is dropped with it; the next addSchema builds with a fresh factory.
    _clearSchemaFactory();
    // Only removals are reported.
    fireEvent(Collections.EMPTY_SET,  removedGrammarSet, Collections.EMPTY_SET);
  }

  //-------------------------------------------------------------------------
  // LayeredGrammarProvider Implementation
  //-------------------------------------------------------------------------

  /**
   * @inheritDoc
   */
  protected Map getLayerGrammarMap()
  {
    return _grammarMap;
  }
  
  //-------------------------------------------------------------------------
  // Private Implementation
  //-------------------------------------------------------------------------

  /**
   * Adds new grammars to the main collection.
   */
  private Set _addGrammars(Set grammars)
    throws GrammarException
  {
    Iterator iter = grammars.iterator();
    GrammarProviderEvent event = createEvent();
    while (iter.hasNext())
    {
      Grammar grammar = (Grammar)iter.next();
      String targetNamespace = grammar.getTargetNamespace();
      // The first grammar for a namespace wins. The same instance again is ignored. A different
      // instance is logged and not stored, and it is left out of the returned set.
      Grammar previousGrammar = (Grammar)_grammarMap.get(targetNamespace);
      if (previousGrammar == null)
      {
        _grammarMap.put(targetNamespace, grammar);
        event.notifyGrammarAdded(grammar);
      }
      else if (previousGrammar != grammar)
      {
        _getLogger().log(Level.SEVERE, _ERROR_UNEXPECTED_CONFLICT);
      }
    }
    // Listeners are notified only when something was actually added.
    if (event.hasGrammarsAdded())
      fireEvent(event);
    return event.getGrammarsAdded();
  }                               

  /**
   * Returns the OracleSchemaFactory instance associated with this
   * SchemaGrammarProvider.
   */
  private synchronized OracleSchemaFactory _getSchemaFactory()
  {
    // Created lazily under the provider's lock so concurrent callers share one factory.
    if (_schemaFactory == null)
      _schemaFactory = new OracleSchemaFactory();
    return _schemaFactory;
  }

  /**
   * Clears the SchemaFactory instance.
   */
  private synchronized void _clearSchemaFactory()
  {
    if (_schemaFactory != null)
    {
      _schemaFactory.clearCache();
      _schemaFactory = null;
    }
  }

  private static Logger _getLogger()
  {
    // Logger.getLogger returns the same logger for a given name, so a race here only assigns the
    // same instance twice.
    if (_logger == null)
      _logger = Logger.getLogger("oracle.bali.xml.grammar");
    return _logger;
  }
  
  private OracleSchemaFactory  _schemaFactory = null;
  private LinkedHashMap        _grammarMap = null;
  private static Logger        _logger = null;

  private static final String _ERROR_UNEXPECTED_CONFLICT =
    "A different Grammar with the same targetNamespace has already been returned by the OracleSchemaFactory instance";
}
