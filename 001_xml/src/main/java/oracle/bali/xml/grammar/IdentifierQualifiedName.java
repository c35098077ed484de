/*
 * Interns qualified names that carry an identifier. The static factory builds the key
 * "namespace:name:identifier", leaving null parts empty, and returns the instance already stored
 * under that key. If none is stored, it creates one and records it while holding the class-wide
 * map's lock. Equal triples therefore share one instance, as the identity-based equals requires.
 */
package oracle.bali.xml.grammar;

import java.util.HashMap;
import java.util.Map;

class IdentifierQualifiedName extends QualifiedName
{
  /** Get or create an IdentifierQualifiedName (i.e. a QualifiedName with
   *  an id on it's atts
   */
  public static  IdentifierQualifiedName
   getIdentifierQualifiedName(
    String namespace,
    String name,
    String identifier)
  {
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
    if (identifier != null)
    {
      buffer.append(identifier);
    }
    String key = buffer.toString();
    IdentifierQualifiedName qName = null;

    synchronized (_sQNameMap)
    {
      qName = (IdentifierQualifiedName)_sQNameMap.get(key);

      if (qName == null)
      {
        // A null or empty name makes the base constructor throw before the put, so no entry is
        // stored.
        qName =
         new IdentifierQualifiedName(namespace, name, identifier);
          _sQNameMap.put(key, qName);
      }
    }
    return qName;
  }

  private IdentifierQualifiedName(
    String namespace, String name, String identifier)
  {
    super (namespace, name);
    _identifier = identifier;
  }

  /** Get the Identifier
   */
  public String getIdentifier()
  {
    return  _identifier;
  }

  /**
   * This map is separate from the one for plain names, so each cache holds only its own kind of
   * instance.
   */
  private static Map _sQNameMap = new HashMap();
  private String _identifier;
}
