package oracle.mds.internal.model.event;

import oracle.mds.internal.model.ImmutableModelAttribute;
import oracle.mds.internal.model.ImmutableModelDocument;
import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.ModelFactory;

/**
 * Represents a "removeAttribute" event.
 */
public class RemoveAttributeEvent extends ChangeAttributeEvent
{
  /**
   * Constructor.
   * 
   * @param affectedNode The affected ModelNode.
   * @param attribute The attribute that is being removed.
   * @param modelDOM The modelDOM being affected.
   * @param factory The factory instance with which the node was created.
   * @exception IllegalArgumentException if an illegal argument is passed in.
   */
  public RemoveAttributeEvent( ImmutableModelNode affectedNode, 
                                   ImmutableModelAttribute attribute, 
                                     ImmutableModelDocument modelDOM, 
                                      ModelFactory factory)
      throws IllegalArgumentException
  {
    // No attribute value is stored. A ModifyAttributeEvent built from this event gets a null
    // value.
    super(affectedNode, attribute, modelDOM, factory);
  }

  /**
   * Returns the type of this event.
   * 
   * @return event type
   */
  public EventType getType()
  {
    return EventType.REMOVE_ATTRIBUTE_EVENT;
  }

  /**
   * Gets a printable representation of this object for any type of toString call.  
   * A developer debugging aid method.
   *
   * @return a printable representation of this object
   */
  public String toString()
  {
    // Unlike the modifyAttribute form, no attrValue is printed.
    StringBuffer result = 
      new StringBuffer("removeAttribute event:\r\n    node=");
    result.append(getNodeReference());
    result.append(" ");
    result.append("attrName=");
    result.append(getAttributeLocalName());
    result.append(" ");
    result.append("attrNamespace=");
    result.append(getAttributeNamespace());
    return result.toString();
  }
}
