package oracle.bali.xml.dom.util;

import oracle.bali.xml.dom.traversal.TreeTraversal;

import org.w3c.dom.Node;

/**
 * DOM helpers.
 */
public final class DomUtils
{
  private DomUtils()
  {
  }

  /**
   * @return the local name of an element or attribute, whether or not it was created with
   * namespaces; null for other nodes
   */
  public static String getLocalName(Node n)
  {
    if (n != null)
    {
      switch (n.getNodeType())
      {
        case Node.ATTRIBUTE_NODE:
        case Node.ELEMENT_NODE:
          return n.getNamespaceURI() == null ? n.getNodeName() : n.getLocalName();
        default:
          return null;
      }
    }
    return null;
  }

  /**
   * @return true if node is root or lies below it in the tree of traversal; false for a null
   * node
   */
  public static boolean isNodeOrDescendant(TreeTraversal traversal, Node node, Node root)
  {
    for (Node n = node; n != null; n = traversal.getParentNode(n))
    {
      if (n == root)
        return true;
    }
    return false;
  }
}
