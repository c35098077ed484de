package oracle.mds.internal.model.event;

import java.util.EventObject;

import oracle.mds.core.LocalReference;

/**
 * A change made to a model document. The source is the changed node; the reference to it is
 * taken from the live document when the event is built.
 */
public abstract class ChangeEvent extends EventObject
{
  protected ChangeEvent(Object source, LocalReference nodeReference)
  {
    super(source);
    mNodeReference = nodeReference;
  }

  public abstract EventType getType();

  public LocalReference getNodeReference()
  {
    return mNodeReference;
  }

  private LocalReference mNodeReference;
}
