package oracle.bali.xml.grammar;

/**
 * Identifies the source of a grammar: its target namespace and the location it is loaded from,
 * for example an xsi:schemaLocation hint of an instance document.
 */
public final class GrammarIdentifier
{
  public GrammarIdentifier(String namespace, String location)
  {
    _namespace = namespace;
    _location = location;
  }

  /**
   * @return the location of the grammar as a URL string, or null if it is not known
   */
  public String getLocation()
  {
    return _location;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof GrammarIdentifier))
      return false;
    GrammarIdentifier other = (GrammarIdentifier)o;
    return _equals(_namespace, other._namespace) && _equals(_location, other._location);
  }

  public int hashCode()
  {
    return ((_namespace == null) ? 0 : _namespace.hashCode() * 31) +
           ((_location == null) ? 0 : _location.hashCode());
  }

  public String toString()
  {
    return "{" + _namespace + "}" + _location;
  }

  private static boolean _equals(String a, String b)
  {
    return (a == null) ? b == null : a.equals(b);
  }

  private final String _namespace;
  private final String _location;
}
