/*
 * Wraps a Xerces element declaration as an ElementDef, with a flag that tells a ref= particle
 * apart from the declaration itself; the factory keeps one wrapper per declaration for each flag
 * value. Type, attribute and annotation wrappers are obtained lazily, and attribute uses and
 * annotations are cached here. Child lookup walks the type's content group through the factory's
 * wrappers. Substitution groups are filled in by the factory and kept only on the non-reference
 * wrapper, which reference wrappers consult.
 */
package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SubstitutionGroup;
import oracle.bali.xml.grammar.Type;

import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSTypeDefinition;

/**
 * A schema element: a global or local declaration, or a reference (ref=) to a global one.
 */
class OracleElementDef
  implements ElementDef
{
  OracleElementDef(OracleSchemaFactory factory, XSElementDeclaration decl, boolean reference)
  {
    _factory = factory;
    _decl = decl;
    _reference = reference;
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

  public Type getType()
  {
    return _factory.getType(_decl.getTypeDefinition());
  }

  public synchronized Collection getAttributeDefs()
  {
    if (_attributeDefs == null)
    {
      // Only a complex type has attribute uses; a simple type yields an empty, unmodifiable list,
      // which is still cached.
      List defs = new ArrayList();
      XSTypeDefinition type = _decl.getTypeDefinition();
      if (type instanceof XSComplexTypeDefinition)
      {
        XSObjectList uses = ((XSComplexTypeDefinition)type).getAttributeUses();
        for (int i = 0; i < uses.getLength(); i++)
          defs.add(_factory.getAttributeDef((XSAttributeUse)uses.item(i)));
      }
      _attributeDefs = Collections.unmodifiableList(defs);
    }
    return _attributeDefs;
  }

  public AttributeDef getAttributeDefByName(String namespace, String localName)
  {
    // An empty namespace is treated as no namespace, so it matches qualified names built with
    // null.
    return getAttributeDefByName(QualifiedName.getQualifiedName("".equals(namespace) ? null :
                                                                namespace, localName));
  }

  public AttributeDef getAttributeDefByName(QualifiedName name)
  {
    for (Iterator iter = getAttributeDefs().iterator(); iter.hasNext(); )
    {
      AttributeDef def = (AttributeDef)iter.next();
      if (def.getQualifiedName().equals(name))
        return def;
    }
    return null;
  }

  public ElementDef getElementDefByName(String namespace, String localName)
  {
    // A simple type, or a complex type without model-group content, returns null because no child
    // element can be declared under it.
    Type type = getType();
    if (!(type instanceof ComplexType))
      return null;
    ContentGroup group = ((ComplexType)type).getContentGroup();
    QualifiedName name = QualifiedName.getQualifiedName("".equals(namespace) ? null : namespace,
                                                        localName);
    return (group != null) ? _findElementDef(group, name) : null;
  }

  public SubstitutionGroup getSubstitutionGroup()
  {
    // The factory fills groups only on the non-reference wrapper of a global declaration, so a
    // reference asks that wrapper, fetched for the same Xerces declaration.
    if (_reference)
      return _factory.getElementDef(_decl, false).getSubstitutionGroup();
    return _substitutionGroup;
  }

  public String getDefaultValue()
  {
    // Returns the normalized default or fixed value; an element with no value constraint returns
    // null.
    if (_decl.getConstraintType() == XSConstants.VC_NONE)
      return null;
    return _decl.getValueConstraintValue().getNormalizedValue();
  }

  public boolean isReference()
  {
    return _reference;
  }

  public synchronized Annotation getAnnotation()
  {
    // Built once from the declaration's annotations; when there are none it stays null and is
    // rechecked on each call.
    if (_annotation == null && _decl.getAnnotations().getLength() > 0)
      _annotation = new OracleAnnotation(_decl.getAnnotations());
    return _annotation;
  }

  public String toString()
  {
    return getQualifiedName().toString();
  }

  /**
   * @return the group this global element heads, created if needed; called under the lock of
   * the factory
   */
  SubstitutionGroup getOrCreateSubstitutionGroup()
  {
    // Created lazily, so only elements that actually head a group carry one.
    if (_substitutionGroup == null)
      _substitutionGroup = new SubstitutionGroup();
    return _substitutionGroup;
  }

  /**
   * Searches depth-first in particle order. Nested groups are searched recursively, an element
   * matches by its own name or by a member of its substitution group, and wildcards are skipped.
   * The first match wins, so an earlier particle shadows a later one with the same name.
   */
  private static ElementDef _findElementDef(ContentGroup group, QualifiedName name)
  {
    for (Iterator iter = group.getParticles().iterator(); iter.hasNext(); )
    {
      Object particle = iter.next();
      ElementDef found = null;
      if (particle instanceof ContentGroup)
      {
        found = _findElementDef((ContentGroup)particle, name);
      }
      else if (particle instanceof ElementDef)
      {
        ElementDef def = (ElementDef)particle;
        SubstitutionGroup substGroup = def.getSubstitutionGroup();
        if (def.getQualifiedName().equals(name))
          found = def;
        else if (substGroup != null)
          found = substGroup.getElementDefByName(name);
      }
      if (found != null)
        return found;
    }
    return null;
  }

  private final OracleSchemaFactory _factory;
  private final XSElementDeclaration _decl;
  private final boolean _reference;
  /**
   * Volatile because the factory writes it under its own lock, while getSubstitutionGroup reads it
   * without one.
   */
  private volatile SubstitutionGroup _substitutionGroup;
  private Collection _attributeDefs;
  private Annotation _annotation;
}
