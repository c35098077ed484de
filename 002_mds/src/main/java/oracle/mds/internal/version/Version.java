package oracle.mds.internal.version;

/**
 * MDS version constants.
 */
public final class Version
{
  
  /**
   * Product name. VersionUtils reads only VER_FULL from this class, comparing it token by token as
   * the current library version.
   */
  public static final String  NAME                = "Oracle MDS";

  /** Name of product */
  public static final String  NAME_SHORT          = "MDS";

  /** Version, e.g. 1.1 */
  public static final float   VERSION             = 10.13f;

  /** Major.Minor.Patch version number, e.g. 1.1.2 */
  public static final String  VER                 = "10.1.3";

  /** Build number */
  public static final String  BUILD_NUM           = "3653";

  /**
   * Full 5-level version number. <major>.<minor>.<patchset>.<patchlevel>.
   * <buildnumber>, e.g. 1.1.2.0.21
   */
  public static final String  VER_FULL            = "10.1.3.36.53";
}
