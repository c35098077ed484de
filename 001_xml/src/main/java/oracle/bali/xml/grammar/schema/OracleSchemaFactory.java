/*
 * Builds schemas with the Oracle XSD builder, reads the resulting Xerces model, and wraps each
 * namespace and component in a grammar object. All wrappers live in identity maps keyed by the
 * Xerces objects, so the same component gives the same wrapper every time. The wrapper classes
 * call back into the package methods here to wrap what they reference. Every method that reads or
 * writes a cache runs under the factory's lock, and clearCache drops all caches together with the
 * builder.
 */
package oracle.bali.xml.grammar.schema;

import java.net.URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;

import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.schema.XSDSimpleType;

import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSNamespaceItem;
import org.apache.xerces.xs.XSNamespaceItemList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.XSWildcard;

/**
 * Builds Grammars from XML Schema documents. A factory keeps what it built: a namespace built
 * once gives the same Grammar, and each schema component the same object, on later calls.
 * Global elements are added to the substitution groups of their heads as their grammars are
 * built.
 */
public class OracleSchemaFactory
{
  public OracleSchemaFactory()
  {
  }

  /**
   * @return one Grammar for each target namespace of the schema at url and of the schemas it
   * includes and imports
   */
  public synchronized Grammar[] buildSchemas(URL url)
    throws GrammarException
  {
    XSModel model;
    try
    {
      // Any exception from building or from getXSModel is rethrown as a GrammarException that
      // names the URL and keeps the cause.
      model = _builder.build(url).getXSModel();
    }
    catch (Exception e)
    {
      throw new GrammarException("Cannot build the schema " + url + ": " + e.getMessage(), e);
    }
    List grammars = new ArrayList();
    List newGrammars = new ArrayList();
    XSNamespaceItemList items = model.getNamespaceItems();
    for (int i = 0; i < items.getLength(); i++)
    {
      XSNamespaceItem item = items.item(i);
      // The XML Schema namespace itself gets no Grammar.
      if (_XSD.equals(item.getSchemaNamespace()))
        continue;
      // A namespace that was already built returns its existing Grammar, which keeps its earlier
      // namespace item; only namespaces new to this factory are created and recorded.
      OracleGrammar grammar = (OracleGrammar)_grammars.get(item.getSchemaNamespace());
      if (grammar == null)
      {
        grammar = new OracleGrammar(this, item);
        _grammars.put(item.getSchemaNamespace(), grammar);
        newGrammars.add(grammar);
      }
      grammars.add(grammar);
    }
    // Substitution groups are filled only after every new grammar is registered, and only from new
    // grammars, so a second build of the same namespace does not add the same members again.
    for (int i = 0; i < newGrammars.size(); i++)
      _addToSubstitutionGroups((OracleGrammar)newGrammars.get(i));
    return (Grammar[])grammars.toArray(new Grammar[grammars.size()]);
  }

  /**
   * Forgets all that was built.
   */
  public synchronized void clearCache()
  {
    // Wrappers already handed out keep working but are no longer returned; a later build of the
    // same namespace makes new ones.
    _builder = new XSDBuilder();
    _grammars.clear();
    _simpleTypes.clear();
    _components.clear();
    _references.clear();
  }

  synchronized OracleSimpleType getSimpleTypeWrapper(XSDSimpleType type)
  {
    OracleSimpleType wrapper = (OracleSimpleType)_simpleTypes.get(type);
    // A null type yields null and is never cached.
    if (wrapper == null && type != null)
    {
      wrapper = new OracleSimpleType(this, type);
      _simpleTypes.put(type, wrapper);
    }
    return wrapper;
  }

  SimpleType getSimpleType(XSSimpleTypeDefinition type)
  {
    return getSimpleTypeWrapper(XSDSimpleType.getInstance(type));
  }

  synchronized Type getType(XSTypeDefinition type)
  {
    // Simple types are checked first because they go through the separate Oracle simple type
    // cache; any other non-null definition is taken to be complex.
    if (type instanceof XSSimpleTypeDefinition)
      return getSimpleType((XSSimpleTypeDefinition)type);
    if (type == null)
      return null;
    Type wrapper = (Type)_components.get(type);
    if (wrapper == null)
    {
      wrapper = new OracleComplexType(this, (XSComplexTypeDefinition)type);
      _components.put(type, wrapper);
    }
    return wrapper;
  }

  /**
   * @param reference true for a ref= particle to a global element
   */
  synchronized OracleElementDef getElementDef(XSElementDeclaration decl, boolean reference)
  {
    // References get their own map, so a ref= particle and the global declaration it names are
    // distinct wrappers with different isReference values. A reference still reaches the
    // declaration's substitution group through the non-reference wrapper.
    Map cache = reference ? _references : _components;
    OracleElementDef def = (OracleElementDef)cache.get(decl);
    if (def == null)
    {
      def = new OracleElementDef(this, decl, reference);
      cache.put(decl, def);
    }
    return def;
  }

  synchronized OracleAttributeDef getAttributeDef(XSAttributeUse use)
  {
    OracleAttributeDef def = (OracleAttributeDef)_components.get(use);
    if (def == null)
    {
      def = new OracleAttributeDef(this, use.getAttrDeclaration(), use);
      _components.put(use, def);
    }
    return def;
  }

  synchronized OracleAttributeDef getAttributeDef(XSAttributeDeclaration decl)
  {
    OracleAttributeDef def = (OracleAttributeDef)_components.get(decl);
    if (def == null)
    {
      def = new OracleAttributeDef(this, decl, null);
      _components.put(decl, def);
    }
    return def;
  }

  synchronized Wildcard getWildcard(XSWildcard wildcard)
  {
    if (wildcard == null)
      return null;
    Wildcard wrapper = (Wildcard)_components.get(wildcard);
    if (wrapper == null)
    {
      wrapper = new OracleWildcard(wildcard);
      _components.put(wildcard, wrapper);
    }
    return wrapper;
  }

  /**
   * @return the ElementDef, Wildcard or ContentGroup of a particle
   */
  synchronized Object getParticleTerm(XSParticle particle)
  {
    XSTerm term = particle.getTerm();
    if (term instanceof XSElementDeclaration)
    {
      XSElementDeclaration decl = (XSElementDeclaration)term;
      // A global-scope declaration inside a content model can only appear through ref=, so it gets
      // the reference wrapper; local declarations get the plain one.
      return getElementDef(decl, decl.getScope() == XSConstants.SCOPE_GLOBAL);
    }
    if (term instanceof XSWildcard)
      return getWildcard((XSWildcard)term);
    // Model groups are keyed by the particle, not by the group, because the wrapper carries the
    // particle's occurrence bounds; a term of any other kind yields null.
    Object group = _components.get(particle);
    if (group == null && term instanceof XSModelGroup)
    {
      group = new OracleContentGroup(this, particle);
      _components.put(particle, group);
    }
    return group;
  }

  /**
   * Adds each global element of grammar to the group of its head, and of the head's heads.
   */
  private void _addToSubstitutionGroups(OracleGrammar grammar)
  {
    XSNamedMap elements = grammar.getNamespaceItem().getComponents(XSConstants.ELEMENT_DECLARATION);
    for (int i = 0; i < elements.getLength(); i++)
    {
      XSElementDeclaration decl = (XSElementDeclaration)elements.item(i);
      ElementDef member = getElementDef(decl, false);
      // Walks the head chain so the member joins every ancestor's group. For example, for C headed
      // by B, which is headed by A, C is added to both B's group and A's group. The walk stops at
      // a declaration with no head, or when the chain comes back to the starting declaration.
      for (XSElementDeclaration head = decl.getSubstitutionGroupAffiliation();
           head != null && head != decl; head = head.getSubstitutionGroupAffiliation())
      {
        getElementDef(head, false).getOrCreateSubstitutionGroup().addElementDef(member);
      }
    }
  }

  private static final String _XSD = "http://www.w3.org/2001/XMLSchema";

  private XSDBuilder _builder = new XSDBuilder();
  // target namespace to OracleGrammar
  private final Map _grammars = new HashMap();
  /**
   * Maps each Oracle simple type to its wrapper, by identity.
   */
  private final Map _simpleTypes = new IdentityHashMap();
  // Xerces component to its wrapper
  private final Map _components = new IdentityHashMap();
  /**
   * Holds global declarations used through ref=, kept apart from their non-reference wrappers in
   * _components.
   */
  private final Map _references = new IdentityHashMap();
}
