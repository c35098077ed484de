/*
 * Edit-time state for updateable metadata content held as a DOM, used as one shared instance.
 * attachListeners picks a ChangeHandler, wraps the content's cached DOM in a DOMModelDocument and
 * registers the handler on that model's dispatcher for every supported event type. detachListeners
 * removes the handler again and moves the content into the detached state. Bean and MElement views
 * are derived from the cached DOM rather than rebuilt through the pipeline. Every method casts its
 * argument to UpdateableMOContent, so only updateable content may be passed.
 */
package oracle.mds.core;

import java.util.Collection;
import java.util.Iterator;

import javax.xml.bind.Element;

import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.melement.MDocument;
import oracle.mds.internal.model.ModelDocument;
import oracle.mds.internal.model.dom.DOMModelDocument;
import oracle.mds.internal.model.event.ChangeEventDispatcher;
import oracle.mds.internal.model.event.EventType;

import org.w3c.dom.Document;

/**
 * This class represents a DOM version of an in-transaction metadata object.
 * As the object is in a transaction, the MOContent is modifiable.
 **/
final class MODOMTxnState
  extends MOTxnState
{
  public static MOTxnState getSharedInstance()
  {
    return MO_DOM_TXN_STATE;
  }

  protected void attachListeners(MOContent mo)
  {
    // Returning early when the flag is already set keeps repeated calls from registering the
    // handler twice.
    if (mo.areListenersRegistered()) {
      return;
    }

    UpdateableMOContent moToBeAttached = (UpdateableMOContent)mo;

    ChangeHandler changeHandler = null;
    boolean cannotRegister = true;

    try {
      Document beforeDOM = moToBeAttached.getCachedDOMContent();
      int layersInEdit = moToBeAttached.getLayersInEdit();
      // Exactly one ChangeHandler constructor is chosen: the cached DOM alone for new content or
      // content without a read-only base, otherwise bits 2 or 4 of layersInEdit, then bits 8 or
      // 0x10, decide the arguments.
      if ((moToBeAttached.isNew()) || (moToBeAttached.getReadOnlyMOContent() == null)) {
        // New content or no base document
        changeHandler =
            new ChangeHandler(moToBeAttached.getMDSInstance(), moToBeAttached.getMOName(),
                              moToBeAttached.getCachedDOMContent());
      }
      // Base PDocument exists and MDSObject is customized
      else if (((layersInEdit & 2) == 2) ||
               ((layersInEdit & 4) == 4)) {

        changeHandler =
            new ChangeHandler(moToBeAttached.getMDSInstance(), moToBeAttached.getMOName(),
                              moToBeAttached.getBasePDocumentToSave(), beforeDOM);
      }
      // Base PDocument exists and MDSObject is already translated
      else if (((layersInEdit & 8) == 8) ||
               ((layersInEdit & 0x10) == 0x10)) {
        changeHandler = new ChangeHandler(moToBeAttached.getMDSInstance(),
                                          moToBeAttached.getMOName(),
                                          moToBeAttached.getPipeline());
      }

      ModelDocument changeableModel = new DOMModelDocument(beforeDOM);

      ChangeEventDispatcher ced = changeableModel.getChangeEventDispatcher();
      // detachListeners later reads this same dispatcher back through getDispatcher to remove the
      // handler.
      mo.setDispatcher(ced);

      Collection cet = ced.getSupportedChangeEventTypes();
      Iterator iter = cet.iterator();
      while (iter.hasNext()) {
        EventType et = (EventType)iter.next();
        ced.addChangeEventListener(et, changeHandler);
      }

      // Listeners are marked as registered only if no error occurred
      cannotRegister = false;
    } catch (Throwable th) {
      throw new MDSRuntimeException(th);
    } finally {
      // The flag and handler are stored only when the registration loop completed; after a failure
      // the wrapped exception propagates and nothing is recorded, so a later call tries again.
      if (!cannotRegister) {
        mo.setListenersRegistered(true);
        if (changeHandler != null) {
          moToBeAttached.setChangeHandler(changeHandler);
        }
      }
    }
  }

  protected void detachListeners(MOContent mo)
  {
    if (!mo.areListenersRegistered()) {
      return;
    }

    UpdateableMOContent moToBeDetached = (UpdateableMOContent)mo;
    boolean failed = true;
    try {
      ChangeEventDispatcher ced = moToBeDetached.getDispatcher();
      // A missing dispatcher counts as success, so the finally block still clears the flag and
      // handler and moves the content to the detached state.
      if (ced == null) {
        failed = false;
        return;
      }
      Collection cet = ced.getSupportedChangeEventTypes();

      Iterator iter = cet.iterator();
      ChangeHandler changeHandler = moToBeDetached.getChangeHandler();
      while (iter.hasNext()) {
        EventType et = (EventType)iter.next();
        ced.removeChangeEventListener(et, changeHandler);
      }

      failed = false;
    } catch (Throwable th) {
      throw new MDSRuntimeException(th);
    } finally {
      if (!failed) {
        moToBeDetached.setListenersRegistered(false);
        moToBeDetached.setChangeHandler(null);
        // MOContent.setMOState accepts this DOM-to-detached step, and
        // setListenersRegistered(false) is allowed because the content is updateable.
        moToBeDetached.setMOState(MODetachedTxnState.getSharedInstance());
      }
    }
  }

  protected Element getBean(MOContent mo)
  {
    UpdateableMOContent ubMO = (UpdateableMOContent)mo;
    Document doc = getDocument(mo);
    // The deep clone keeps the returned bean from sharing nodes with the cached DOM, and the
    // notifier is attached to the clone's dispatcher, not the cached one's.
    Document cloneDocument = (Document)doc.cloneNode(true);
    ModelDocument changeableModel = new DOMModelDocument(cloneDocument);
    try {
      attachImmutableNotifier(changeableModel.getChangeEventDispatcher());
    } catch (Throwable th) {
      throw new MDSRuntimeException(th);
    }
    Element element = ContentAdapter.adaptDOMToBean(cloneDocument, ubMO);
    return element;
  }

  protected Document getDocument(MOContent mo)
  {
    return mo.getCachedDOMContent();
  }


  protected MDocument getMDocument(MOContent mo)
  {
    UpdateableMOContent updMO = (UpdateableMOContent)mo;
    Document doc = getDocument(updMO);
    return ContentAdapter.adaptDOMToMElement(doc, updMO);
  }

  protected long lastModified(MOContent mo)
  {
    UpdateableMOContent moToBeAttached = (UpdateableMOContent)mo;
    // Dirty content reports the current time so it counts as newer than any stored timestamp;
    // clean content uses the superclass value.
    if (moToBeAttached.isDirty()) {
      return System.currentTimeMillis();
    }
    return super.lastModified(moToBeAttached);
  }

  private MODOMTxnState()
  {}

  private static final MOTxnState MO_DOM_TXN_STATE = new MODOMTxnState();
}
