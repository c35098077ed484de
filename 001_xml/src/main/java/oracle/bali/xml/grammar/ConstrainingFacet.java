package oracle.bali.xml.grammar;

import java.util.Collection;

/**
 * A constraining facet of a simple type.
 */
public interface ConstrainingFacet
{
  /**
   * @return 1 minInclusive, 2 minExclusive, 3 maxInclusive, 4 maxExclusive, 5 totalDigits,
   * 6 fractionDigits, 7 length, 8 maxLength, 9 minLength, 10 enumeration, 11 pattern,
   * 12 whiteSpace
   */
  public int getFacetID();

  public String getConstraintValue();

  /**
   * @return the values of an enumeration facet; null for other facets
   */
  public Collection getEnumerationValues();
}
