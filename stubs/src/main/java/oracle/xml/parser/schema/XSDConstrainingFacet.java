// Stand-in for the vendor XML Schema processor's facet, over a Xerces facet.
package oracle.xml.parser.schema;

import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSFacet;
import org.apache.xerces.xs.XSMultiValueFacet;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSSimpleTypeDefinition;

public class XSDConstrainingFacet
{
  XSDConstrainingFacet(XSObject facet)
  {
    _facet = facet;
  }

  /**
   * 1 minInclusive, 2 minExclusive, 3 maxInclusive, 4 maxExclusive, 5 totalDigits,
   * 6 fractionDigits, 7 length, 8 maxLength, 9 minLength, 10 enumeration, 11 pattern,
   * 12 whiteSpace
   */
  public int getFacetId()
  {
    short kind = (_facet instanceof XSFacet) ? ((XSFacet)_facet).getFacetKind() :
                 ((XSMultiValueFacet)_facet).getFacetKind();
    // Xerces numbers the facets as bits, 1 (length) to 2048 (enumeration)
    for (int i = 0; i < _KINDS.length; i++)
    {
      if (_KINDS[i] == kind)
        return i + 1;
    }
    return 0;
  }

  /** The value; for a pattern or enumeration facet, the values separated by " | ". */
  public String getValue()
  {
    if (_facet instanceof XSFacet)
      return ((XSFacet)_facet).getLexicalFacetValue();
    return String.join(" | ", getValues());
  }

  /** The values of a pattern or enumeration facet; a single value otherwise. */
  public List getValues()
  {
    List values = new ArrayList();
    if (_facet instanceof XSFacet)
    {
      values.add(((XSFacet)_facet).getLexicalFacetValue());
    }
    else
    {
      StringList list = ((XSMultiValueFacet)_facet).getLexicalFacetValues();
      for (int i = 0; i < list.getLength(); i++)
        values.add(list.item(i));
    }
    return values;
  }

  private static final short[] _KINDS = {
    XSSimpleTypeDefinition.FACET_MININCLUSIVE, XSSimpleTypeDefinition.FACET_MINEXCLUSIVE,
    XSSimpleTypeDefinition.FACET_MAXINCLUSIVE, XSSimpleTypeDefinition.FACET_MAXEXCLUSIVE,
    XSSimpleTypeDefinition.FACET_TOTALDIGITS, XSSimpleTypeDefinition.FACET_FRACTIONDIGITS,
    XSSimpleTypeDefinition.FACET_LENGTH, XSSimpleTypeDefinition.FACET_MAXLENGTH,
    XSSimpleTypeDefinition.FACET_MINLENGTH, XSSimpleTypeDefinition.FACET_ENUMERATION,
    XSSimpleTypeDefinition.FACET_PATTERN, XSSimpleTypeDefinition.FACET_WHITESPACE
  };

  private final XSObject _facet;
}
