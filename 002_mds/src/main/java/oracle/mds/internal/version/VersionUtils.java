package oracle.mds.internal.version;

import java.util.StringTokenizer;

import oracle.mds.exception.MDSException;

/**
 * Static versioning utility routines.
 */
public final class VersionUtils
{

  /**
   * Do minimal compatibilty checks between the repository and the MDS
   * library.  
   * 
   * @param reposVersion
   *          Version of the repository
   * @param midTierVersion
   *          Historic version of this MDS instance that was installed into the
   *          repository
   * @throws MDSException
   *          <ul>
   *          <li>REPOS_INCOMPATIBLE_REPOS : The repository is too old
   *          <li>REPOS_INCOMPATIBLE_MIDTIER : This MDS version is too old
   * @internalapi
   */
  public static void checkReposCompatible(String reposVersion,
                                          String midTierVersion)
    throws MDSException
  {
    try
      {
        // A repository older than this minimum is rejected.
        String minVer = CompatibleVersions.getMinReposVersion();
        int iCompare = compareVersions(minVer, reposVersion);
        // compareVersions returns only -1, 0 or 1, so 1 means the required minimum is strictly
        // newer than the repository.
        if (iCompare == 1)
          throw new MDSException((Throwable)null,
                                 "REPOS_INCOMPATIBLE_REPOS",
                                 new Object[]{ reposVersion, minVer});
        // The repository recorded a mid tier newer than this library, which means this library is
        // too old for it.
        iCompare = compareVersions(midTierVersion, getCurrentVersion());
        if (iCompare == 1)
          throw new MDSException((Throwable)null,
                                 "REPOS_INCOMPATIBLE_MIDTIER",
                                 new Object[]
                                 { getCurrentVersion(), midTierVersion});
      }
    catch (IllegalArgumentException iae)
      {
        // The IllegalArgumentException comes only from both versions being null or empty. It is
        // rethrown as the checked MDSException.
        throw new MDSException(iae);
      }
  }
  
  /**
   * Compares versions to see if one is the more recent given its major, minor,
   * point number. This works for all versions including non-standard version
   * which consists of string tokens in addition to numbers.
   * 
   * @param version1
   *          first version string.
   * @param version2
   *          second version string.
   * @return -1, if version2 is more recent than version1<br>
   *          1, if version1 is more recent than version2<br>
   *          0, if version1 equals version2.
   * @exception IllegalArgumentException
   *              if version1 and version2 are empty strings or null.
   */
  public static int compareVersions(String version1,
                                    String version2)
                             throws IllegalArgumentException
  {
    StringTokenizer st1 = null;
    StringTokenizer st2 = null;

    // Null counts as empty. Only both empty is rejected; a single empty side compares as all
    // zeros, so "" against "1" gives -1.
    String v1 = (version1 == null)? "":version1;
    String v2 = (version2 == null)? "":version2;
    // Both '.' and '_' split tokens, so "10_1.3" equals "10.1.3".
    String strTokTemplate = "._";

    if (v1.equals("") && v2.equals(""))
      throw new IllegalArgumentException();

    st1 = new StringTokenizer(v1, strTokTemplate);
    st2 = new StringTokenizer(v2, strTokTemplate);

    // The shorter version is padded with "0" tokens, so "10.1" equals "10.1.0" and is older than
    // "10.1.3".
    while (st1.hasMoreTokens() || st2.hasMoreTokens())
    {
      // If either token is not an int, both are compared as strings, the numeric one included.
      boolean isInt = true;  // If both token are of integer type
      int tk1 = 0;
      int tk2 = 0;
      String sTk1 = "0";
      String sTk2 = "0";

      if (st1.hasMoreTokens())
      {
        sTk1 = st1.nextToken();
        try
        {
          // Values outside int range also throw NumberFormatException and fall back to string
          // comparison.
          tk1 = new Integer(sTk1).intValue();
        }
        catch (NumberFormatException nfe)
        {
          isInt = false;
        }
      }

      if (st2.hasMoreTokens())
      {
        sTk2 = st2.nextToken();
        try
        {
          tk2 = new Integer(sTk2).intValue();
        }
        catch (NumberFormatException nfe)
        {
          isInt = false;
        }
      }

      // perform numeric comparison
      if (isInt)
      {
        // second version is more recent
        if (tk1 < tk2)
          return -1;
        // first version is more recent
        else if (tk1 > tk2)
          return 1;
      }
      else // perform string comparison
      {
        // This comparison is lexicographic. "3" against "3a" gives -1, and "9" against "10x" gives
        // 1.
        int retVal = sTk1.compareTo(sTk2);
        if (retVal < 0)
          return -1;
        else if (retVal > 0)
          return 1;
      }
    }
    // if the result is equal, return 0
    return 0;
  } // compareVersions(String v1, String v2)
  
  /**
   * Returns the current version of MDS repository.
   * 
   * @return string representation of the MDS version
   */
  public static String getCurrentVersion()
  {
    // This is the five-level VER_FULL, not the three-level VER.
    return Version.VER_FULL;
  }

  /**
   * Don't allow instance creation.
   */
  private VersionUtils() { }
}
