package oracle.bali.xml.grammar;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The LayeredGrammarProvider implements an additive 
 * grammar provider layer over the grammars supplied by the base grammar provider.
 *
 * Grammar definitions supplied for layer grammars in the override layer take priority 
 * over grammar definitions supplied by the base grammar provider.
 */
public abstract class LayeredGrammarProvider extends GrammarProvider
{
  public LayeredGrammarProvider()
  {
    // With no base, only the layer's grammars are visible and no events are forwarded.
    this(null);
  }

  public LayeredGrammarProvider(GrammarProvider base)
  {
    _base = base;
  }

  /** @inheritDoc */
  public final Map getGrammarMap()
  {
    // The base is copied first and then the layer, so a layer entry replaces a base entry with the
    // same namespace key. That key keeps the base's position in iteration order. A new copy is
    // built on every call.
    Map combinedGrammars = new LinkedHashMap();
    if (_base != null)
      combinedGrammars.putAll(_base.getGrammarMap());

    combinedGrammars.putAll(getLayerGrammarMap());

    return Collections.unmodifiableMap(combinedGrammars);
  }

  /** @inheritDoc */
  public final Grammar getGrammarForNamespace(String targetNamespace)
  {
    // first ask our layer
    Grammar result = getLayerGrammarForNamespace(targetNamespace);

    if (result == null && _base != null)
      // then ask the provider we wrap if needed
      result = _base.getGrammarForNamespace(targetNamespace);

    return result;
  }

  /** @inheritDoc */
  public final Collection getGrammars()
  {
    Collection grammars = getGrammarMap().values();
    return Collections.unmodifiableCollection(grammars);
  }

  public void addGrammarProviderListener(GrammarProviderListener l)
  {
    // This check must run before super.add. The percolator is registered on the base only when the
    // first listener arrives, so it is added exactly once.
    if (_base != null && !_hasListeners())
        // we weren't listening before, so inform base provider that
        // grammar events need to be sent down
        _base.addGrammarProviderListener(_eventPercolator);

    super.addGrammarProviderListener(l);
  }

  public void removeGrammarProviderListener(GrammarProviderListener l)
  {
    // The listener is removed first, so the check below sees whether it was the last one. Only
    // then is the percolator detached from the base.
    super.removeGrammarProviderListener(l);

    if (_base != null && !_hasListeners())
        // no more listeners after this event please; remove from grammar
        // dispatch in base provider
        _base.removeGrammarProviderListener(_eventPercolator);
  }


  /** @return the grammar, if any that is associated with the namespace identified by 
   * targetNamespace in the layer only.
   * If multiple grammars are associated with targetNamespace (which this class treats as
   * undiagnosed error) an arbitrary one of them will be returned.
   */
  protected Grammar getLayerGrammarForNamespace(String targetNamespace)
  {
    return (Grammar) getLayerGrammarMap().get(targetNamespace);
  }

  protected abstract Map getLayerGrammarMap();

  protected final GrammarProvider getBaseGrammarProvider()
  {
    return _base;
  }

  private boolean _hasListeners()
  {
    // The manager is null until the first add, which counts as having no listeners.
    if (getListenerManager() != null)
      return getListenerManager().getListeners().hasMoreElements();
    else
      return false;
  }

  private class GrammarEventPercolator 
    implements GrammarProviderListener
  {
    /**
     * Base events are re-fired with this provider as the source, minus grammars the layer
     * overrides.
     */
    public void grammarProviderChanged(GrammarProviderEvent e)
    {
      //
      // First, we need to adjust the event to reflect overriding
      // of grammars
      //
      Set grammarsAdded = _filterSet(e.getGrammarsAdded());
      Set grammarsRemoved = _filterSet(e.getGrammarsRemoved());
      Set grammarsChanged  = _filterSet(e.getGrammarsChanged());

      // If filtering removes every grammar, no event is fired at all.
      if (!grammarsAdded.isEmpty() || 
          !grammarsRemoved.isEmpty() || !grammarsChanged.isEmpty())
      {
        // Second, inform listeners
        LayeredGrammarProvider.this.
          fireEvent(grammarsAdded, grammarsRemoved, grammarsChanged);
      }
    }

    /**
     * A grammar is dropped when the layer map has its namespace key at event time. An empty input
     * set is returned as is. An input whose grammars are all dropped yields Collections.EMPTY_SET.
     */
    private Set _filterSet(Set grammars)
    {
      Set filteredGrammars = grammars;

      // Filter grammars according to what is in our layer grammar
      // map
      if (!grammars.isEmpty())
      {
        filteredGrammars = new HashSet();
        Map layerMap = LayeredGrammarProvider.this.getLayerGrammarMap();
        for (Iterator iter = grammars.iterator(); iter.hasNext(); )
        {
          Grammar g = (Grammar)iter.next();

          String targetNamespace = g.getTargetNamespace();

          // Simple check;  targetnamespace either overriden or not
          boolean addNs = 
            !layerMap.containsKey(targetNamespace);
          if (addNs)
          {
            filteredGrammars.add(g);      
          }
        }

        if (filteredGrammars.isEmpty())
          filteredGrammars = Collections.EMPTY_SET;
      }
      return filteredGrammars;
    }    
  }


  /**
   * One percolator per provider, so the add and remove calls on the base always pass the same
   * listener object.
   */
  private GrammarProviderListener _eventPercolator =
    new GrammarEventPercolator();
  private GrammarProvider _base;
}
