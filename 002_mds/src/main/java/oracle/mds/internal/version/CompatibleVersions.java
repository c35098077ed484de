package oracle.mds.internal.version;

/**
 * The versions of the repository this library works with.
 */
public final class CompatibleVersions
{
  /**
   * The oldest repository version this library accepts.
   */
  public static String getMinReposVersion()
  {
    return MIN_REPOS_VERSION;
  }

  private static final String MIN_REPOS_VERSION = "10.1.3";

  private CompatibleVersions()
  {
  }
}
