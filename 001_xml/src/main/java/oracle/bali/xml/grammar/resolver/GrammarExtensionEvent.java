/*
 * Wraps a changed GrammarExtension as the source of an event.
 */
package oracle.bali.xml.grammar.resolver;

import java.util.EventObject;

/**
 * Tells that a GrammarExtension has changed.
 */
public class GrammarExtensionEvent
  extends EventObject
{
  public GrammarExtensionEvent(GrammarExtension source)
  {
    super(source);
  }

  public GrammarExtension getGrammarExtension()
  {
    // The cast holds because the only constructor takes a GrammarExtension.
    return (GrammarExtension)getSource();
  }
}
