package oracle.mds.internal.parsefwk;

/**
 * Maps the prefixes in scope to their namespace URIs.
 */
public interface PrefixMapper
{
  /**
   * Returns null when the prefix is not bound.
   */
  public String getNamespaceURI(String prefix);
}
