/*
 * Ties a GrammarChangeEvent to a GrammarProvider source. Both constructors pass straight to the
 * superclass, which copies the given sets and treats null as empty.
 */
package oracle.bali.xml.grammar;

import java.util.Set;

/**
 * The grammars added, removed and changed at a GrammarProvider.
 */
public class GrammarProviderEvent
  extends GrammarChangeEvent
{
  public GrammarProviderEvent(GrammarProvider source)
  {
    super(source);
  }

  public GrammarProviderEvent(GrammarProvider source,
                              Set grammarsAdded,
                              Set grammarsRemoved,
                              Set grammarsChanged)
  {
    super(source, grammarsAdded, grammarsRemoved, grammarsChanged);
  }
}
