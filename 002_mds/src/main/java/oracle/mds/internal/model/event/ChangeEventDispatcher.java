package oracle.mds.internal.model.event;

import java.util.Collection;

/**
 * Registers change event listeners by event type.
 */
public interface ChangeEventDispatcher
{
  public void addChangeEventListener(EventType type, ChangeEventListener listener)
    throws EventTypeNotSupportedException;

  public void removeChangeEventListener(EventType type, ChangeEventListener listener);

  /**
   * @return the EventTypes listeners can be added for
   */
  public Collection getSupportedChangeEventTypes();
}
