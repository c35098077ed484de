package oracle.mds.internal.util;

/**
 * One entry of a NamespaceMap: a key (a path such as "/com/acme/", or "/" for all), an optional
 * document namespace and reference namespace, and the value mapped to them.
 */
public final class NamespaceMapping
{
  public NamespaceMapping(String key,
                          String documentNamespace,
                          String refNamespace,
                          Object value)
  {
    mKey = key;
    mDocumentNamespace = documentNamespace;
    mRefNamespace = refNamespace;
    mMapValue = value;
  }

  public Object getMapValue()
  {
    return mMapValue;
  }

  /**
   * A lookup key matches when it equals this mapping's key or lies beneath it as a path. A
   * namespace this mapping leaves null matches any; a null namespace in the lookup is not checked.
   */
  public boolean matches(String key,
                         String documentNamespace,
                         String refNamespace)
  {
    return keyMatches(key) &&
           namespaceMatches(mDocumentNamespace, documentNamespace) &&
           namespaceMatches(mRefNamespace, refNamespace);
  }

  /**
   * @return true if key and both namespaces equal this mapping's own (nulls equal nulls)
   */
  public boolean equalsKey(String key,
                           String documentNamespace,
                           String refNamespace)
  {
    return equalsOrNull(mKey, key) &&
           equalsOrNull(mDocumentNamespace, documentNamespace) &&
           equalsOrNull(mRefNamespace, refNamespace);
  }

  private boolean keyMatches(String key)
  {
    if (mKey == null || key == null)
      return mKey == key;
    if (key.equals(mKey))
      return true;
    String prefix = mKey.endsWith("/") ? mKey : mKey + "/";
    return key.startsWith(prefix);
  }

  private static boolean namespaceMatches(String own, String lookup)
  {
    return own == null || lookup == null || own.equals(lookup);
  }

  private static boolean equalsOrNull(String a, String b)
  {
    return (a == null) ? b == null : a.equals(b);
  }

  private final String mKey;
  private final String mDocumentNamespace;
  private final String mRefNamespace;
  private final Object mMapValue;
}
