/*
 * Serves metadata items and functions read from the appinfo annotations of the schema components
 * that the GrammarResolver finds for an XmlKey. _getMetadata parses each component's appinfo once
 * into an items map and a fixed-attribute variant map, and caches the pair by component. As a side
 * effect it registers any declared functions into the shared _functions registry. getMetadataItem
 * and getFunction read through that cache, and grammarResolverChanged drops the cache and the
 * registry together, all under this object's lock.
 */
package oracle.bali.xml.metadata.grammar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.resolver.GrammarResolverEvent;
import oracle.bali.xml.grammar.resolver.GrammarResolverListener;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.MetadataFunctionRegistry;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.util.MetadataProviderUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A MetadataProvider that reads metadata items from the xs:appinfo of the schema components that
 * XmlKeys resolve to. Each child element of an appinfo is an item, named by its qualified name,
 * except the elements of the metadata namespace that declare functions ("functions") and the
 * items of fixed-attribute variants ("fixedAttribute"). A variant has the items of its element,
 * overridden by those of its fixedValue.
 */
public class GrammarMetadataProvider implements MetadataProvider, GrammarResolverListener
{
  /**
   * Registers itself with the resolver so that cached metadata is discarded whenever the grammars
   * change.
   */
  public GrammarMetadataProvider(GrammarResolver resolver)
  {
    _resolver = resolver;
    _resolver.addGrammarResolverListener(this);
  }

  public Object getMetadataItem(Object key, Object itemKey)
  {
    if (!(key instanceof XmlKey))
      return null;
    XmlKey xmlKey = (XmlKey)key;
    GrammarComponent component = GrammarUtils.getGrammarComponent(_resolver, xmlKey);
    // Fallback for element keys (DOM node type 1) that match no component; only a last path step
    // that carries an attribute name gets a different lookup, and every other key falls through to
    // the null-component case below.
    if (component == null && xmlKey.getNodeType() == 1 && !xmlKey.getElementQNamePath().isEmpty())
    {
      List path = new ArrayList(xmlKey.getElementQNamePath());
      QualifiedName last = (QualifiedName)path.get(path.size() - 1);
      if (last.getAttributeName() != null)
      {
        // Strips the attribute parts from the last step so that the path names the plain element,
        // whose metadata holds the variants.
        path.set(path.size() - 1, QualifiedName.getQualifiedName(last.getNamespace(),
                                                                 last.getName()));
        Object[] metadata =
          _getMetadata(GrammarUtils.getGrammarComponent(_resolver,
                                                        ImmutableXmlKey.createElementKey(path)));
        Map values = (Map)((Map)metadata[1]).get(
          QualifiedName.getQualifiedName(last.getAttributeNamespace(), last.getAttributeName()));
        // metadata[1] maps an attribute QualifiedName to an attribute value to items; a missing
        // attribute or value leaves variant null.
        Map variant = (values != null) ? (Map)values.get(last.getAttributeValue()) : null;
        // containsKey lets a variant override an element item even with a null value; any item the
        // variant lacks comes from the element's own items.
        if (variant != null && variant.containsKey(itemKey))
          return variant.get(itemKey);
        return ((Map)metadata[0]).get(itemKey);
      }
    }
    // A null component yields the shared empty maps, so an unknown key returns null instead of
    // failing.
    return ((Map)_getMetadata(component)[0]).get(itemKey);
  }

  /**
   * Functions are declared in the appinfo of the schema of their namespace.
   */
  public Object getFunction(String namespace, String name)
  {
    GrammarComponent grammar = _resolver.getGrammarForNamespace(namespace);
    // Building the grammar's metadata is what fills _functions from its functions elements;
    // holding the lock keeps grammarResolverChanged from swapping the registry between that fill
    // and the lookup.
    synchronized (this)
    {
      _getMetadata(grammar);
      return _functions.getFunction(namespace, name);
    }
  }

  public Collection getPseudoXmlKeys(Object baseKey)
  {
    return Collections.EMPTY_LIST;
  }

  /**
   * Both must be reset together: functions are registered only when a component is first cached,
   * so a kept cache would never refill a new registry, and a kept registry would be registered
   * into again after the re-read.
   */
  public synchronized void grammarResolverChanged(GrammarResolverEvent e)
  {
    _metadata.clear();
    _functions = new MetadataFunctionRegistry();
  }

  /**
   * @return the items of the component, and its fixed-attribute variants: attribute name to
   * value to items
   */
  private synchronized Object[] _getMetadata(GrammarComponent component)
  {
    if (component == null)
      return _EMPTY;
    Object[] metadata = (Object[])_metadata.get(component);
    // Only the first call for a component reads its annotation; later calls return the cached
    // pair.
    if (metadata == null)
    {
      Map items = new HashMap();
      Map variants = new HashMap();
      Annotation annotation = component.getAnnotation();
      List appInfos = (annotation != null) ? annotation.getAppInfo() : Collections.EMPTY_LIST;
      for (Iterator iter = appInfos.iterator(); iter.hasNext(); )
      {
        for (Node child = ((Node)iter.next()).getFirstChild(); child != null;
             child = child.getNextSibling())
        {
          // Text, comments and other non-element children of an appinfo are skipped.
          if (child.getNodeType() != Node.ELEMENT_NODE)
            continue;
          boolean inMetadataNamespace = _METADATA_NAMESPACE.equals(child.getNamespaceURI());
          // Functions are registered under the component's target namespace. fixedAttribute
          // results are merged with putAll, so a later fixedAttribute for the same attribute
          // replaces the earlier value map. Any other element becomes an item under its qualified
          // name.
          if (inMetadataNamespace && "functions".equals(child.getLocalName()))
            MetadataProviderUtils.processFunctionsElement(component.getTargetNamespace(), child,
                                                          _functions, true);
          else if (inMetadataNamespace && "fixedAttribute".equals(child.getLocalName()))
            variants.putAll(MetadataProviderUtils.processFixedAttributeElement((Element)child));
          else
            MetadataProviderUtils.addMetadataToMap(items, (Element)child);
        }
      }
      metadata = new Object[] { items, variants };
      _metadata.put(component, metadata);
    }
    return metadata;
  }

  private final GrammarResolver _resolver;
  /**
   * Maps a component to Object[]{items, variants}; cleared when the resolver changes.
   */
  private final Map _metadata = new HashMap();
  /**
   * Not final because grammarResolverChanged replaces it.
   */
  private MetadataFunctionRegistry _functions = new MetadataFunctionRegistry();

  /**
   * Returned for a null component; callers only read from these maps.
   */
  private static final Object[] _EMPTY = { Collections.EMPTY_MAP, Collections.EMPTY_MAP };
  private static final String _METADATA_NAMESPACE = "http://xmlns.oracle.com/bali/xml/metadata";
}
