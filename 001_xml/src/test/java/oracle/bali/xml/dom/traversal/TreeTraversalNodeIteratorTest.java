/*
 * Checks that a TreeTraversalNodeIterator rooted at element a, driven by a plain document-order
 * TreeTraversal, yields a and its descendants going forward and walks them back. It also checks
 * that the iterator refuses to leave a in either direction and fails with INVALID_STATE_ERR once
 * it is detached.
 */
package oracle.bali.xml.dom.traversal;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import org.xml.sax.InputSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class TreeTraversalNodeIteratorTest
{
  @Test
  public void walksForwardAndBackWithinRoot() throws Exception
  {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
      new InputSource(new StringReader("<r><a><b/>t</a><c/></r>")));
    Node a = doc.getDocumentElement().getFirstChild();
    TreeTraversalNodeIterator iter = new TreeTraversalNodeIterator(new DomTraversal(), a);

    assertEquals("a", iter.nextNode().getNodeName());
    assertEquals("b", iter.nextNode().getNodeName());
    assertEquals("t", iter.nextNode().getNodeValue());
    assertNull(iter.nextNode()); // c is outside a
    assertEquals("t", iter.previousNode().getNodeValue());
    assertEquals("b", iter.previousNode().getNodeName());
    assertEquals("a", iter.previousNode().getNodeName());
    assertNull(iter.previousNode());
    // After running off the front, the iterator sits before the root again, so the next forward
    // step returns a.
    assertEquals("a", iter.nextNode().getNodeName());

    iter.detach();
    try
    {
      iter.nextNode();
      fail();
    }
    catch (DOMException e)
    {
      assertEquals(DOMException.INVALID_STATE_ERR, e.code);
    }
  }

  /**
   * The caller's traversal: document order over plain DOM.
   */
  private static class DomTraversal
    implements TreeTraversal
  {
    public Node getNode(Node node, boolean previous)
    {
      if (previous)
      {
        // Backward order: the previous sibling's deepest last descendant, or the parent when there
        // is no previous sibling.
        Node n = node.getPreviousSibling();
        if (n == null)
          return node.getParentNode();
        while (n.getLastChild() != null)
          n = n.getLastChild();
        return n;
      }
      // Forward order: the first child, or else the next sibling of the nearest node or ancestor
      // that has one. From t this climbs to a and returns c, so keeping the walk within a is left
      // to the iterator.
      if (node.getFirstChild() != null)
        return node.getFirstChild();
      for (Node n = node; n != null; n = n.getParentNode())
      {
        if (n.getNextSibling() != null)
          return n.getNextSibling();
      }
      return null;
    }

    public Node getParentNode(Node node)
    {
      return node.getParentNode();
    }
  }
}
