package oracle.mds.internal.model.event;

/**
 * Enumerates the Change Event Types.
 */
public final 
class EventType
{
  /**
  * Constructor. Used by constants.
  */
  private EventType(String desc) 
  {
    // The constructor is private, so the constants below are the only instances. Types can
    // therefore be compared with ==, as ModifyAttributeEvent does.
    mDesc = desc;
  }

  /**
   * This description is also the argument of EventTypeNotSupportedException in the dispatcher.
   */
  public String toString()
  {
    return mDesc;
  }

  /**
   * Changes to an existing node's attribute value.
   */
  public static final EventType MODIFY_ATTRIBUTE_EVENT = 
    new EventType("ModifyAttribute");

  /**
   * Removes an attribute from an existing node.
   */
  public static final EventType REMOVE_ATTRIBUTE_EVENT = 
    new EventType("RemoveAttribute");

  /**
   * Inserts a new node.
   */
  public static final EventType INSERT_EVENT = new EventType("Insert");

  /**
   * Deletes an existing node.
   */
  public static final EventType DELETE_EVENT = new EventType("Delete");

  /**
   * Replaces an existing node with another node.
   */
  public static final EventType REPLACE_EVENT = new EventType("Replace");

  /**
   * Moves an existing node to a new location.
   */
  public static final EventType MOVE_EVENT = new EventType("Move");

  /**
   * Modifies an existing text node.
   */
  public static final EventType MODIFY_TEXTNODE_EVENT = 
                                  new EventType("ModifyTextNode");

  private String mDesc;

}
