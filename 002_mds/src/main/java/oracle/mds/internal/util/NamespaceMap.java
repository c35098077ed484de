package oracle.mds.internal.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.mds.config.MDSConfigurationException;

/**
 * Represents a many-to-one mapping scheme for namespace or association aliases.
 */
public final class NamespaceMap
{
  /**
   * Get all values that match a specific key.
   * 
   * @param key the key
   * @param documentNamespace optional document namespace to further qualify matches
   * @param refNamespace optional reference namespace to further qualify matches
   * @return list of map values
   */
  public List findAllMappings(String key,
                              String documentNamespace,
                              String refNamespace)
  {
    // Results keep registration order, and an empty list means no mapping matched.
    List mappings = new ArrayList();
    Iterator namespaceMappings = mNamespaceMappingList.iterator();
    while (namespaceMappings.hasNext())
    {
      NamespaceMapping mapping = (NamespaceMapping) namespaceMappings.next();
      if (mapping.matches(key, documentNamespace, refNamespace))
      {
        mappings.add(mapping.getMapValue());
      }
    }
    return mappings;
  }

  /**
   * Get all mappings for the given key.
   * <p>
   * If no match is found, then an empty list is returned.
   * 
   * @param key namespace or association alias
   * @return list of mapped values
   */
  public List findAnyMapping(String key)
  {
    return findAllMappings(key, null, null);
  }

  /**
   * Access mappings by key value.
   * <p>
   * Exact matches on document and reference namespace (if specified).
   * 
   * @param key namespace or association alias
   * @param documentNamespace optional document namespace
   * @param refNamespace optional reference namespace
   * @return mapped value or <code>null</code>
   */
  public Object findMapping(String key,
                            String documentNamespace,
                            String refNamespace)
  {
    Iterator namespaceMappings = mNamespaceMappingList.iterator();
    while (namespaceMappings.hasNext())
    {
      NamespaceMapping mapping = (NamespaceMapping) namespaceMappings.next();
      // The earliest registered mapping that matches wins, so the order of registerMapping calls
      // decides which value a lookup returns.
      if (mapping.matches(key, documentNamespace, refNamespace))
      {
        return mapping.getMapValue();
      }
    }
    return null;
  }

  /**
   * Access mappings by key value.
   * <p>
   * Returns match on key only, regardless of document and reference namespaces.
   * 
   * @param key namespace or association alias
   * @return mapped value or <code>null</code>
   */
  public Object findMapping(String key)
  {
    return findMapping(key, null, null);
  }

  /**
   * Register key/map value pair.
   * 
   * @param key namespace or association alias
   * @param value map value
   * @throws MDSConfigurationException if already present
   */
  public void registerMapping(String key, Object value)
    throws MDSConfigurationException
  {
    registerMapping(key, null, null, value);
  }

  /**
   * Register key/map value pair for a document namespace.
   * <p> If a {@code refNamespace} is specified, it is associated with namespace aliases.
   * 
   * @param key namespace or association alias
   * @param documentNamespace document namespace
   * @param refNamespace referenced namespace or <code>null</code>
   * @param value map value
   * @throws MDSConfigurationException if already present
   */
  public void registerMapping(String key,
                              String documentNamespace,
                              String refNamespace,
                              Object value)
    throws MDSConfigurationException
  {    
    // Duplicates are detected with equalsKey on the exact key, document namespace and reference
    // namespace triple, while lookups use matches. Two separate registrations can therefore both
    // satisfy one lookup, and findMapping returns the older one.
    if (!containsExactMapping(key, documentNamespace, refNamespace))
    {
      mNamespaceMappingList.add(new NamespaceMapping(key,
                                                     documentNamespace,
                                                     refNamespace, 
                                                     value));
    }
    else
    {
      // Only the key is reported, even when the clash was on a namespace-qualified registration.
      throw new MDSConfigurationException("DUPLICATE_NS_MAPPING",
                                          new Object[] {key});
    }
  }
  
  /*
   * Check for duplicate NS mappings
   * 
   * @param key The namespace or assoc alias
   * @param documentNamespace The document namespace
   * @param refNamespace The ref namespace
   * @return <code>true</code> if there's already a mapping with the same key/docNS/refNS
   */
  private boolean containsExactMapping(String key, 
                                       String documentNamespace, 
                                       String refNamespace)
  {
    // This is a linear scan, so each registration costs time proportional to the number of
    // mappings already held.
    Iterator mappings = mNamespaceMappingList.iterator();
    while (mappings.hasNext())
    {
      NamespaceMapping mapping = (NamespaceMapping)mappings.next();
      if (mapping.equalsKey(key, documentNamespace, refNamespace))
      {
        return true;
      }
    }
    
    return false;
  }


  //
  // Instance data.
  //
  private List mNamespaceMappingList = new ArrayList();
}
