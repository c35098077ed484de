package oracle.mds.internal.model.event;

import oracle.mds.internal.model.ImmutableModelAttribute;
import oracle.mds.internal.model.ImmutableModelDocument;
import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.ModelFactory;

/**
 * Represents a "modifyAttribute" event.
 */
public class ModifyAttributeEvent extends 
    ChangeAttributeEvent 
{
  /**
   * Constructor captures the change in value.
   * 
   * @param affectedNode The affectedNode
   * @param attribute The attribute of the affectedNode that changed.
   * @param modelDOM The model DOM that contains the 
   *    affectedNode.
   * @param factory The factory instance with which the node was created.
   * @exception IllegalArgumentException if an illegal argument is passed in.
   */
  public ModifyAttributeEvent(ImmutableModelNode affectedNode, 
                                ImmutableModelAttribute attribute,
                                  ImmutableModelDocument modelDOM,
                                    ModelFactory factory)
      throws IllegalArgumentException
  {
    super(affectedNode, attribute, modelDOM, factory);

    // The value is stored when the event is built. getAttributeValue returns this stored value,
    // not the attribute's current one.
    mAttrValue = attribute.getValue();
  }

  /**
   * Also keeps the attribute's value before the change.
   */
  public ModifyAttributeEvent(ImmutableModelNode affectedNode,
                                ImmutableModelAttribute attribute,
                                  ImmutableModelDocument modelDOM,
                                    ModelFactory factory, String prevValue)
  {
    this(affectedNode, attribute, modelDOM, factory);
    mPrevValue = prevValue;
  }

  /**
   * Constructs a modify event from a modifyAttribute or removeAttribute
   * source event.
   */
  public ModifyAttributeEvent(ChangeAttributeEvent sourceEvent)
      throws IllegalArgumentException
  {
    super(sourceEvent);

    // Types are compared by identity, which works because the EventType constants are the only
    // instances. Any source type other than modify or remove throws UnsupportedOperationException.
    EventType type = sourceEvent.getType();
    if (EventType.MODIFY_ATTRIBUTE_EVENT == type)
    {
      // This cast assumes a MODIFY_ATTRIBUTE_EVENT source is a ModifyAttributeEvent. Otherwise it
      // throws ClassCastException.
      mAttrValue = ((ModifyAttributeEvent) sourceEvent).getAttributeValue();
      mPrevValue = ((ModifyAttributeEvent) sourceEvent).getPrevValue();
    }
    else if (EventType.REMOVE_ATTRIBUTE_EVENT == type)
    {
      // A removed attribute has no value.
      mAttrValue = null;
    }
    else
    {
      throw new UnsupportedOperationException();
    }
  }
  
  /** Returns value of the changed attribute */
  public Object getAttributeValue()
  {
    // This is null for an event built from a removeAttribute source.
    return mAttrValue;
  }

  /** Returns the attribute's value before the change, or null where it is not known */
  public String getPrevValue()
  {
    return mPrevValue;
  }

  /**
   * Returns the type of this event.
   *
   * @return event type
   */
  public EventType getType()
  {
    return EventType.MODIFY_ATTRIBUTE_EVENT;
  }

  /** 
   * Return a printable representation of this object for any type of 
   * toString call.  A developer debugging aid method.
   */
  public String toString()
  {
    // For an event converted from a removal, attrValue prints as "null".
    StringBuffer result = 
      new StringBuffer("modifyAttribute event:\r\n    node=");
    result.append(getNodeReference());
    result.append(" ");
    result.append("attrName=");
    result.append(getAttributeLocalName());
    result.append(" ");
    result.append("attrNamespace=");
    result.append(getAttributeNamespace());
    result.append(" ");
    result.append("attrValue=");
    result.append(getAttributeValue());
    return result.toString();
  }

  /** the value after the modify */
  private Object mAttrValue;

  /** the value before the modify */
  private String mPrevValue;
}
