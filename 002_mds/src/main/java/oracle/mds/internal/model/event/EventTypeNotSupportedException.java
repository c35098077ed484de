package oracle.mds.internal.model.event;

import oracle.mds.exception.MDSException;

/**
 * Thrown when a listener is added for an event type the dispatcher does not send.
 */
public class EventTypeNotSupportedException extends MDSException
{
  public EventTypeNotSupportedException(String key, String arg)
  {
    super(key, new Object[] { arg });
  }
}
