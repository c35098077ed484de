package oracle.bali.xml.dom.traversal;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.dom.util.DummyNode;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * {@code NodeIterator} facility layered on top of {@code TreeTraversal}
 * implementation.  This facility is used when the underlying document does
 * not offer the DOM traversal module facility of its own.
 *
 * @see TreeTraversal
 */
public class TreeTraversalNodeIterator
  implements NodeIterator
{
  /**
   * Creates a new {@code TreeTraversalNodeIterator} instance, rooted by
   * a specified node.
   *
   * @param traversal the {@code TreeTraversal} instance to piggy back on
   * @param root the node to root the iterator by
   */
  public TreeTraversalNodeIterator(TreeTraversal traversal,
                                   Node          root)
  {
    _traversal = traversal;
    _root      = root;
  }

  /**
   * Returns the tree traversal instance to piggy back on.
   *
   * @return the tree traversal used by this iterator
   */
  protected TreeTraversal getTreeTraversal()
  {
    return _traversal;
  }

  /**
   * Returns the node denoting the start of the iteration.
   *
   * @return the node marking the upper limit of the iterator
   */
  public Node getRoot()
  {
    return _root;
  }

  /**
   * Returns the bit mask for the node types this iterator supports.  This
   * method always returns the value {@code 0xffffffff}.
   *
   * @return the value {@code 0xffffffff}
   */
  public int getWhatToShow()
  {
    return 0xffffffff;
  }

  /**
   * Returns the filter used by this iterator.
   *
   * @return always returns the {@code null} value
   */
  public NodeFilter getFilter()
  {
    return null;
  }

  /**
   * Returns {@code true}; this flag is of no relevance to the
   * {@code TreeTraversal} implementation.
   *
   * @return {@code true} always
   */
  public boolean getExpandEntityReferences()
  {
    return true;
  }

  /**
   * Returns the next node in the iteration's selected traversal order.
   *
   * @return the next node in the iteration
   * @exception DOMException if calling this method after having called
   *            {@code detach}
   */
  public Node nextNode()
    throws DOMException
  {
    return _pickNode(true);
  }

  /**
   * Returns the previous node in the iteration's selected traversal order.
   *
   * @return the previous node in the iteration
   * @exception DOMException if calling this method after having called
   *            {@code detach}
   */
  public Node previousNode()
    throws DOMException
  {
    return _pickNode(false);
  }

  /**
   * Stops the iteration and frees up this {@link NodeIterator}'s resources.
   */
  public void detach()
  {
    _anchorNode = null;
    _detached   = true;
  }


  // picks forward or backward, depending on "pickNext" parameter
  private Node _pickNode(boolean pickNext)
    throws DOMException
  {
    // After detach every traversal call fails with INVALID_STATE_ERR rather than returning null.
    if (_detached)
      throw new DOMException(DOMException.INVALID_STATE_ERR,
                             "Node already detached");

    Node anchorNode = _getAnchorNode();

    // quick check for no nodes
    if (anchorNode == null)
      return null;

    // set up our boundaries for the loop
    Node returnNode  = anchorNode;
    TreeTraversal tt = getTreeTraversal();

    // if the node we're anchored at isn't OK, we pretty much have to
    // find another one; this element of the algorithm has to be done
    // once, and other adjustments in the loop will get the rest
    boolean anchorNodeNotOK = pickNext ^ _isBefore;
    if (anchorNodeNotOK)
      returnNode = tt.getNode(returnNode, !pickNext);

    // filter out the nodes we don't want; loop will iterate until either
    // there are no more nodes, or satisfactory node is found
    NodeFilter filter = getFilter();
    int whatToShow    = getWhatToShow();

    // Node type n is tested against bit n-1 of whatToShow, e.g. type 1 uses mask 0x1 and type 3
    // uses 0x4. With every bit set and no filter, this loop never skips a node unless a subclass
    // overrides these getters.
    while (returnNode != null &&
           (((whatToShow & (1 << (returnNode.getNodeType() - 1))) == 0) ||
            ((filter != null) && (filter.acceptNode(returnNode) != NodeFilter.FILTER_ACCEPT))))
    {
      // Steps one node in the direction chosen by pickNext.
      returnNode = tt.getNode(returnNode, !pickNext);
    }

    // reset "returnNode" if it isn't a descendant of "getRoot()"
    if (!DomUtils.isNodeOrDescendant(getTreeTraversal(), returnNode, getRoot()))
      returnNode = null;

    // remember this node for next time
    if (returnNode != null)
      _anchorNode = returnNode;

    // and remember what side we're on
    _isBefore = !pickNext;

    return returnNode;
  }

  // if there is no anchor node set yet and the iterator is not detached,
  // initialize with the "root" value
  private Node _getAnchorNode()
  {
    if ((_anchorNode == DummyNode.INSTANCE) && !_detached)
      _anchorNode = getRoot();

    return _anchorNode;
  }


  /**
   * Starts as a sentinel rather than null, so null can mean "no nodes" or "detached". The first
   * pick replaces it with the root.
   */
  private Node _anchorNode = DummyNode.INSTANCE;
  private boolean _isBefore = true;
  private boolean _detached;

  private final TreeTraversal _traversal;
  private final Node _root;
}
