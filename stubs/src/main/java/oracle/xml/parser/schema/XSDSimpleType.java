// Stand-in for the vendor XML Schema processor's simple type, over a Xerces simple type
// definition. There is one XSDSimpleType per definition, so types can be compared by identity.
package oracle.xml.parser.schema;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import org.apache.xerces.impl.dv.InvalidDatatypeValueException;
import org.apache.xerces.impl.dv.ValidatedInfo;
import org.apache.xerces.impl.dv.XSSimpleType;
import org.apache.xerces.impl.validation.ValidationState;
import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.util.NamespaceSupport;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTypeDefinition;

public class XSDSimpleType
{
  /** The one XSDSimpleType of definition, or null for null. */
  public static XSDSimpleType getInstance(XSSimpleTypeDefinition definition)
  {
    if (definition == null)
      return null;
    synchronized (_INSTANCES)
    {
      WeakReference ref = (WeakReference)_INSTANCES.get(definition);
      XSDSimpleType type = (ref != null) ? (XSDSimpleType)ref.get() : null;
      if (type == null)
      {
        type = new XSDSimpleType(definition);
        _INSTANCES.put(definition, new WeakReference(type));
      }
      return type;
    }
  }

  /** The built-in simple types of XML Schema by name. */
  public static Hashtable getBuiltInDatatypes()
  {
    synchronized (_INSTANCES)
    {
      if (_builtIns == null)
      {
        _builtIns = new Hashtable();
        XSNamedMap types = SchemaGrammar.SG_SchemaNS.getComponents(XSConstants.TYPE_DEFINITION);
        for (int i = 0; i < types.getLength(); i++)
        {
          XSTypeDefinition type = (XSTypeDefinition)types.item(i);
          if (type instanceof XSSimpleTypeDefinition)
            _builtIns.put(type.getName(), getInstance((XSSimpleTypeDefinition)type));
        }
      }
      return _builtIns;
    }
  }

  public XSSimpleTypeDefinition getDefinition()
  {
    return _definition;
  }

  public String getName()
  {
    return _definition.getName();
  }

  public String getTargetNS()
  {
    return _definition.getNamespace();
  }

  /** The simple type this one derives from, or null. */
  public XSDSimpleType getBase()
  {
    XSTypeDefinition base = _definition.getBaseType();
    return (base instanceof XSSimpleTypeDefinition) ? getInstance((XSSimpleTypeDefinition)base) :
           null;
  }

  /** The index of the primitive type in XSDTypeConstants.sTypes, -1 for none. */
  public int getBasicType()
  {
    XSSimpleTypeDefinition primitive = _definition.getPrimitiveType();
    return (primitive == null) ? -1 :
           Arrays.asList(XSDTypeConstants.sTypes).indexOf(primitive.getName());
  }

  /** "atomic", "list", "union", or "absent" for anySimpleType. */
  public String getVariety()
  {
    switch (_definition.getVariety())
    {
      case XSSimpleTypeDefinition.VARIETY_ATOMIC:
        return "atomic";
      case XSSimpleTypeDefinition.VARIETY_LIST:
        return "list";
      case XSSimpleTypeDefinition.VARIETY_UNION:
        return "union";
      default:
        return "absent";
    }
  }

  /** The facets in effect, those inherited included. */
  public XSDConstrainingFacet[] getFacets()
  {
    XSObjectList single = _definition.getFacets();
    XSObjectList multi = _definition.getMultiValueFacets();
    XSDConstrainingFacet[] facets =
      new XSDConstrainingFacet[single.getLength() + multi.getLength()];
    for (int i = 0; i < single.getLength(); i++)
      facets[i] = new XSDConstrainingFacet(single.item(i));
    for (int i = 0; i < multi.getLength(); i++)
      facets[single.getLength() + i] = new XSDConstrainingFacet(multi.item(i));
    return facets;
  }

  /** The whiteSpace value, or null if the facet is not defined. */
  public String getWSFacetValue()
  {
    return _definition.isDefinedFacet(XSSimpleTypeDefinition.FACET_WHITESPACE) ?
           _definition.getLexicalFacetValue(XSSimpleTypeDefinition.FACET_WHITESPACE) : null;
  }

  /** The member types of a union, or null. */
  public Vector getMemberTypes()
  {
    if (_definition.getVariety() != XSSimpleTypeDefinition.VARIETY_UNION)
      return null;
    XSObjectList members = _definition.getMemberTypes();
    Vector types = new Vector(members.getLength());
    for (int i = 0; i < members.getLength(); i++)
      types.add(getInstance((XSSimpleTypeDefinition)members.item(i)));
    return types;
  }

  /** The item type of a list, or null. */
  public XSDSimpleType getItemType()
  {
    return getInstance(_definition.getItemType());
  }

  /**
   * Checks value against this type and its facets. QName values are checked without prefix
   * bindings.
   */
  public void validateValue(String value)
    throws InvalidDatatypeValueException
  {
    ValidationState state = new ValidationState();
    state.setNamespaceSupport(new NamespaceSupport());
    ((XSSimpleType)_definition).validate(value, state, new ValidatedInfo());
  }

  public String toString()
  {
    return getName();
  }

  private XSDSimpleType(XSSimpleTypeDefinition definition)
  {
    _definition = definition;
  }

  private static final Map _INSTANCES = new WeakHashMap();
  private static Hashtable _builtIns;

  private final XSSimpleTypeDefinition _definition;
}
