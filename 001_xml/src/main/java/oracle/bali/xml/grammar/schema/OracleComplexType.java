/*
 * Wraps a Xerces complex type definition as a ComplexType. Answers come from the Xerces object,
 * and nested components are turned into wrappers through the shared factory. The base type and the
 * attribute wildcard come from the factory's caches, while the content group is built here once
 * and kept in _group under this object's lock.
 */
package oracle.bali.xml.grammar.schema;

import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;

import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSParticle;

/**
 * A schema complex type.
 */
class OracleComplexType
  implements ComplexType
{
  OracleComplexType(OracleSchemaFactory factory, XSComplexTypeDefinition type)
  {
    _factory = factory;
    _type = type;
  }

  public String getName()
  {
    // An anonymous type reports a null name, so toString also returns null for it.
    return _type.getAnonymous() ? null : _type.getName();
  }

  public String getTargetNamespace()
  {
    return _type.getNamespace();
  }

  /**
   * @return 3 empty, 4 mixed, 5 simple content, 6 element only
   */
  public int getVariety()
  {
    // Element-only content, and any content type not listed here, falls to the default and gives
    // 6.
    switch (_type.getContentType())
    {
      case XSComplexTypeDefinition.CONTENTTYPE_EMPTY:
        return 3;
      case XSComplexTypeDefinition.CONTENTTYPE_MIXED:
        return 4;
      case XSComplexTypeDefinition.CONTENTTYPE_SIMPLE:
        return 5;
      default:
        return 6;
    }
  }

  public Wildcard getAttributeWildcard()
  {
    return _factory.getWildcard(_type.getAttributeWildcard());
  }

  public synchronized ContentGroup getContentGroup()
  {
    XSParticle particle = _type.getParticle();
    // Stays null, and is checked again on each call, when the type has no particle or its
    // particle's term is not a model group.
    if (_group == null && particle != null && particle.getTerm() instanceof XSModelGroup)
      _group = new OracleContentGroup(_factory, particle);
    return _group;
  }

  public Type getBaseType()
  {
    return _factory.getType(_type.getBaseType());
  }

  public String toString()
  {
    return getName();
  }

  private final OracleSchemaFactory _factory;
  private final XSComplexTypeDefinition _type;
  private ContentGroup _group;
}
