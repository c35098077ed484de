/*
 * Adapts a Xerces attribute declaration, plus an optional attribute use, to AttributeDef. Name and
 * namespace come from the declaration, and the type is looked up through the shared
 * OracleSchemaFactory. Whether the attribute is required, and its default, come from the use when
 * there is one.
 */
package oracle.bali.xml.grammar.schema;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;

import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSConstants;

/**
 * A schema attribute: a use of it in a complex type, or a global declaration (no use).
 */
class OracleAttributeDef
  implements AttributeDef
{
  OracleAttributeDef(OracleSchemaFactory factory, XSAttributeDeclaration decl, XSAttributeUse use)
  {
    _factory = factory;
    _decl = decl;
    _use = use;
  }

  public String getName()
  {
    return _decl.getName();
  }

  public String getTargetNamespace()
  {
    return _decl.getNamespace();
  }

  public QualifiedName getQualifiedName()
  {
    return QualifiedName.getQualifiedName(getTargetNamespace(), getName());
  }

  public SimpleType getType()
  {
    return _factory.getSimpleType(_decl.getTypeDefinition());
  }

  public boolean isRequired()
  {
    // A global declaration has no use, so it is never required.
    return _use != null && _use.getRequired();
  }

  public String getDefaultValue()
  {
    // The use's value constraint takes precedence over the declaration's. For example, a
    // declaration default of "a" with a use fixed to "b" gives "b".
    if (_use != null && _use.getConstraintType() != XSConstants.VC_NONE)
      return _use.getValueConstraintValue().getNormalizedValue();
    if (_decl.getConstraintType() != XSConstants.VC_NONE)
      return _decl.getValueConstraintValue().getNormalizedValue();
    return null;
  }

  public synchronized Annotation getAnnotation()
  {
    // Created on first request, and only if the declaration has annotations, so null means none;
    // synchronized so only one wrapper is made.
    if (_annotation == null && _decl.getAnnotations().getLength() > 0)
      _annotation = new OracleAnnotation(_decl.getAnnotations());
    return _annotation;
  }

  public String toString()
  {
    return getQualifiedName().toString();
  }

  private final OracleSchemaFactory _factory;
  private final XSAttributeDeclaration _decl;
  private final XSAttributeUse _use;
  private Annotation _annotation;
}
