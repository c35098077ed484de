package oracle.mds.internal.model;

/**
 * Chooses the nodes a FilteredTraversal returns.
 */
public interface ModelNodeFilter
{
  public boolean acceptModelNode(ImmutableModelNode node);
}
