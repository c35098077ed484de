/*
 * Holds one of three kinds of key: a namespace (node type 0), an element identified by its path of
 * qualified names (node type 1), or an attribute identified by its element path and name (node
 * type 2). Instances are built only through the static factories and never change. Equality and
 * hashing work across any XmlKey, and the namespace is compared only for namespace keys.
 */
package oracle.bali.xml.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.grammar.QualifiedName;

/**
 * An XmlKey whose parts are given.
 */
public final class ImmutableXmlKey implements XmlKey
{
  public static XmlKey createNamespaceKey(String namespace)
  {
    return new ImmutableXmlKey(0, namespace, Collections.EMPTY_LIST, null);
  }

  /**
   * @param elementQNamePath the QualifiedNames of the path; the list is copied
   */
  public static XmlKey createElementKey(List elementQNamePath)
  {
    return new ImmutableXmlKey(1, null, elementQNamePath, null);
  }

  public static XmlKey createElementKey(String namespace, String localName)
  {
    return createElementKey(Collections.singletonList(QualifiedName.getQualifiedName(namespace,
                                                                                     localName)));
  }

  /**
   * @param elementQNamePath the path of the element, empty for a global attribute
   */
  public static XmlKey createAttributeKey(List elementQNamePath, QualifiedName attributeQName)
  {
    return new ImmutableXmlKey(2, null, elementQNamePath, attributeQName);
  }

  /**
   * @return the key of the pseudo-element identifier of the element at the path
   */
  public static XmlKey createPseudoElementKey(List elementQNamePath, String identifier)
  {
    // Copies the path and replaces its last name with one that also carries identifier; an empty
    // path makes get(-1) throw IndexOutOfBoundsException.
    List path = new ArrayList(elementQNamePath);
    int last = path.size() - 1;
    QualifiedName name = (QualifiedName)path.get(last);
    path.set(last, QualifiedName.getQualifiedName(name.getNamespace(), name.getName(), identifier));
    return createElementKey(path);
  }

  public int getNodeType()
  {
    return _nodeType;
  }

  public String getTargetNamespace()
  {
    // An element key takes the namespace of the last name in its path; an attribute key with an
    // empty path, meaning a global attribute, takes the attribute's namespace.
    if (_nodeType == 0)
      return _namespace;
    if (!_path.isEmpty())
      return ((QualifiedName)_path.get(_path.size() - 1)).getNamespace();
    return (_attributeQName != null) ? _attributeQName.getNamespace() : null;
  }

  public QualifiedName getAttributeQName()
  {
    return _attributeQName;
  }

  public List getElementQNamePath()
  {
    return _path;
  }

  public boolean equals(Object o)
  {
    if (o == this)
      return true;
    if (!(o instanceof XmlKey))
      return false;
    XmlKey key = (XmlKey)o;
    // Attribute names are compared by reference, so two keys match only when they hold the same
    // QualifiedName instance. A null namespace and an empty namespace are treated as equal.
    return _nodeType == key.getNodeType() && _path.equals(key.getElementQNamePath()) &&
           _attributeQName == key.getAttributeQName() &&
           (_nodeType != 0 || _equals(_namespace, key.getTargetNamespace()));
  }

  public int hashCode()
  {
    int hash = _nodeType * 31 + _path.hashCode();
    if (_attributeQName != null)
      hash = hash * 31 + _attributeQName.hashCode();
    // An empty namespace adds nothing to the hash, so null and empty namespace keys hash alike, as
    // equals requires.
    if (_nodeType == 0 && _namespace != null && _namespace.length() > 0)
      hash = hash * 31 + _namespace.hashCode();
    return hash;
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer("XmlKey[");
    if (_nodeType == 0)
      buffer.append(_namespace);
    for (int i = 0; i < _path.size(); i++)
    {
      QualifiedName name = (QualifiedName)_path.get(i);
      // An element b with identifier i adds /b#i, and one whose name carries attribute x with
      // value v adds [@x='v'] after it.
      buffer.append('/').append(name.getQualifiedName());
      if (name.getIdentifier() != null)
        buffer.append('#').append(name.getIdentifier());
      if (name.getAttributeName() != null)
        buffer.append("[@").append(name.getAttributeName()).append("='")
              .append(name.getAttributeValue()).append("']");
    }
    if (_attributeQName != null)
      buffer.append("/@").append(_attributeQName.getQualifiedName());
    return buffer.append(']').toString();
  }

  private ImmutableXmlKey(int nodeType, String namespace, List path, QualifiedName attributeQName)
  {
    _nodeType = nodeType;
    _namespace = namespace;
    // The path is copied into an unmodifiable list, so later changes to the caller's list do not
    // affect the key; every empty path shares one constant.
    _path = path.isEmpty() ? Collections.EMPTY_LIST :
            Collections.unmodifiableList(new ArrayList(path));
    _attributeQName = attributeQName;
  }

  private static boolean _equals(String a, String b)
  {
    return (a == null || a.length() == 0) ? (b == null || b.length() == 0) : a.equals(b);
  }

  private final int _nodeType;
  private final String _namespace;
  private final List _path;
  private final QualifiedName _attributeQName;
}
