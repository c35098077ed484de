package oracle.mds.internal.model;

import oracle.mds.core.CompositeLocalReference;
import oracle.mds.core.LocalReference;

/**
 * A skeletal ImmutableModelDocument that finds nodes by reference through findNode.
 */
public abstract class AbstractImmutableModelDocument
  implements ImmutableModelDocument {

  /**
   * An id gives its element; a composite reference gives every node of the text run it names
   * under the element with that id; a location path gives nothing.
   */
  public Traversal findNodes(LocalReference reference) {
    if (reference == null) {
      return EmptyTraversal.getInstance();
    }

    if (reference.getLocalReferenceType() == LocalReference.ID) {
      ImmutableModelNode node = findNode(reference);
      return (node == null) ? EmptyTraversal.getInstance() : new SingleNodeTraversal(node);
    }
    else if (reference.getLocalReferenceType() == LocalReference.COMPOSITE_LOCAL_REFERENCE) {
      CompositeLocalReference clref = (CompositeLocalReference)reference;
      ImmutableModelNode idNode = findNode(clref.getId());

      if (idNode == null) {
        return EmptyTraversal.getInstance();
      }
      return new FilteredTraversal(getTraversal(null, idNode, TraversalType.CHILD_TRAVERSAL),
                                   LocationPathFilter.createLocationPathFilter(
                                     this, idNode, clref.getLocationPath()));
    }

    return EmptyTraversal.getInstance();
  }

  /**
   * Returns the node the reference names, or null.
   */
  protected abstract ImmutableModelNode findNode(LocalReference reference);

  private static final class SingleNodeTraversal
    implements Traversal {
    SingleNodeTraversal(ImmutableModelNode node) {
      mNode = node;
    }

    public boolean hasNext() {
      return !mPassed;
    }

    public boolean hasPrevious() {
      return mPassed;
    }

    public ImmutableModelNode getNextNode() {
      if (mPassed) {
        throw new java.util.NoSuchElementException();
      }
      mPassed = true;
      return mNode;
    }

    public ImmutableModelNode getPreviousNode() {
      if (!mPassed) {
        throw new java.util.NoSuchElementException();
      }
      mPassed = false;
      return mNode;
    }

    private final ImmutableModelNode mNode;
    private boolean mPassed;
  }
}
