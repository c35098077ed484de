package oracle.bali.xml.metadata.standalone;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;

/**
 * Utility methods on standalone metadata file models for file metadata enquiry.
 */
public class StandaloneUtils
{
  /**
   * Gets the map of metadata items defined in a metadata file registry for
   * a given XML location.
   * This includes the shared metadata of the location's namespace together
   * with the metadata defined for the location itself.
   *
   * @param metadataFileRegistry The metadata file registry to get XML location 
   *   metadata from.
   * @param key An XmlKey identifying a given XML location for metadata
   *    retrieval.
   * @return  A Map representing the collection metadata items for the given
   *   XML locator.
   */
  public static Map getMetadataMap(StandaloneMetadataFileRegistry metadataFileRegistry, 
                                   XmlKey key)
  {
    Map metadataMap = null;

    // start from the shared metadata of the key's namespace
    Map sharedMetadataMap = _getSharedMetadata(metadataFileRegistry, key);
    // Copies the shared map so that the putAll calls below never modify the registry's shared
    // metadata.
    metadataMap = new HashMap(sharedMetadataMap);
    
    MetadataComponent metadataComponent = 
      _getMetadataComponent(metadataFileRegistry, key);
    if (metadataComponent != null)
    {
      // element node
      if (key.getNodeType() == 1)
      {
        // An element key that has a component is expected to carry a non-empty path; its last step
        // selects the pseudo-key or fixed-attribute variant.
        List elementPath = key.getElementQNamePath();
        int lastIndex = elementPath.size() - 1;
        QualifiedName lastName = (QualifiedName) elementPath.get(lastIndex);

        // now look for identifier, pseudo-key or explicit attribute value path
        String identifier = lastName.getIdentifier();
        // The identifier branch returns the shared entries plus the pseudo-key entries only,
        // without the component's own map. The map is returned before the empty-map substitution
        // below, so it may be an empty HashMap.
        if (identifier != null)
        {
          ElementMetadata elementMetadata = (ElementMetadata) metadataComponent;
          Map pseudoKeyMetadataMap = 
            elementMetadata.getPseudoXmlKeyMetadataMap(identifier);
          if (pseudoKeyMetadataMap != null)
            metadataMap.putAll(pseudoKeyMetadataMap);
          
          return metadataMap;
        }
        else
        {
          String attrNS = lastName.getAttributeNamespace();
          String attrName = lastName.getAttributeName();
          String attrValue = lastName.getAttributeValue();
          // A fixed-attribute variant needs both a name and a value. Like the identifier branch,
          // it returns before the component's own map is merged.
          if (attrName != null && attrValue != null)
          {
            ElementMetadata elementMetadata = (ElementMetadata) metadataComponent;
            Map fixedAttrMetadataMap =
              elementMetadata.getFixedAttributeMetadataMap(attrNS, attrName,
                                                           attrValue);
            if (fixedAttrMetadataMap != null)
              metadataMap.putAll(fixedAttrMetadataMap);
            return metadataMap;
          }
        }
      }
      
      // Merged last, so the component's own entries replace shared entries that have the same key.
      Map metadataComponentMap = metadataComponent.getMetadataMap();
      if (metadataComponentMap != null)
          metadataMap.putAll(metadataComponentMap);
    }

    // return empty map when nothing specific was found
    if (metadataMap.isEmpty())
      metadataMap = Collections.EMPTY_MAP;

    // Any non-empty result is a new HashMap owned by the caller. An empty result from this path is
    // the immutable shared empty map.
    return metadataMap;
  }

  /**
   * Gets the collection of all pseudo-key XmlKeys found within registered
   * metadata files for a given element in an XML instance.
   * @param xmlKey The base XmlKey for identifying the given element.  
   * @param metadataFileRegistry The metadata file registry to find
   *   a StandaloneMetadataFile in.
   * @return A Collection of XmlKeys identifying pseudo-keys under the 
   *   given XmlKey.
   */
  public static Collection getPseudoXmlKeys(XmlKey xmlKey, 
                                            StandaloneMetadataFileRegistry metadataFileRegistry)
  {
    MetadataComponent metadataComponent = 
      _getMetadataComponent(metadataFileRegistry, xmlKey);
    if (metadataComponent != null && 
        metadataComponent instanceof ElementMetadata)
    {
      Collection pseudoKeyIdentifiers = 
        ((ElementMetadata) metadataComponent).getPseudoXmlKeyIdentifiers();
      // Each identifier becomes a pseudo-element key under the same element path, in the order the
      // identifier collection yields.
      if (!pseudoKeyIdentifiers.isEmpty())
      {
        List elementPath = xmlKey.getElementQNamePath();
        Collection pseudoKeys = new LinkedList();
        for (Iterator pseudoKeyIdIter = pseudoKeyIdentifiers.iterator(); 
             pseudoKeyIdIter.hasNext(); )
        {
          String pseudoKeyId = (String) pseudoKeyIdIter.next();
          XmlKey pseudoKey =
            ImmutableXmlKey.createPseudoElementKey(elementPath, pseudoKeyId);
          pseudoKeys.add(pseudoKey);
        }
        return pseudoKeys;
      }
    }

    // Immutable empty list when the key has no element metadata or no identifiers.
    return Collections.EMPTY_LIST;
  }
  
  private static Map _getSharedMetadata(StandaloneMetadataFileRegistry metadataFileRegistry, 
                                        XmlKey key)
  {

    // element (1) or attribute (2) node
    if (key.getNodeType() == 1 ||
        key.getNodeType() == 2)
    {
     // check for shared defaults
      String namespace = key.getTargetNamespace();

      // A namespace key has an empty path and no attribute, so it resolves to the grammar metadata
      // itself.
      XmlKey grammarKey = ImmutableXmlKey.createNamespaceKey(namespace);
      MetadataComponent grammarComponent = 
        _getMetadataComponent(metadataFileRegistry, grammarKey); 
      if (grammarComponent != null &&
          grammarComponent instanceof GrammarMetadata) 
      {
        // The shared map is returned as held by the grammar metadata. getMetadataMap copies it
        // before merging.
        if (key.getNodeType() == 1)
          return ((GrammarMetadata) grammarComponent).getSharedElementMetadata();
        else
          return ((GrammarMetadata) grammarComponent).getSharedAttributeMetadata();
      }
    }
    // return empty map, since we couldn't find any metadata at any shared level
    return Collections.EMPTY_MAP;
  }

  //  ////////////////// static methods ////////////////////
  /**
   * Gets the grammar metadata in a standalone metadata file indexed by
   * a given namespace.
   * @param metadataFileRegistry The metadata file registry to find
   *   a StandaloneMetadataFile from a given namespace in.
   * @param namespace The name of the namespace for the given standalone
   *   metadata file holding metadata for objects of that namespace.
   * @return The grammar metadata denoted by a given namespace,
   *   or null if it could not be found.
   */
  private static GrammarMetadata _getGrammarMetadata(StandaloneMetadataFileRegistry metadataFileRegistry,
                                                     String namespace)
  {
    StandaloneMetadataFile metadataFile = 
      metadataFileRegistry.getStandaloneMetadataFileForNamespace(namespace);
    if (metadataFile != null)
      return metadataFile.getGrammarMetadata();

    return null;
  }

  /**
   * Gets the grammar metadata in a standalone metadata file indexed by
   * a given QualifiedName.
   * @param registry The standalone metadata file registry to find
   *   a StandaloneMetadataFile from a given namespace in.
   * @param qName A QualifiedName that denotes the namespace for
   *   the given standalone metadata file holding metadata for objects
   *   of that namespace.
   * @return The grammar metadata denoted by a given namespace,
   *   or null if it could not be found.
   */
  private static GrammarMetadata _getGrammarMetadata(StandaloneMetadataFileRegistry registry,
                                                     QualifiedName qName)
  {
    // Only the namespace of the name is used. The local name is ignored here.
    return _getGrammarMetadata(registry, qName.getNamespace());
  }

  /**
   * Finds the MetadataComponent for a given XmlKey in a given
   * StandaloneMetadataFileRegsistry.
   * 
   * @param key  An XmlKey denoting an object with metadata
   *  (e.g. an element, attribute, or a grammar).
   * @return The MetadataComponent assigned to the given XmlKey,
   *   or null if it could not be found.
   */
  private static final MetadataComponent _getMetadataComponent(StandaloneMetadataFileRegistry registry,
                                                               XmlKey key)
  {
    if (key == null)
      return null;

    List elementQNamePath = key.getElementQNamePath();
    QualifiedName attributeQName = key.getAttributeQName();

    int pathCount = 
      (elementQNamePath != null) ? elementQNamePath.size() : 0;
    MetadataComponent keyMetadata = null;
    
    // With no element path, the key names either a global attribute or the grammar of its target
    // namespace.
    if (pathCount == 0)
    {
      if (attributeQName != null)
      {
        GrammarMetadata grammarMetadata = 
          _getGrammarMetadata(registry, attributeQName);
        if (grammarMetadata == null)
          return null;
        keyMetadata = 
          grammarMetadata.getAttributeMetadataByName(attributeQName.getName());
      }
      else
        keyMetadata = _getGrammarMetadata(registry, key.getTargetNamespace());
    } 
    else 
    {
      ElementMetadata currElementMetadata = null;
      for (int i = 0; i < pathCount; i++)
      {
        QualifiedName currQName = 
            (QualifiedName) elementQNamePath.get(i);
        // Each step selects grammar metadata by its own namespace. After the first step this only
        // checks that the metadata exists, because the element is then looked up under the
        // previous one.
        GrammarMetadata currGrammarMetadata = 
          _getGrammarMetadata(registry, currQName);        
        if (currGrammarMetadata == null)
          return null;

        String currLocalName = currQName.getName();
        if (currElementMetadata == null)
          currElementMetadata = 
            currGrammarMetadata.getElementMetadataByName(currLocalName);
        else
          currElementMetadata = 
            currElementMetadata.getElementMetadataByName(currLocalName);
        
        if (currElementMetadata == null)
          return null;

        // The attribute is looked up on every step, but only the value from the last element
        // survives. Only its local name is used.
        if (attributeQName != null)
        {
          keyMetadata = 
            currElementMetadata.getAttributeMetadataByName(attributeQName.getName());
        }
        else
          keyMetadata = currElementMetadata;
      }
    }

    return keyMetadata;
  }

  //  ////////////////// constructor  ////////////////////
  private StandaloneUtils()
  {
  }
}
