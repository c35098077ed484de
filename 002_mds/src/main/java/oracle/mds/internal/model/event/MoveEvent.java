package oracle.mds.internal.model.event;

import oracle.mds.internal.model.ImmutableModelDocument;
import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.ModelFactory;

/**
 * Represents a "move" event.
 */
public class MoveEvent extends ChangeElementEvent
{
  /**
   * Constructs a move event.
   * 
   * @param affectedNode The affected node.
   * @param modelDOM The ModelDocument that is affected.
   * @param factory The factory instance with which the node was created.
   * @exception IllegalArgumentException if an illegal argument is passed in.
   */
  public MoveEvent( ImmutableModelNode affectedNode, 
                        ImmutableModelDocument modelDOM, 
                         ModelFactory factory)
      throws IllegalArgumentException
  {
    // This uses the three-argument superclass constructor. Unlike insert and delete, a move event
    // has no cancel-out flag.
    super(affectedNode, modelDOM, factory);
  }

  /**
   * Gets the type of this event.
   *
   * @return Returns the type of this event.
   */
  public EventType getType()
  {
    return EventType.MOVE_EVENT;
  }

  /**
   * Gets a printable representation of this object for any type of toString call.  
   * A developer debugging aid method.
   *
   * @return printable representation of this object
   */
  public String toString()
  {
    // The layout matches InsertEvent (node, parent, previous and next sibling) but has no
    // attribute list.
    StringBuffer result = 
      new StringBuffer("move event:\r\n    node=");
    result.append(getNodeReference());
    result.append("\r\n    parent=");
    result.append(getParentReference());
    result.append("\r\n    previousNode=");
    result.append(getPreviousSiblingReference());
    result.append("\r\n    nextNode=");
    result.append(getNextSiblingReference());
    return result.toString();
  }
}
