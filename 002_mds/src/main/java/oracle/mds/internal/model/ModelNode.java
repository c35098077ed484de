package oracle.mds.internal.model;

import oracle.mds.internal.core.MDSContext;

/**
 * A node of a model document that can be changed.
 */
public interface ModelNode extends ImmutableModelNode
{
  /**
   * Appends the node as the last child.
   */
  public void addNode(MDSContext context, ModelNode node);

  public void addText(String text, boolean cdata);

  /**
   * The name is the qualified name when the attribute is prefixed.
   */
  public void setAttribute(MDSContext context, String namespace, String name,
                           Object value);

  public void removeAttribute(MDSContext context, String namespace, String name);
}
