/*
 * Wraps a Xerces wildcard, mapping its processContents and its namespace constraint to small
 * integer codes, and copies its namespace list once at construction.
 */
package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collection;

import oracle.bali.xml.grammar.Wildcard;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSWildcard;

/**
 * An xs:any or xs:anyAttribute wildcard.
 */
class OracleWildcard
  implements Wildcard
{
  OracleWildcard(XSWildcard wildcard)
  {
    _wildcard = wildcard;
    StringList list = wildcard.getNsConstraintList();
    _namespaces = new ArrayList();
    for (int i = 0; list != null && i < list.getLength(); i++)
    {
      String ns = list.item(i);
      // An empty string stands for the absent namespace and is stored as null, so contains(null)
      // finds it.
      _namespaces.add("".equals(ns) ? null : ns);
    }
  }

  public int getProcessingRule()
  {
    // Lax maps to 1, skip maps to 2, and strict or anything else maps to 0.
    switch (_wildcard.getProcessContents())
    {
      case XSWildcard.PC_LAX:
        return 1;
      case XSWildcard.PC_SKIP:
        return 2;
      default:
        return 0;
    }
  }

  public int getNamespaceConstraintType()
  {
    // NOT maps to 1, a list maps to 2, and any or anything else maps to 0.
    switch (_wildcard.getConstraintType())
    {
      case XSWildcard.NSCONSTRAINT_NOT:
        return 1;
      case XSWildcard.NSCONSTRAINT_LIST:
        return 2;
      default:
        return 0;
    }
  }

  public Collection getNamespaces()
  {
    return _namespaces;
  }

  private final XSWildcard _wildcard;
  private final Collection _namespaces;
}
