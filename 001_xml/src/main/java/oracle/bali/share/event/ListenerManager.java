package oracle.bali.share.event;

import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thread-safe list of listeners. getListeners enumerates a snapshot, so a listener may add or
 * remove listeners while an event is delivered.
 */
public class ListenerManager
{
  public ListenerManager()
  {
  }

  public void addListener(EventListener l)
  {
    if (l != null)
      _listeners.add(l);
  }

  public void removeListener(EventListener l)
  {
    _listeners.remove(l);
  }

  /**
   * @return an enumeration of the listeners registered at the time of the call; never null
   */
  public Enumeration getListeners()
  {
    return Collections.enumeration(_listeners);
  }

  private final CopyOnWriteArrayList _listeners = new CopyOnWriteArrayList();
}
