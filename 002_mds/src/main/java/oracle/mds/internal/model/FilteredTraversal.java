package oracle.mds.internal.model;

/**
 * Delegates to the inner traversal and filter pre-fetched
 * results based on the NodeFilter's accept method.
 */
public class FilteredTraversal
  implements Traversal {

  /**
   * Both arguments are required.
   */
  public FilteredTraversal(Traversal unfilteredTraversal,
                           ModelNodeFilter filter) {
    super();
    if (filter == null || unfilteredTraversal == null) {
      throw new IllegalArgumentException();
    }

    mInnerTraversal = unfilteredTraversal;
    mNodeFilter = filter;
  }

  /**
   * Peeks by stepping forward and back again, so the inner traversal must support stepping back
   * over the node it just returned. Rejected nodes stay consumed. Recursion depth grows with the
   * length of a run of rejected nodes.
   */
  public boolean hasNext() {
    if (!mInnerTraversal.hasNext()) {
      return false;
    }

    // get the next candidate node and see
    // if it passes the filter.  Then put it back
    ImmutableModelNode nxt = mInnerTraversal.getNextNode();

    if(mNodeFilter.acceptModelNode(nxt)) {
      // don't consume
      mInnerTraversal.getPreviousNode();
      return true;
    }

    // otherwise, we can still tell if there are more
    // accepted nodes recursively
    return hasNext();
  }

  public boolean hasPrevious() {
    if (!mInnerTraversal.hasPrevious()) {
      return false;
    }

    // get the previous candidate node and see
    // if it passes the filter.  Then put it back
    ImmutableModelNode nxt = mInnerTraversal.getPreviousNode();

    if(mNodeFilter.acceptModelNode(nxt)) {
      // don't consume the node
      mInnerTraversal.getNextNode();
      return true;
    }

    // if not accepted, see if there are more unfiltered results
    return hasPrevious();
  }

  /**
   * Returns null instead of throwing once no accepted node remains, and skips rejected nodes
   * permanently.
   */
  public ImmutableModelNode getNextNode() {
    while (true) {

      if (!mInnerTraversal.hasNext()) {
        return null;
      }

      ImmutableModelNode nxt = mInnerTraversal.getNextNode();

      if(mNodeFilter.acceptModelNode(nxt)) {
        return nxt;
      }
    }
  }

  public ImmutableModelNode getPreviousNode() {
    while (true) {

      if (!mInnerTraversal.hasPrevious()) {
        return null;
      }

      ImmutableModelNode nxt = mInnerTraversal.getPreviousNode();

      if(mNodeFilter.acceptModelNode(nxt)) {
        return nxt;
      }
    }
  }

  private Traversal mInnerTraversal;
  private ModelNodeFilter mNodeFilter;
}
