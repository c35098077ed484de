package oracle.mds.internal.model;

/**
 * Where a node is added relative to another node.
 */
public final class Location
{
  /**
   * The only instances are the constants below, so callers compare them with ==.
   */
  private Location()
  {
  }

  public static final Location FIRST_LOCATION  = new Location();
  public static final Location BEFORE_LOCATION = new Location();
  public static final Location AFTER_LOCATION  = new Location();
}
