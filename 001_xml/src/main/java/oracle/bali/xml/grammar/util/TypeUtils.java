package oracle.bali.xml.grammar.util;

import java.util.Collection;

import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;

/**
 * Helpers over grammar types.
 */
public final class TypeUtils
{
  private TypeUtils()
  {
  }

  /**
   * @param namespace the namespace to test; null or "" for no namespace
   * @return true if the wildcard's namespace constraint allows the namespace
   */
  public static boolean wildcardAllowsNamespace(Wildcard wildcard, String namespace)
  {
    if ("".equals(namespace))
      namespace = null;
    Collection namespaces = wildcard.getNamespaces();
    switch (wildcard.getNamespaceConstraintType())
    {
      case 0: // any
        return true;
      case 1: // not: never an absent namespace
        return namespace != null && !namespaces.contains(namespace);
      default: // list
        return namespaces.contains(namespace);
    }
  }

  /**
   * @return the first SimpleType among the base types of complexType, or null
   */
  public static SimpleType getSimpleTypeAncestor(ComplexType complexType)
  {
    Type type = complexType.getBaseType();
    while (type != null && type != complexType)
    {
      if (type instanceof SimpleType)
        return (SimpleType)type;
      Type base = ((ComplexType)type).getBaseType();
      if (base == type)
        break;
      type = base;
    }
    return null;
  }
}
