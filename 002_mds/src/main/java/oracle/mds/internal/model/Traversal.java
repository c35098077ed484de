package oracle.mds.internal.model;

/**
 * A cursor over model nodes. As with a ListIterator, getPreviousNode() right after getNextNode()
 * returns the same node again.
 */
public interface Traversal
{
  public boolean hasNext();

  public boolean hasPrevious();

  public ImmutableModelNode getNextNode();

  public ImmutableModelNode getPreviousNode();
}
