package oracle.bali.xml.grammar;

import java.net.URL;

/**
 * The definitions of one target namespace.
 */
public interface Grammar
  extends GrammarComponent
{
  /**
   * @return the globally defined element with the given local name, or null
   */
  public ElementDef getElementDefByName(String localName);

  /**
   * @return the globally defined attribute with the given local name, or null
   */
  public AttributeDef getAttributeDefByName(String localName);

  /**
   * @return the identifier of the source of this grammar
   */
  public GrammarIdentifier getGrammarIdentifier();

  /**
   * @return the URL this grammar was loaded from, or null
   */
  public URL getLocation();
}
