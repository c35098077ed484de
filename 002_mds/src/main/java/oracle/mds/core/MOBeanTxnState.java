package oracle.mds.core;

import javax.xml.bind.Element;

import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.melement.MDocument;
import oracle.mds.internal.model.dom.DOMModelDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A transaction state that operates on {@link javax.xml.bind.Element} representations of the metadata.
 */
final class MOBeanTxnState extends MOTxnState
{
  /**
   * The state holds no fields, so one instance serves all content.
   */
  public static MOTxnState getSharedInstance() 
  {
    // okay to instantiate a single instance because it is stateless
    return MO_BEAN_TXN_STATE;
  }

  @Override
  protected void attachListeners(MOContent moContent)
  {
    // Listeners already registered, simply return.
    if (moContent.areListenersRegistered())
      return;

    // This cast assumes only UpdateableMOContent reaches this state.
    final UpdateableMOContent moContentExt =
      (UpdateableMOContent)moContent;

    ChangeHandler changeHandler = null;
    boolean success = false;
    try
    {
      final boolean isNew = moContentExt.isNew();
      final int layersInEdit = moContentExt.getLayersInEdit();
      // Java groups this as (not new and has read-only content) or (bit value 2 of layersInEdit
      // clear). In those cases DOM listeners are attached instead of a ChangeHandler.
      if (!isNew && 
          moContentExt.getReadOnlyMOContent() != null ||
            (layersInEdit & 2) != 2)
      {
        MODOMTxnState.getSharedInstance().attachListeners(moContent);
      }
      else
      {
        changeHandler = new ChangeHandler(moContentExt.getMDSInstance(), 
                                          moContentExt.getMOName(),
                                          moContentExt.getCachedBeanContent());
      }

      // Update the flag
      success = true;
    }
    catch (Throwable th)
    {
      // Any Throwable, including errors, is wrapped. The finally block then leaves the registered
      // flag unset, so a later call tries again.
      throw new MDSRuntimeException(th);
    }
    finally
    {
      // The flag and the handler are set together, and only after the try block completed.
      if (success)
      {
        moContent.setListenersRegistered(true);
        if (changeHandler != null)
        {
          moContentExt.setChangeHandler(changeHandler);
        }
      }
    }
  }

  @Override
  protected void detachListeners(MOContent moContent)
  {
    // delegate to the DOM transaction state
    MODOMTxnState.getSharedInstance().detachListeners(moContent);
  }

  @Override
  protected Element getBean(MOContent moContent)
  {
    return moContent.getCachedBeanContent();
  }

  @Override
  protected MDocument getMDocument(MOContent moContent)
  {
    // get the bean
    final UpdateableMOContent parentMO = (UpdateableMOContent) moContent;
    Element beanContent = getBean(parentMO);
    // convert the bean into a document
    Document doc = ContentAdapter.adaptBeanToDOM(beanContent, parentMO);
    MDocument mDoc = ContentAdapter.adaptDOMToMElement(doc, parentMO);

    return mDoc;
  }

  @Override
  protected Document getDocument(MOContent moContent)
  {
    // get the doc
    final UpdateableMOContent parentMO = (UpdateableMOContent) moContent;
    Element beanContent = getBean(parentMO);
    Node dom = ContentAdapter.adaptBeanToDOM(beanContent, parentMO);
    // return a clone of the converted document
    Document doc = (Document) dom.cloneNode(true);
    try
    {
      // make sure we get notified of any changes
      // happening in the read-only document
      final DOMModelDocument modelDoc = new DOMModelDocument(doc);
      attachImmutableNotifier(modelDoc.getChangeEventDispatcher());

      return doc;
    }
    catch (Throwable th)
    {
      throw new MDSRuntimeException(th);
    }
  }

  /**
   * Dirty content reports the current time, so it always looks newer than any earlier timestamp.
   */
  @Override
  protected long lastModified(MOContent moContent)
  {
    // Check if the dirty flag is true.
    boolean isDirty = ((UpdateableMOContent)moContent).isDirty();
    // If it's true, directly return current time.
    if (isDirty)
      return System.currentTimeMillis();
    else
      return super.lastModified(moContent);
  }

  private MOBeanTxnState()
  {
    // prevent instantiation
  }

  private static final MOTxnState MO_BEAN_TXN_STATE =
    new MOBeanTxnState();
}
