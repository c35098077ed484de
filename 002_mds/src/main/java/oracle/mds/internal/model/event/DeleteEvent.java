package oracle.mds.internal.model.event;

import oracle.mds.internal.model.ImmutableModelDocument;
import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.ModelFactory;

/**
 * Represents a "delete" event.
 */
public class DeleteEvent extends ChangeElementEvent 
{
  /**
   * Initializes the event object.
   * 
   * @param affectedNode The ModelNode which is affected by this event.
   * @param modelDOM the model DOM that contains the affectedNode.
   * @param factory The factory instance with which the node was created.
   * 
   * @exception IllegalArgumentException if an illegal argument is passed in.
   */
  public DeleteEvent( ImmutableModelNode affectedNode, 
                          ImmutableModelDocument modelDOM, 
                           ModelFactory factory)
      throws IllegalArgumentException
  {
    // Node type 1 is an element node.
    super(affectedNode, modelDOM, factory, 
          affectedNode.getNodeType() != 1 ? 
            true : false);

    // Delete events can be canceled out.
    setCanCancelOut(true);
  }

  /**
   * Gets the type of this event.
   *
   * @return returns type of this event
   */
  public EventType getType()
  {
    // The dispatcher looks up listeners by this constant, so only DELETE_EVENT listeners receive
    // delete events.
    return EventType.DELETE_EVENT;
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
    // This is true from construction. A caller can clear it with setCanCancelOut to keep the event
    // from being cancelled during aggregation.
    return mCanCancelOut;
  }

  /** Specifies whether this event can be canceled out. */
  public void setCanCancelOut(boolean canCancelOut)
  {
    mCanCancelOut = canCancelOut;
  }


  /**
   * Gets a printable representation of this object for any type of toString call.
   * A developer debugging aid method.
   *
   * @return a printable representation of this object
   */
  public String toString()
  {
    // Only the node reference is printed. Insert and move events also print parent and sibling
    // references.
    StringBuffer result = 
      new StringBuffer("delete event:\r\n    node=");
    result.append(getNodeReference());
    return result.toString();
  }

  /**
   * Specifies whether the event can be canceled out.
   */
  private boolean mCanCancelOut;
}
