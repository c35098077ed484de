/*
 * Holds a facet's id, constraint value and enumeration values exactly as passed to the constructor
 * and returns them on request.
 */
package oracle.bali.xml.grammar.common;

import java.util.Collection;

import oracle.bali.xml.grammar.ConstrainingFacet;

/**
 * A constraining facet held as plain values.
 */
public class ConstrainingFacetImpl
  implements ConstrainingFacet
{
  public ConstrainingFacetImpl(String name, int facetId, String value, Collection enumValues)
  {
    _facetId = facetId;
    _value = value;
    // Stored without a copy, so later changes the caller makes to the collection show through
    // getEnumerationValues.
    _enumValues = enumValues;
  }

  public int getFacetID()
  {
    return _facetId;
  }

  public String getConstraintValue()
  {
    return _value;
  }

  public Collection getEnumerationValues()
  {
    return _enumValues;
  }

  private final int _facetId;
  private final String _value;
  private final Collection _enumValues;
}
