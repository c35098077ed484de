package oracle.bali.xml.metadata;

import java.util.ArrayList;
import java.util.List;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.metadata.grammar.GrammarUtils;

/**
 * Derives the key of a child element or attribute from the key of its parent element. An element
 * path starts at the last element that is globally defined, or that the grammars don't know, so
 * that equal definitions get equal keys wherever they are used.
 */
public class DerivedXmlKey
{
  public static XmlKey createElementKey(GrammarResolver resolver,
                                        XmlKey parentKey,
                                        QualifiedName childQName)
  {
    List path = new ArrayList(parentKey.getElementQNamePath());
    path.add(childQName);
    List defs = new ArrayList(path.size());
    ElementDef def = null;
    for (int i = 0; i < path.size(); i++)
    {
      QualifiedName name = (QualifiedName)path.get(i);
      ElementDef childDef = (def != null) ?
        def.getElementDefByName(name.getNamespace(), name.getName()) : null;
      if (childDef == null)
      {
        // an element the parent does not declare, such as one a wildcard allows, is global
        Grammar grammar = resolver.getGrammarForNamespace(name.getNamespace());
        childDef = (grammar != null) ? grammar.getElementDefByName(name.getName()) : null;
      }
      if (childDef != null && name.getAttributeName() != null && name.getAttributeValue() != null)
      {
        childDef = resolver.getFixedAttributeElementDef(childDef,
                     QualifiedName.getQualifiedName(name.getAttributeNamespace(),
                                                    name.getAttributeName()),
                     name.getAttributeValue());
      }
      def = childDef;
      defs.add(def);
    }
    int start = Math.max(0, GrammarUtils.getMinimalElementDefPathStartIndex(resolver, defs, 0));
    List keyPath = new ArrayList(path.size() - start);
    if (defs.get(start) == null)
      keyPath.add(path.get(start++));
    GrammarUtils.copyElementQNamesFromElementDefs(defs, start, keyPath);
    return ImmutableXmlKey.createElementKey(keyPath);
  }

  /**
   * An attribute that the element does not declare, but its namespace's grammar declares
   * globally, gets a key with an empty path.
   */
  public static XmlKey createAttributeKey(GrammarResolver resolver,
                                          XmlKey elementKey,
                                          QualifiedName attributeQName)
  {
    List path = elementKey.getElementQNamePath();
    if (attributeQName.getNamespace() != null &&
        GrammarUtils.getAttributeDef(resolver, ImmutableXmlKey.createAttributeKey(path,
                                                                    attributeQName)) == null)
    {
      Grammar grammar = resolver.getGrammarForNamespace(attributeQName.getNamespace());
      if (grammar != null && grammar.getAttributeDefByName(attributeQName.getName()) != null)
        path = new ArrayList();
    }
    return ImmutableXmlKey.createAttributeKey(path, attributeQName);
  }

  private DerivedXmlKey()
  {
  }
}
