package oracle.mds.internal.model;

import java.util.Iterator;

import oracle.mds.internal.core.MDSContext;

/**
 * A read-only view of an element, text or CDATA node of a model document. Two views of the same
 * underlying node are equal.
 */
public interface ImmutableModelNode
{
  /**
   * The DOM node type: 1 for an element, 3 for text, 4 for CDATA.
   */
  public short getNodeType();

  public String getNamespace();

  public String getLocalName();

  public String getQName();

  /**
   * The text of a text or CDATA node.
   */
  public String getData();

  /**
   * The attributes of an element, as ImmutableModelAttribute.
   */
  public Iterator getAttributeNodes();

  /**
   * Returns null when the attribute is absent.
   */
  public String getAttribute(MDSContext context, String namespace, String name);
}
