package oracle.mds.internal.model.event;

import oracle.mds.core.LocalReference;
import oracle.mds.internal.model.ImmutableModelDocument;
import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.ModelFactory;
import oracle.mds.internal.model.dom.DOMModelNode;
import oracle.mds.internal.model.dom.DOMTextNode;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A change to a node as a whole: its place (parent and siblings) and their references are taken
 * from the live document when the event is built, and a snapshot copy of the node when asked for.
 * Whitespace-only text, comments and processing instructions are not counted as siblings.
 */
public abstract class ChangeElementEvent extends ChangeEvent
{
  protected ChangeElementEvent(ImmutableModelNode affectedNode,
                               ImmutableModelDocument modelDOM,
                               ModelFactory factory)
  {
    this(affectedNode, modelDOM, factory, false);
  }

  protected ChangeElementEvent(ImmutableModelNode affectedNode,
                               ImmutableModelDocument modelDOM,
                               ModelFactory factory,
                               boolean snapshot)
  {
    super(checkNode(affectedNode), modelDOM.getReference(affectedNode));
    mModelDocument = modelDOM;
    mFactory = factory;

    Node content = getContent(affectedNode);
    Node parent = content.getParentNode();
    if (parent instanceof Element)
    {
      mParentNode = new DOMModelNode((Element) parent);
      mParentReference = modelDOM.getReference(mParentNode);
    }
    mPreviousSiblingNode = wrap(sibling(content, false));
    if (mPreviousSiblingNode != null)
    {
      mPreviousSiblingReference = modelDOM.getReference(mPreviousSiblingNode);
    }
    mNextSiblingNode = wrap(sibling(content, true));
    if (mNextSiblingNode != null)
    {
      mNextSiblingReference = modelDOM.getReference(mNextSiblingNode);
    }

    if (snapshot)
    {
      takeSnapshot(affectedNode, modelDOM);
    }
  }

  /**
   * Copies the event. The copy gets its own snapshot, taken from the source's snapshot when it has
   * one, so that it can be edited without touching the source.
   */
  protected ChangeElementEvent(ChangeElementEvent sourceEvent, boolean snapshot)
  {
    super(sourceEvent.getSource(), sourceEvent.getNodeReference());
    mModelDocument = sourceEvent.mModelDocument;
    mFactory = sourceEvent.mFactory;
    mParentNode = sourceEvent.mParentNode;
    mParentReference = sourceEvent.mParentReference;
    mPreviousSiblingNode = sourceEvent.mPreviousSiblingNode;
    mPreviousSiblingReference = sourceEvent.mPreviousSiblingReference;
    mNextSiblingNode = sourceEvent.mNextSiblingNode;
    mNextSiblingReference = sourceEvent.mNextSiblingReference;

    if (snapshot)
    {
      if (sourceEvent.mSnapshotNode != null)
      {
        takeSnapshot(sourceEvent.mSnapshotNode, sourceEvent.mSnapshotDocument);
      }
      else
      {
        takeSnapshot((ImmutableModelNode) sourceEvent.getSource(), mModelDocument);
      }
    }
  }

  public ImmutableModelNode getParentNode()
  {
    return mParentNode;
  }

  public LocalReference getParentReference()
  {
    return mParentReference;
  }

  public ImmutableModelNode getPreviousSiblingNode()
  {
    return mPreviousSiblingNode;
  }

  public LocalReference getPreviousSiblingReference()
  {
    return mPreviousSiblingReference;
  }

  public ImmutableModelNode getNextSiblingNode()
  {
    return mNextSiblingNode;
  }

  public LocalReference getNextSiblingReference()
  {
    return mNextSiblingReference;
  }

  /**
   * @return the copy of the node taken when the event was built, or null if none was taken
   */
  public ImmutableModelNode getSnapshotNode()
  {
    return mSnapshotNode;
  }

  /**
   * @return the document holding the snapshot node, or null if no snapshot was taken
   */
  public ImmutableModelDocument getSnapshotModelDocument()
  {
    return mSnapshotDocument;
  }

  public ImmutableModelDocument getModelDocument()
  {
    return mModelDocument;
  }

  public ModelFactory getModelFactory()
  {
    return mFactory;
  }

  private void takeSnapshot(ImmutableModelNode node, ImmutableModelDocument doc)
  {
    Object[] adapted = mFactory.adaptNode(node, doc);
    mSnapshotDocument = (ImmutableModelDocument) adapted[0];
    mSnapshotNode = (ImmutableModelNode) adapted[1];
  }

  private static ImmutableModelNode checkNode(ImmutableModelNode node)
  {
    if (node == null)
    {
      throw new IllegalArgumentException();
    }
    return node;
  }

  static Node getContent(ImmutableModelNode node)
  {
    if (node instanceof DOMModelNode)
    {
      return ((DOMModelNode) node).getContent();
    }
    return ((DOMTextNode) node).getContent();
  }

  private static Node sibling(Node node, boolean next)
  {
    Node sib = next ? node.getNextSibling() : node.getPreviousSibling();
    while (sib != null && !isCounted(sib))
    {
      sib = next ? sib.getNextSibling() : sib.getPreviousSibling();
    }
    return sib;
  }

  /**
   * Elements, and text or CDATA holding more than whitespace, count as siblings.
   */
  private static boolean isCounted(Node node)
  {
    short type = node.getNodeType();
    if (type == Node.ELEMENT_NODE || type == Node.CDATA_SECTION_NODE)
    {
      return true;
    }
    return type == Node.TEXT_NODE && node.getNodeValue().trim().length() > 0;
  }

  /**
   * Wraps a node that counts as a sibling; other nodes give null.
   */
  public static ImmutableModelNode wrap(Node node)
  {
    if (node == null || !isCounted(node))
    {
      return null;
    }
    if (node.getNodeType() == Node.ELEMENT_NODE)
    {
      return new DOMModelNode((Element) node);
    }
    return new DOMTextNode((CharacterData) node);
  }

  private ImmutableModelDocument mModelDocument;
  private ModelFactory mFactory;
  private ImmutableModelNode mParentNode;
  private LocalReference mParentReference;
  private ImmutableModelNode mPreviousSiblingNode;
  private LocalReference mPreviousSiblingReference;
  private ImmutableModelNode mNextSiblingNode;
  private LocalReference mNextSiblingReference;
  private ImmutableModelNode mSnapshotNode;
  private ImmutableModelDocument mSnapshotDocument;
}
