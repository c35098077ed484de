/*
 * Shared single state for updateable content after MODOMTxnState.detachListeners has removed its
 * listeners. Attaching and detaching listeners do nothing here. Reading the bean or DOM clears the
 * change handler, sets bit 2 in the content's modifiers, delegates to MOTxnState and then lets the
 * content's MOEventListener, if any, reattach. All three content readers return null when bit 8 of
 * the modifiers is set.
 */
package oracle.mds.core;

import javax.xml.bind.Element;
import javax.xml.parsers.ParserConfigurationException;

import oracle.mds.internal.melement.MDocument;

import org.w3c.dom.Document;

/**
 * This class represents "detached" state of an in-transaction MOContent.
 **/
final class MODetachedTxnState
  extends MOTxnState
{
  public static MOTxnState getSharedInstance()
  {
    return MO_TXN_DETACHED_STATE;
  }

  protected void attachListeners(MOContent mo)
  {}


  protected void detachListeners(MOContent mo)
  {}


  protected Element getBean(MOContent mo)
  {
    UpdateableMOContent moToBeDetached = (UpdateableMOContent)mo;

    int flags = moToBeDetached.getModifiers();
    // Bit 8 is checked before any side effect, so on that path the handler and modifiers stay
    // untouched.
    if ((flags & 8) != 0) {
      return null;
    }

    detachImmutableNotifier(moToBeDetached);
    // The updated modifiers are stored before delegating, so the superclass call runs with bit 2
    // already set.
    flags |= 2;
    moToBeDetached.setModifiers(flags);
    Element cachedElement = super.getBean(moToBeDetached);
    MOEventListener listener = moToBeDetached.getListener();
    if (listener != null) {
      listener.reattachMOEvent(moToBeDetached);
    }

    return cachedElement;
  }

  protected Document getDocument(MOContent mo)
  {
    UpdateableMOContent moToBeDetached = (UpdateableMOContent)mo;
    int flags = moToBeDetached.getModifiers();
    if ((flags & 8) != 0) {
      return null;
    }
    detachImmutableNotifier(moToBeDetached);
    flags |= 2;
    moToBeDetached.setModifiers(flags);
    Document cachedDocument = super.getDocument(moToBeDetached);
    MOEventListener listener = moToBeDetached.getListener();
    if (listener != null) {
      listener.reattachMOEvent(moToBeDetached);
    }

    return cachedDocument;
  }


  protected MDocument getMDocument(MOContent mo)
  {
    // Unlike the bean and DOM readers, this path neither clears the handler, changes the modifiers
    // nor notifies the listener.
    int flags = ((UpdateableMOContent)mo).getModifiers();
    if ((flags & 8) != 0) {
      return null;
    }
    return super.getMDocument(mo);
  }


  protected long lastModified(MOContent mo)
  {
    long timestamp = super.lastModified(mo);
    return timestamp;
  }

  Document getDocumentInternal(UpdateableMOContent mo)
    throws ParserConfigurationException
  {

    Document cDocument = null;
    // Without a read-only base content simply return the cached DOM Document.
    if (mo.getReadOnlyMOContent() == null)
      cDocument = mo.getCachedDOMContent();
    else
      cDocument = super.getDocumentInternal(mo);


    return cDocument;
  }


  private MODetachedTxnState()
  {}

  /**
   * Nulling the content's change handler is done before each bean or DOM read.
   */
  private void detachImmutableNotifier(UpdateableMOContent mo)
  {
    ChangeHandler changeHandler = null;
    mo.setChangeHandler(changeHandler);
  }

  private static final MOTxnState MO_TXN_DETACHED_STATE = new MODetachedTxnState();
}
