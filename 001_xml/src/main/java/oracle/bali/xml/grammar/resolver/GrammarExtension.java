package oracle.bali.xml.grammar.resolver;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDefProvider;

/**
 * Adds information to the grammar of one namespace, such as the fixed-attribute variants of its
 * elements. Attached to a GrammarResolver with addGrammarExtension.
 */
public interface GrammarExtension
{
  /**
   * @return the namespace extended, or null for no namespace
   */
  public String getNamespace();

  /**
   * @return the provider of the fixed-attribute variants of elementDef, or null if there is none
   */
  public FixedAttributeElementDefProvider
    getFixedAttributeElementDefProvider(ElementDef elementDef);

  public void addGrammarExtensionListener(GrammarExtensionListener l);
}
