/*
 * Keeps the attribute part of an attribute change event. The changed node is the event source, and
 * its reference, the document, the factory and the attribute's names are captured once, at
 * construction. The copy constructor lets subclasses build a new event that carries the same
 * values.
 */
package oracle.mds.internal.model.event;

import oracle.mds.internal.model.ImmutableModelAttribute;
import oracle.mds.internal.model.ImmutableModelDocument;
import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.ModelFactory;

/**
 * A change to one attribute of a node. The attribute's names are kept; its value is left to the
 * subclasses.
 */
public abstract class ChangeAttributeEvent extends ChangeEvent
{
  protected ChangeAttributeEvent(ImmutableModelNode affectedNode,
                                 ImmutableModelAttribute attribute,
                                 ImmutableModelDocument modelDOM,
                                 ModelFactory factory)
  {
    // checkArgs is the first argument, so it runs before getReference: a null node or attribute
    // fails with IllegalArgumentException before the document is asked for a reference.
    super(checkArgs(affectedNode, attribute), modelDOM.getReference(affectedNode));
    mModelDocument = modelDOM;
    mFactory = factory;
    // Only the attribute's names are kept as strings; the event does not hold the attribute object
    // itself.
    mAttrNamespace = attribute.getNamespace();
    mAttrQName = attribute.getQName();
    mAttrLocalName = attribute.getLocalName();
  }

  protected ChangeAttributeEvent(ChangeAttributeEvent sourceEvent)
  {
    // The copy shares the source event's node, reference, document and factory objects rather than
    // copying them.
    super(sourceEvent.getSource(), sourceEvent.getNodeReference());
    mModelDocument = sourceEvent.mModelDocument;
    mFactory = sourceEvent.mFactory;
    mAttrNamespace = sourceEvent.mAttrNamespace;
    mAttrQName = sourceEvent.mAttrQName;
    mAttrLocalName = sourceEvent.mAttrLocalName;
  }

  public String getAttributeNamespace()
  {
    return mAttrNamespace;
  }

  public String getAttributeQName()
  {
    return mAttrQName;
  }

  public String getAttributeLocalName()
  {
    return mAttrLocalName;
  }

  public ImmutableModelDocument getModelDocument()
  {
    return mModelDocument;
  }

  public ModelFactory getModelFactory()
  {
    return mFactory;
  }

  /**
   * A static helper lets the check run inside the super call, which must be the constructor's
   * first statement.
   */
  private static ImmutableModelNode checkArgs(ImmutableModelNode node,
                                              ImmutableModelAttribute attribute)
  {
    if (node == null || attribute == null)
    {
      throw new IllegalArgumentException();
    }
    return node;
  }

  private ImmutableModelDocument mModelDocument;
  private ModelFactory mFactory;
  private String mAttrNamespace;
  private String mAttrQName;
  private String mAttrLocalName;
}
