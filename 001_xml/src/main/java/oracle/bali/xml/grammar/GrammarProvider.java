package oracle.bali.xml.grammar;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

import oracle.bali.share.event.ListenerManager;

/**
 * A source for {@link oracle.bali.xml.grammar.Grammar} objects.
 * This is an abstract class that provides most of the functionality for a grammar provider -- with the
 * exception of {@link #getGrammarMap()}, which must be implemented by a concrete subclass.
 */
public abstract class GrammarProvider
{
  public abstract Map getGrammarMap();

  /** @return the grammar, if any that is associated with the namespace identified by 
   * targetNamespace.
   * If multiple grammars are associated with targetNamespace (which this class treats as
   * undiagnosed error) an arbitrary one of them will be returned.
   */
  public Grammar getGrammarForNamespace(String targetNamespace)
  {
    // The map is keyed by target namespace.
    return (Grammar) getGrammarMap().get(targetNamespace);
  }

  /** 
   * @return an unmodifiable collection of grammars supplied by this provider.
   */
  public Collection getGrammars()
  {
    Collection grammars = getGrammarMap().values();
    // Wraps the values without copying; only mutation through the returned collection is blocked.
    return Collections.unmodifiableCollection(grammars);
  }

  /**
   * Add a listener for this grammar provider. All listeners wishing to receive
   * notifications of grammar provider changes must implement the
   * GrammarProviderListener interface.
   */
  public void addGrammarProviderListener(GrammarProviderListener l)
  {
    // The manager is created on the first add, so it stays null until some listener registers.
    if (_listeners == null) 
      _listeners = new ListenerManager();
    _listeners.addListener(l);
  }

  public void removeGrammarProviderListener(GrammarProviderListener l)
  {
    if (_listeners != null)
      _listeners.removeListener(l);
  }

  protected GrammarProviderEvent createEvent()
  {
    return new GrammarProviderEvent(this);
  }

  protected void fireEvent(GrammarProviderEvent event)
  {
      // The field is read once into a local, so the null check and the iteration use the same
      // manager.
      ListenerManager listeners =_listeners;
    if (listeners != null && event != null)
    {
      // This is called once per event, before any listener sees it.
      event.prepareForDelivery();
      Enumeration iter = listeners.getListeners();
      if (iter != null) 
      {
        while(iter.hasMoreElements())
        {
          GrammarProviderListener l = 
            (GrammarProviderListener)iter.nextElement();
          // Every listener receives the same event object, in enumeration order. An exception from
          // one listener stops delivery to the rest.
          l.grammarProviderChanged(event);
        }
      }
    }
  }

  protected void fireEvent(Set grammarsAdded,
                           Set grammarsRemoved,
                           Set grammarsChanged)
  {
    GrammarProviderEvent event =
      new GrammarProviderEvent(this,
                               grammarsAdded,
                               grammarsRemoved, grammarsChanged);
    fireEvent(event);
  }

  protected void fireGrammarAddedEvent(Grammar grammar)
  {
    GrammarProviderEvent event = new GrammarProviderEvent(this);
    event.notifyGrammarAdded(grammar);
    fireEvent(event);
  }

  protected void fireGrammarRemovedEvent(Grammar grammar)
  {
    GrammarProviderEvent event = new GrammarProviderEvent(this);
    event.notifyGrammarRemoved(grammar);
    fireEvent(event);
  }

  protected void fireGrammarChangedEvent(Grammar grammar)
  {
    GrammarProviderEvent event =
      new GrammarProviderEvent(this);
    event.notifyGrammarChanged(grammar);
    fireEvent(event);
  }

  /**
   * Returns null until the first listener is added.
   */
  protected ListenerManager getListenerManager()
  {
    return _listeners;
  }

  private ListenerManager _listeners;
}
