package oracle.mds.internal.model;

/**
 * TraversalType is used to specify what kind of traversal to get from the
 * content model of the ModelDocument.
 */
public final class TraversalType
{
  /**
   * With a private constructor, the only instances are the two constants, so callers compare them
   * with ==.
   */
  private TraversalType() {}  
  
  public static final TraversalType SIBLING_TRAVERSAL = new TraversalType();
  public static final TraversalType CHILD_TRAVERSAL   = new TraversalType();
}
