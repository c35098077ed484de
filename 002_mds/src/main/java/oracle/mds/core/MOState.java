package oracle.mds.core;

import java.util.Iterator;

import javax.xml.bind.Element;

import oracle.mds.exception.MDSException;
import oracle.mds.internal.melement.MDocument;
import oracle.mds.internal.model.event.ChangeEventDispatcher;
import oracle.mds.internal.model.event.EventType;

import org.w3c.dom.Document;

/**
 * State of an MOContent: shared read-only, or one of the transaction states. The states hold no
 * fields; each call gets the content it works on.
 */
abstract class MOState
{
  protected abstract void attachListeners(MOContent mo);

  protected abstract void detachListeners(MOContent mo);

  protected abstract Element getBean(MOContent mo);

  protected abstract MDocument getMDocument(MOContent mo);

  protected abstract Document getDocument(MOContent mo);

  protected abstract long lastModified(MOContent mo);

  /**
   * Makes every change the dispatcher reports fail, so shared content cannot be edited.
   */
  protected void attachImmutableNotifier(ChangeEventDispatcher dispatcher)
    throws MDSException
  {
    Iterator it = dispatcher.getSupportedChangeEventTypes().iterator();
    while (it.hasNext())
    {
      dispatcher.addChangeEventListener((EventType)it.next(),
                                        ImmutableContentChangeNotifier.sharedInstance());
    }
  }
}
