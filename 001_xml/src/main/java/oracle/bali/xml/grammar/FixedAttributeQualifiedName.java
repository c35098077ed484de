/*
 * Interns qualified names that also carry a fixed attribute namespace, name and value, so that
 * each equal tuple maps to one shared instance. The static factory joins the five parts into a
 * colon-separated key and looks it up in a class-wide map under that map's lock. It creates and
 * stores a new instance only on a miss. The constructor is private, so the factory is the only way
 * to get an instance, which matters because the base class's equals compares by identity.
 */
package oracle.bali.xml.grammar;

import java.util.HashMap;
import java.util.Map;

class FixedAttributeQualifiedName extends QualifiedName
{
  /** Get or create a FixedAttributeQualifiedName (i.e. a QualifiedName with
   *  a fixed attribute and value on it's attribute
   */
  public static FixedAttributeQualifiedName
    getFixedAttributeQualifiedName(
      String namespace,
      String name,
      String attributeNamespace,
      String attributeName,
      String attributeValue)
  {
    // Null parts append nothing, so null and an empty string give the same key; for example
    // namespace null, name "a", attribute namespace null, attribute name "b", value "c" gives
    // ":a::b:c".
    StringBuffer buffer = new StringBuffer();

    if (namespace != null)
    {
      buffer.append(namespace);
    }
    buffer.append(":");
    if (name != null)
    {
      buffer.append(name);
    }
    buffer.append(":");
    if (attributeNamespace != null)
    {
      buffer.append(attributeNamespace);
    }
    buffer.append(":");
    if (attributeName != null)
    {
      buffer.append(attributeName);
    }
    buffer.append(":");
    if (attributeValue != null)
    {
      buffer.append(attributeValue);
    }
    String key = buffer.toString();
    FixedAttributeQualifiedName qName = null;

    // Lookup and insert happen under one lock, so two threads asking for the same key cannot each
    // create their own instance.
    synchronized (_sQNameMap)
    {
      qName = (FixedAttributeQualifiedName)_sQNameMap.get(key);

      if (qName == null)
      {
        qName = new FixedAttributeQualifiedName(
                      namespace,
                      name,
                      attributeNamespace,
                      attributeName,
                      attributeValue);
        _sQNameMap.put(key, qName);
      }
    }
    return qName;
  }

  private FixedAttributeQualifiedName(
    String namespace,
    String name,
    String attributeNamespace,
    String attributeName,
    String attributeValue)
  {
    // The base constructor throws IllegalArgumentException for a null or empty name, and then
    // nothing is put into the map.
    super (namespace, name);
    _attributeNamespace = attributeNamespace;
    _attributeName = attributeName;
    _attributeValue = attributeValue;
  }

  /** Get the AttributeName
   */
  public String getAttributeName()
  {
    return  _attributeName;
  }

  /** Get the AttributeNamespace
   */
  public String getAttributeNamespace()
  {
    return  _attributeNamespace;
  }

  /** Get the AttributeValue
   */
  public String getAttributeValue()
  {
    return  _attributeValue;
  }


  /**
   * This map is private and nothing removes entries from it, so each distinct tuple stays cached
   * for the life of the class.
   */
  private static Map _sQNameMap = new HashMap();
  private String _attributeNamespace;
  private String _attributeName;
  private String _attributeValue;
}
