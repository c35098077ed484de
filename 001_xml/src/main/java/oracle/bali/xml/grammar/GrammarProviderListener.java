/*
 * Receives GrammarProviderEvents when a provider's grammars change.
 */
package oracle.bali.xml.grammar;

import java.util.EventListener;

public interface GrammarProviderListener
  extends EventListener
{
  public void grammarProviderChanged(GrammarProviderEvent e);
}
