package oracle.bali.xml.dom.traversal;

import org.w3c.dom.Node;

/**
 * Walks a tree of nodes in document order.
 *
 * @see TreeTraversalNodeIterator
 */
public interface TreeTraversal
{
  /**
   * @param previous true for the node before node, false for the node after it
   * @return the node before or after node in document order, or null
   */
  public Node getNode(Node node, boolean previous);

  /**
   * @return the parent of node in this tree, or null
   */
  public Node getParentNode(Node node);
}
