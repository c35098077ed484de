/*
 * A shared Traversal that has no nodes in either direction. Both get methods throw
 * UnsupportedOperationException, so callers must check hasNext or hasPrevious first.
 */
package oracle.mds.internal.model;

/**
 * An immutable Traversal implementation which does nothing.
 *
 */
public class EmptyTraversal
        implements Traversal {
  public static Traversal getInstance() {
    return sNullTraversal;
  }

  public boolean hasNext() {
    return false;
  }

  public boolean hasPrevious() {
    return false;
  }

  public ImmutableModelNode getNextNode() {
    throw new UnsupportedOperationException();
  }

  public ImmutableModelNode getPreviousNode() {
    throw new UnsupportedOperationException();
  }

  private static Traversal sNullTraversal = new EmptyTraversal();
}
