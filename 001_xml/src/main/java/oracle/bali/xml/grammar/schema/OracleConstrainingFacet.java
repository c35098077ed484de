/*
 * Copies an Oracle parser facet's id and value into the common facet class, passing the values
 * list only for facet id 10 and null for every other id.
 */
package oracle.bali.xml.grammar.schema;

import oracle.bali.xml.grammar.common.ConstrainingFacetImpl;

import oracle.xml.parser.schema.XSDConstrainingFacet;

/**
 * A constraining facet of a schema simple type.
 */
class OracleConstrainingFacet
  extends ConstrainingFacetImpl
{
  OracleConstrainingFacet(XSDConstrainingFacet facet)
  {
    super(null, facet.getFacetId(), facet.getValue(),
          (facet.getFacetId() == 10) ? facet.getValues() : null);
  }
}
