package oracle.mds.internal.model.event;

import java.util.Iterator;

import oracle.mds.core.LocalReference;
import oracle.mds.internal.model.ImmutableModelAttribute;
import oracle.mds.internal.model.ImmutableModelDocument;
import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.ModelFactory;

/**
 * Represents a "replace" event.
 */
public class ReplaceEvent extends InsertEvent
{
  /**
   * Initializes the event object for the new node and the node it replaces.
   *
   * @param affectedNode The affected node
   * @param replacedNode The replaced node
   * @param modelDOM The affected metadata document.
   * @param factory The factory instance with which the node was created.
   * 
   * @exception IllegalArgumentException if the replaced node is null.
   */
  public ReplaceEvent( ImmutableModelNode affectedNode, 
                         ImmutableModelNode replacedNode,
                           ImmutableModelDocument modelDOM, 
                            ModelFactory factory)
      throws IllegalArgumentException
  {
    // The null check can only follow super(), so the superclass checks its arguments before
    // replacedNode is checked.
    super(affectedNode, modelDOM, factory);

    if (replacedNode == null)
    {
      throw new IllegalArgumentException();
    }

    // Both the node and a reference to it are kept. The reference is taken from modelDOM at
    // construction time.
    mReplacedNode = replacedNode;

    // get a Reference to the "before" ModelNode for future reference
    mReplacedNodeLocalRef = modelDOM.getReference(mReplacedNode);
  }

  /**
   * Constructs a replace event from another replace event.
   */
  public ReplaceEvent(ReplaceEvent sourceEvent)
      throws IllegalArgumentException
  {
    // The copy shares the source's replaced node and reference. InsertEvent's copy constructor has
    // already reset cancel-out to true.
    super(sourceEvent);
    mReplacedNode = sourceEvent.getReplacedNode();
    mReplacedNodeLocalRef = sourceEvent.getReplacedNodeReference();
  }

  /** 
   * Return the type of the event 
   * 
   * @return event type
   */
  public EventType getType()
  {
    // A replace event is also an InsertEvent under instanceof, so code that must tell them apart
    // has to use getType().
    return EventType.REPLACE_EVENT;
  }

  /**
   * Gets the replaced node reference.
   * 
   * @return replaced node reference
   */
  public LocalReference getReplacedNodeReference()
  {
    return mReplacedNodeLocalRef;
  }
  
  /**
   * Gets the replaced node.
   * 
   * @return replaced node
   */
  public ImmutableModelNode getReplacedNode()
  {
    return mReplacedNode;
  }

  /**
   * Gets a printable representation of this object for any type of toString call.
   * A developer debugging aid method.
   *
   * @return a printable representation of this object
   */
  public String toString()
  {
    // This prints the new and old node references instead of parent and siblings, then the same
    // attribute list as InsertEvent.
    StringBuffer result = 
      new StringBuffer("replace event:\r\n    newNode=");
    result.append(getNodeReference());
    result.append("\r\n    oldNode=");
    result.append(getReplacedNodeReference());

    // Add the attributes.
    ImmutableModelNode snapshotNode = getSnapshotNode();
    result.append("\r\n    Attributes:");
    for (Iterator iter = snapshotNode.getAttributeNodes(); iter.hasNext(); )
    {
      ImmutableModelAttribute attrNode = 
        (ImmutableModelAttribute) iter.next();
      result.append("\r\n        ");
      result.append("namespace=");
      result.append(attrNode.getNamespace());
      result.append(" ");
      result.append("name=");
      result.append(attrNode.getLocalName());
      result.append(" ");
      result.append("value=");
      result.append(attrNode.getValue());
    }

    return result.toString();
  }


  /**
   * Reference to the node that is being replaced.
   */
  private LocalReference mReplacedNodeLocalRef;

  /** The replaced model node. */
  private ImmutableModelNode mReplacedNode;

}
