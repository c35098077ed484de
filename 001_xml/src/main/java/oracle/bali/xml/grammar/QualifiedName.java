package oracle.bali.xml.grammar;

import java.util.HashMap;
import java.util.Map;

/**
 * QName
 */
public class QualifiedName implements Comparable
{
  /**
   *  Get an object representation  of a namespace and local name pair(a.k.a
   *  a qualified name), creating an instance if one doesn't already exist.
   *
   *  @param namespace the namespace
   *  @param localName the name without any prefix
   *  @return a QualifiedName instance that matches the name information
   */
  public static QualifiedName getQualifiedName(
    String namespace, String localName)
  {
    // Names are interned in two levels: namespace to local-name map to instance. A null namespace
    // and an empty namespace share the default map.
    Map namespaceMap = _getNamespaceMap(namespace);
    QualifiedName qName=null;

    // The class-level lock only guards finding the per-namespace map. This lock guards the lookup
    // and insert within it.
    synchronized (namespaceMap)
    {
      qName = (QualifiedName)namespaceMap.get(localName);
      if (qName == null)
      {
        qName = new QualifiedName(namespace, localName);
        namespaceMap.put(localName, qName);
      }
    }
    return qName;
  }

  /** Get an object representation of a qualified name in the form of
   *  {namespace:}localName, creating an instance if one doesn't already exist.
   *
   *  @param qName the namespace and local name pair(a.k.a a qualified name).
   *  @return a QualifiedName instance that matches the name information
   *  @throws RuntimeException if we couldn't parse a legal name from
   *  <code>qName</code>
   */
  public static QualifiedName getQualifiedName(String qName)
  {
    // The string is split at the first colon. "ns:item" gives namespace "ns" and local name
    // "item". ":item" gives no namespace. "urn:a:b" gives namespace "urn" and local name "a:b".
    int separatorIndex = qName.indexOf(':');
    String namespaceURI = null;
    String localName = qName;

    if (separatorIndex != -1)
    {
      if (separatorIndex != 0)
        namespaceURI = qName.substring(0, separatorIndex);

      // A trailing colon, as in "ns:", is rejected. An empty string reaches the constructor, which
      // also throws.
      if (separatorIndex == (qName.length() - 1))
        throw new IllegalArgumentException ("No local name provided");

      localName = qName.substring(separatorIndex + 1);
    }
    return getQualifiedName(namespaceURI, localName);
  }

  /**
   * Create a QualifiedName representing a name/id pair. If identifier is null, then this is
   * a normal  qualified name (i.e. getQualifiedName(namespace, name); 
   */
  public static QualifiedName getQualifiedName(String namespace,
                                               String name,
                                               String identifier)
  {
    // A null identifier yields the same interned instance as the two-argument form.
    if (identifier == null)
      return getQualifiedName(namespace, name);
    else
      return IdentifierQualifiedName.getIdentifierQualifiedName(namespace, name, identifier);
  }

  /**
   * Create a QualifiedName representing a name/attributename/attributevalue tuple.
   * If attributeName or attributeValue is null, then this is
   * a normal  qualified name (i.e. getQualifiedName(namespace, name); 
   */
  public static QualifiedName getQualifiedName(String namespace,
                                               String name,
                                               String attributeNamespace,
                                               String attributeName,
                                               String attributeValue)
  {
    // attributeNamespace may be null. Only a missing attribute name or value falls back to the
    // plain name.
    if (attributeName == null || attributeValue == null)
      return getQualifiedName(namespace, name);
    else
      return FixedAttributeQualifiedName.
        getFixedAttributeQualifiedName(namespace,
                                       name,
                                       attributeNamespace,
                                       attributeName,
                                       attributeValue);
  }

  // create a new QualifiedName
  protected QualifiedName(String namespace, String name)
  {
    // Null or empty local names throw IllegalArgumentException.
    if (name == null || name.equals(""))
      throw new IllegalArgumentException ("No local name provided");

    _namespace = namespace;
    _name = name;
    if (_namespace != null)
    {
      //
      // Namespace is not null, check length
      //
      int namespaceLength = _namespace.length();
      if (namespaceLength > 0)
      {
        //
        // Have a namespace
        //
        int nameLength = name.length();
        // The capacity is exact: "ns" plus ':' plus "item" is the 7 characters of "ns:item".
        StringBuffer temp =
        new StringBuffer(namespaceLength + 1 + nameLength);
        temp.append(namespace);
        temp.append(':');
        temp.append(name);
        _qualifiedName = temp.toString();
      }
      else
      {
        _qualifiedName = name;

        // An empty namespace is stored as null, so getNamespace never returns "".
        _namespace = null;
      }
    }
    else
    {
      _qualifiedName = name;
    }
    // The hash comes only from the qualified string. Identifier and fixed-attribute variants of a
    // name therefore share its hash while staying unequal.
    _hashCode = _qualifiedName.hashCode();
  }

  /** Get the namespace
   */
  public String getNamespace()
  {
    return  _namespace;
  }

  /** Get the local Name(no prefix)
   */
  public String getName()
  {
    return  _name;
  }

  public String getAttributeName()
  {
    return null;
  }

  public String getAttributeNamespace()
  {
    return null;
  }

  public String getAttributeValue()
  {
    return null;
  }

  public String getIdentifier()
  {
    return null;
  }

  public int hashCode()
  {
    return _hashCode;
  }

  public boolean equals (Object obj)
  {
    // Identity equality holds only because every instance comes from an interning factory. A
    // subclass constructing instances outside a cache would break it.
    return obj == this;
  }

  public int compareTo(Object o)
    throws ClassCastException
  {
    if(this == o) return 0;

    // Throws ClassCastException for anything that is not a QualifiedName.
    QualifiedName  testObj = (QualifiedName)o;
    //
    // Compare on qualified name
    //
    String testString = testObj.getQualifiedName();
    // Distinct instances with the same qualified string, such as a plain name and its identifier
    // variant, compare as 0 even though equals is false.
    return _qualifiedName.compareTo(testString);
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("Qualified Name ");
    buffer.append(_qualifiedName);
    String attrNs = getAttributeNamespace();
    if (attrNs != null)
    {
      buffer.append("\n attribute namespace ");
      buffer.append(attrNs);
    }
    String attrName = getAttributeName();
    if (attrName != null)
    {
      buffer.append("\n attribute name ");
      buffer.append(attrName);
    }
    String attrValue = getAttributeValue();
    if (attrValue != null)
    {
      buffer.append("\n attribute value ");
      buffer.append(attrValue);
    }
    return  buffer.toString();
  }


  public String getQualifiedName()
  {
    return  _qualifiedName;
  }


  private static final boolean _stringsAreEqual(String first, String second)
  {
    if (first == null)
    {
      if (second != null)
        return false;
    }
    else
    {
      if (!first.equals(second))
        return false;
    }
    return true;
  }

  //
  // Lookup various hash tables
  //
  private static synchronized Map _getNamespaceMap(String namespace)
  {
    if(namespace == null || namespace.equals(""))
    {
      return _sDefaultNamespaceMap;
    }
    else
    {
      Map namespaceMap = (Map) _sNamespaceMaps.get(namespace);
      if (namespaceMap == null)
      {
        namespaceMap = new HashMap(37);
        _sNamespaceMaps.put(namespace, namespaceMap);
      }
      return namespaceMap;
    }
  }


  // Map namespaces
  private static HashMap _sNamespaceMaps = new HashMap(17);
  // Default namespace map
  private static HashMap _sDefaultNamespaceMap = new HashMap(103);
  // Namespace (could be null)
  private String _namespace = null;
  // The local part of the QName
  private String _name = null;
  // Cached string representation of qualified name
  private String _qualifiedName = null;
  // Hash value
  private int _hashCode;
}
