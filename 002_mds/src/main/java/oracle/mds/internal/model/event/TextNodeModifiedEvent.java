package oracle.mds.internal.model.event;

import oracle.mds.internal.model.ImmutableModelDocument;
import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.ModelFactory;

/**
 * Represents a change to the data of a text or CDATA node.
 */
public class TextNodeModifiedEvent extends ChangeElementEvent
{
  public TextNodeModifiedEvent(ImmutableModelNode affectedNode,
                               ImmutableModelDocument modelDOM,
                               ModelFactory factory,
                               String modifiedValue)
  {
    super(affectedNode, modelDOM, factory, true);
    mModifiedValue = modifiedValue;
  }

  public EventType getType()
  {
    return EventType.MODIFY_TEXTNODE_EVENT;
  }

  /** Returns the data of the node after the change. */
  public String getModifiedValue()
  {
    return mModifiedValue;
  }

  public String toString()
  {
    return "modifyTextNode event:\r\n    node=" + getNodeReference() +
      " value=" + mModifiedValue;
  }

  private String mModifiedValue;
}
