/*
 * Callback for GrammarResolverEvent objects, whose source is the reporting GrammarResolver.
 */
package oracle.bali.xml.grammar.resolver;

import java.util.EventListener;

public interface GrammarResolverListener
  extends EventListener
{
  public void grammarResolverChanged(GrammarResolverEvent e);
}
