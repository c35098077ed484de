/*
 * Callback that a GrammarExtension calls with its change event, once registered through
 * addGrammarExtensionListener.
 */
package oracle.bali.xml.grammar.resolver;

import java.util.EventListener;

public interface GrammarExtensionListener
  extends EventListener
{
  public void grammarExtensionChanged(GrammarExtensionEvent e);
}
