package oracle.mds.internal.model.event;

import java.util.EventListener;

import oracle.mds.exception.MDSException;

/**
 * Receives the change events of a ChangeEventDispatcher.
 */
public interface ChangeEventListener extends EventListener
{
  public void handleChangeEvent(ChangeEvent event) throws MDSException;
}
