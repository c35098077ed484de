package oracle.mds.internal.model;

import oracle.mds.exception.MDSException;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.event.ChangeEventDispatcher;

/**
 * A document the content model builders build and change.
 */
public interface ModelDocument extends ImmutableModelDocument
{
  /**
   * Adds node before or after relative; a null relative makes it the top node.
   */
  public boolean addNode(MDSContext context, ModelNode node, Location location,
                         ModelNode relative);

  public boolean removeNode(MDSContext context, ModelNode node);

  public void setContentModel(Object model);

  public void endDocument();

  /**
   * A null id registers the root.
   */
  public void setIdReferenceableNode(String id, ImmutableModelNode node);

  public ChangeEventDispatcher getChangeEventDispatcher() throws MDSException;

  public Object clone();
}
