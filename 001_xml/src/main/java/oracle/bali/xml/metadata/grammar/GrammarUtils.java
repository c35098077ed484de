/*
 * Resolves an XmlKey to the Grammar, ElementDef or AttributeDef it denotes, and finds where an
 * element definition path can start. The GrammarProvider overloads build a new GrammarResolver on
 * each call and delegate to the resolver versions. The typed getters cast the result of
 * getGrammarComponent, which dispatches on the key's node type and uses _getLastElementDef to
 * follow the key's element path. isElementDefGloballyDefined and
 * getMinimalElementDefPathStartIndex work together to find the innermost globally declared element
 * of a path.
 */
package oracle.bali.xml.metadata.grammar;

import java.util.Iterator;
import java.util.List;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.metadata.XmlKey;

public class GrammarUtils 
{
  public static final ElementDef getElementDef
    (GrammarProvider provider,
     XmlKey          key)
  {
    return getElementDef(new GrammarResolver(provider), key);
  }

  public static final AttributeDef getAttributeDef
    (GrammarProvider grammarProvider, 
     XmlKey          key)
  {
    return getAttributeDef(new GrammarResolver(grammarProvider), key);
  }

  public static final GrammarComponent getGrammarComponent
    (GrammarProvider grammarProvider,
     XmlKey          key)
  {
    return getGrammarComponent(new GrammarResolver(grammarProvider), key);
  }

    
  public static final GrammarComponent getGrammarComponent
    (GrammarResolver resolver,
     XmlKey          key)
  {
    GrammarComponent component = null;
    if (key != null)
    {
      String namespace   = key.getTargetNamespace();
      // Node type 0 is a grammar, 1 an element and 2 an attribute; any other type leaves the
      // result null.
      switch (key.getNodeType())
      {
        // grammar node
        case 0:
          component = resolver.getGrammarForNamespace(namespace);
          break;
        // element node
        case 1:
          component = _getLastElementDef(resolver, key);
          break;
        // attribute node
        case 2:
          // The attribute is looked up on the element its path resolves to. If the path is empty
          // or cannot be resolved, the attribute is looked up as a global attribute of the grammar
          // for its own namespace.
          ElementDef elementDef = _getLastElementDef(resolver, key);
          QualifiedName attrName = key.getAttributeQName();
    
          if (elementDef != null)
          {
            component = elementDef.getAttributeDefByName(attrName);
          } 
          else 
          {
            Grammar grammar = resolver.getGrammarForNamespace(attrName.getNamespace());
            if (grammar != null)
              component = grammar.getAttributeDefByName(attrName.getName());
          }
          break;

        default:
          break;
      }
    }
    return component;
  } // getGrammarComponent

  public static final Grammar getGrammar
    (GrammarResolver resolver,
     XmlKey          key)
  {
    // The cast only succeeds for keys of the matching node type; other keys give a
    // ClassCastException. The same holds for getElementDef and getAttributeDef below.
    return (Grammar) getGrammarComponent(resolver, key);
  }

  public static final ElementDef getElementDef
    (GrammarResolver resolver,
     XmlKey          key)
  {
    return (ElementDef) getGrammarComponent(resolver, key);
  }

  public static final AttributeDef getAttributeDef
    (GrammarResolver resolver,
     XmlKey          key)
  {
    return (AttributeDef) getGrammarComponent(resolver, key);
  }

  /**
   * Determines if ElementDef is a global element definition or not
   *
   * @return boolean true if element declaration is global; false is not
   */
  public static boolean isElementDefGloballyDefined(GrammarResolver resolver, ElementDef elementDef)
  {
    // A reference counts as global. Otherwise the definition is global only when it is the very
    // same object as the top-level definition of that local name in its namespace's grammar.
    boolean isGlobal = true;
    if (!elementDef.isReference())
    {
      String namespace = elementDef.getTargetNamespace();
      String localName = elementDef.getName();

      Grammar grammar = resolver.getGrammarForNamespace(namespace);

      if (grammar == null)
      {
        isGlobal = false;
      }
      else
      {
        ElementDef globalElementDef = grammar.getElementDefByName(localName);

        isGlobal = (elementDef == globalElementDef);
      }
    }

    return isGlobal;
  }

  /**
   * Copies element QNames from a generic ElementDef path list into an already
   * created-and-populated destination list. Allows for copying onto itself.
   * This avoids having to throw away and reallocate containers all the time.
   */
  public static void copyElementQNamesFromElementDefs(List elementDefs, int offset, List elementQNames)
  {
    int defSize = elementDefs.size();
    int defCount = defSize - offset;

    // In-place copy: reading index i+offset before writing index i means no source entry is
    // overwritten before it is read. Example: four defs and offset 1 put the QNames of defs 1 to 3
    // at indices 0 to 2. Index 3 still holds its ElementDef, so the caller must trim it.
    if(elementDefs == elementQNames)
    {
      for(int i = 0; i < defCount; i++)
      {
        ElementDef trimDef = (ElementDef) elementDefs.get(i + offset);
        elementQNames.set(i, trimDef.getQualifiedName());
      }
    }
    else
    {
      // Appends after whatever the destination already holds.
      for(int i = offset; i < defSize; i++)
      {
        ElementDef trimDef = (ElementDef) elementDefs.get(i);
        elementQNames.add(trimDef.getQualifiedName());
      }
    }
  }

  public static int getMinimalElementDefPathStartIndex(GrammarResolver resolver, List defPath, int offset)
  {
    int defPathSize = defPath.size();

    // Scans from the end back to offset and returns the last index whose entry is null or globally
    // defined, or -1 if none is. Example: [A global, B local, C local] with offset 0 checks C,
    // then B, then A, and returns 0.
    for (int i = defPathSize - 1; i >= offset; i--)
    {
      ElementDef currentDef = (ElementDef)defPath.get(i);

      if (currentDef == null)
        return i;

      if (isElementDefGloballyDefined(resolver, currentDef))
        return i;
    }

    return -1;
  }

  //  ////////////////// static methods ////////////////////
  /**
   * Walks the element path of the key through the grammars and returns
   * the ElementDef of its last element, or null if any step can't be resolved.
   */
  private static ElementDef _getLastElementDef(GrammarResolver resolver, XmlKey key)
  {
    List elementQNamePath = key.getElementQNamePath();
    ElementDef lastElementDef = null;
    if(elementQNamePath != null)
    {
      // The first QName is looked up as a top-level element of its namespace's grammar. Each later
      // QName is looked up as a child of the previous definition, so a null or empty path gives
      // null.
      for (Iterator iter = elementQNamePath.iterator(); iter.hasNext();)
      {
        QualifiedName qName = (QualifiedName) iter.next();      
        String namespace   = qName.getNamespace();
        String localName   = qName.getName();

        if (lastElementDef == null)
        {
          Grammar currGrammar = resolver.getGrammarForNamespace(namespace);
          if (currGrammar != null)
          {
            lastElementDef = currGrammar.getElementDefByName(localName);
          }
        } 
        else 
        {
          lastElementDef = lastElementDef.getElementDefByName(namespace, localName);
        }
        if (lastElementDef == null)
          break;
        // narrow the definition by a fixed attribute value, if one is given
        String attrNS = qName.getAttributeNamespace();
        String attrName = qName.getAttributeName();
        String attrValue = qName.getAttributeValue();
        // A QName that carries an attribute name and value narrows the definition to the one for
        // that fixed attribute value. If no such definition exists, the walk stops with null.
        if (attrName != null && attrValue != null)
        {
          QualifiedName attrQName = QualifiedName.getQualifiedName(attrNS,attrName);
          lastElementDef = resolver.getFixedAttributeElementDef(lastElementDef, attrQName, attrValue);
        }
        if (lastElementDef == null)
          break;
      }
    }
    return lastElementDef;
  }

} // GrammarUtils
