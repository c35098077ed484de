package oracle.bali.xml.grammar;

import java.util.Collection;

/**
 * Supplies the variants of one ElementDef, selected by the value of one attribute.
 */
public interface FixedAttributeElementDefProvider
{
  /**
   * @return the name of the attribute whose value selects a variant
   */
  public QualifiedName getFixedAttributeName();

  /**
   * @return a Collection of the FixedAttributeElementDef variants
   */
  public Collection getFixedAttributeElementDefs();

  /**
   * @return the variant for the given attribute value, or null
   */
  public FixedAttributeElementDef getFixedAttributeElementDef(String value);
}
