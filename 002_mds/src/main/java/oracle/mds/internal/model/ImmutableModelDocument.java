package oracle.mds.internal.model;

import oracle.mds.core.LocalReference;
import oracle.mds.internal.core.MDSContext;

/**
 * A read-only view of a document built by the content model pipeline.
 */
public interface ImmutableModelDocument
{
  /**
   * A CHILD traversal walks the children of node; a SIBLING traversal walks all the children of
   * its parent, from the first. A null node means the root.
   */
  public Traversal getTraversal(MDSContext context, ImmutableModelNode node,
                                TraversalType type);

  /**
   * Returns null when the node cannot be referenced.
   */
  public LocalReference getReference(ImmutableModelNode node);

  /**
   * Never null.
   */
  public Traversal findNodes(LocalReference reference);

  public boolean isDescendant(MDSContext context, ImmutableModelNode contextNode,
                              ImmutableModelNode node);

  public Object getContentModel();

  public ModelReusingNode[] findReusingNodes();
}
