package oracle.bali.xml.grammar;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

/**
 * The grammars added, removed and changed at a source of grammars. The sets are never null and
 * are frozen by prepareForDelivery.
 */
public abstract class GrammarChangeEvent
  extends EventObject
{
  protected GrammarChangeEvent(Object source)
  {
    this(source, null, null, null);
  }

  protected GrammarChangeEvent(Object source,
                               Set grammarsAdded,
                               Set grammarsRemoved,
                               Set grammarsChanged)
  {
    super(source);
    _added = _copy(grammarsAdded);
    _removed = _copy(grammarsRemoved);
    _changed = _copy(grammarsChanged);
  }

  public void notifyGrammarAdded(Grammar grammar)
  {
    _added.add(grammar);
  }

  public void notifyGrammarRemoved(Grammar grammar)
  {
    _removed.add(grammar);
  }

  public void notifyGrammarChanged(Grammar grammar)
  {
    _changed.add(grammar);
  }

  public Set getGrammarsAdded()
  {
    return _added;
  }

  public Set getGrammarsRemoved()
  {
    return _removed;
  }

  public Set getGrammarsChanged()
  {
    return _changed;
  }

  public boolean hasGrammarsAdded()
  {
    return !_added.isEmpty();
  }

  /**
   * Called once before the event is delivered; the sets can't be changed afterwards.
   */
  public void prepareForDelivery()
  {
    _added = Collections.unmodifiableSet(_added);
    _removed = Collections.unmodifiableSet(_removed);
    _changed = Collections.unmodifiableSet(_changed);
  }

  private static Set _copy(Set grammars)
  {
    return (grammars == null) ? new HashSet() : new HashSet(grammars);
  }

  private Set _added;
  private Set _removed;
  private Set _changed;
}
