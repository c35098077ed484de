/*
 * Narrows the source of a GrammarChangeEvent to a GrammarResolver and passes the grammar sets to
 * the superclass.
 */
package oracle.bali.xml.grammar.resolver;

import java.util.Set;

import oracle.bali.xml.grammar.GrammarChangeEvent;

/**
 * The grammars added, removed and changed as seen through a GrammarResolver.
 */
public class GrammarResolverEvent
  extends GrammarChangeEvent
{
  /**
   * Starts with empty sets, filled later through the notify methods.
   */
  public GrammarResolverEvent(GrammarResolver source)
  {
    super(source);
  }

  /**
   * The event keeps copies of the given sets; a null set becomes an empty one.
   */
  public GrammarResolverEvent(GrammarResolver source,
                              Set grammarsAdded,
                              Set grammarsRemoved,
                              Set grammarsChanged)
  {
    super(source, grammarsAdded, grammarsRemoved, grammarsChanged);
  }
}
