/*
 * Gathers the element, text and CDATA children of one parent into a list of model node wrappers
 * when the traversal is built, then moves a single cursor forward and back over that fixed list.
 * Later edits to the DOM do not change what the traversal returns.
 */
package oracle.mds.internal.model.dom;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.Traversal;
import oracle.mds.internal.model.TraversalType;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Walks the element, text and CDATA children of a node (CHILD), or of its parent (SIBLING), as
 * they are when the traversal is made. Comments and processing instructions are skipped.
 */
public class DOMTraversal
  implements Traversal
{
  public DOMTraversal(DOMModelDocument document, Node start, TraversalType type)
  {
    // In sibling mode every child of the start node's parent is listed, so the start node itself
    // is one of the results; a start node with no parent gives an empty traversal.
    Node parent = (type == TraversalType.SIBLING_TRAVERSAL) ? start.getParentNode() : start;
    if (parent != null)
    {
      for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      {
        short t = n.getNodeType();
        if (t == Node.ELEMENT_NODE)
        {
          mNodes.add(new DOMModelNode((Element) n));
        }
        else if (t == Node.TEXT_NODE || t == Node.CDATA_SECTION_NODE)
        {
          mNodes.add(new DOMTextNode((CharacterData) n));
        }
      }
    }
  }

  public boolean hasNext()
  {
    // The cursor lies between nodes, from 0 up to the list size; it starts before the first node.
    return mIndex < mNodes.size();
  }

  public boolean hasPrevious()
  {
    return mIndex > 0;
  }

  public ImmutableModelNode getNextNode()
  {
    if (!hasNext())
    {
      throw new NoSuchElementException();
    }
    // With two nodes, the first call returns index 0 and moves the cursor to 1; a following
    // getPreviousNode moves it back to 0 and returns that same node again.
    return (ImmutableModelNode) mNodes.get(mIndex++);
  }

  public ImmutableModelNode getPreviousNode()
  {
    if (!hasPrevious())
    {
      throw new NoSuchElementException();
    }
    return (ImmutableModelNode) mNodes.get(--mIndex);
  }

  private final List mNodes = new ArrayList();
  private int mIndex;
}
