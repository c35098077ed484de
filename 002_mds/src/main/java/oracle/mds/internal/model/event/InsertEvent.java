package oracle.mds.internal.model.event;

import java.util.Iterator;

import oracle.mds.internal.model.ImmutableModelAttribute;
import oracle.mds.internal.model.ImmutableModelDocument;
import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.ModelFactory;

/**
 * Represents an "insert" event.
 */
public class InsertEvent extends ChangeElementEvent 
{
  /**
   * Initializes the event object.
   *
   * @param affectedNode The root node of the tree in which
   *            the insert operation has taken place.
   * @param modelDOM The model DOM that contains the affected node
   * @param factory The factory instance with which the node was created
   * 
   * @exception IllegalArgumentException if an illegal argument is passed in.
   */
  public InsertEvent( ImmutableModelNode affectedNode, 
                          ImmutableModelDocument modelDOM, 
                           ModelFactory factory )
      throws IllegalArgumentException
  {
    // An insert always passes true to the superclass. DeleteEvent passes true only for non-element
    // nodes.
    super(affectedNode, modelDOM, factory, true);

    // Insert events can be canceled out.
    setCanCancelOut(true);
  }
  
  /**
   * Version of the InsertEvent taking a ChangeElementEvent
   * instance.
   */
  public InsertEvent(ChangeElementEvent sourceEvent)
      throws IllegalArgumentException
  {
    // The cancel-out flag is not taken from the source event, so a copy always starts able to
    // cancel out.
    super(sourceEvent, true);

    // Insert events can be canceled out.
    setCanCancelOut(true);
  }

  /**
   * Gets the type of this event.
   *
   * @return returns type of this event
   */
  public EventType getType()
  {
    return EventType.INSERT_EVENT;
  }

  /**
   * Returns whether this event can be canceled out when aggregated with a 
   * later event.
   *
   * @return <code>true</code> if the event can be canceled out; otherwise,
   * <code>false</code>
   */
  public boolean canCancelOut()
  {
    // This is true from construction unless setCanCancelOut(false) has been called since.
    return mCanCancelOut;
  }

  /** Specifies whether this event can be canceled out. */
  public void setCanCancelOut(boolean canCancelOut)
  {
    mCanCancelOut = canCancelOut;
  }

  /**
   * Gets a printable representation of this object for any type of toString 
   * call. A developer debugging aid method.
   *
   * @return a printable representation of this object
   */
  public String toString()
  {
    // The output lists the node, parent and both sibling references, then one line per attribute.
    // A node without attributes ends with a bare "Attributes:" header.
    StringBuffer result = 
      new StringBuffer("insert event:\r\n    node=");
    result.append(getNodeReference());
    result.append("\r\n    parent=");
    result.append(getParentReference());
    result.append("\r\n    previousNode=");
    result.append(getPreviousSiblingReference());
    result.append("\r\n    nextNode=");
    result.append(getNextSiblingReference());

    // Add the attributes.
    ImmutableModelNode snapshotNode = getSnapshotNode();
    result.append("\r\n    Attributes:");
    // Attributes are read from getSnapshotNode(), which must not return null when this runs.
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
   * Specifies whether the event can be canceled out.
   */
  private boolean mCanCancelOut;
}
