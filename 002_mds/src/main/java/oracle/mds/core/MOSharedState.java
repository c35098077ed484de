/*
 * Read-only state that every MOContent starts in and that setMOState refuses to enter or leave,
 * kept as one shared instance. Content getters delegate to MOContent's caching methods, which
 * fetch through the pipeline on first use.
 */
package oracle.mds.core;

import java.util.List;

import javax.xml.bind.Element;

import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.melement.MDocument;
import oracle.mds.internal.model.ContentModelBuilder;
import oracle.mds.internal.model.ModelDocument;
import oracle.mds.internal.model.dom.DOMModelDocument;

import org.w3c.dom.Document;

/**
 * This class represents in-memory version of a metadata object.
 * MOContent that is represented in this form can be shared and cannot be modified.
 *
 */
final class MOSharedState extends MOState
{
  public static MOState getSharedInstance()
  {
    return MO_SHARED_STATE;
  }

  protected void attachListeners(MOContent mo)
  {
    //if listenersRegistered flag is set, return
    if (mo.areListenersRegistered())
      return;

    // MOContent.getDocument calls this right after caching the fetched DOM, so it reads that DOM;
    // the flag is set only after attachImmutableNotifier succeeds.
    boolean cannotRegister = true;
    Document doc = mo.getCachedDOMContent();
    try {
      ModelDocument changeableModel = new DOMModelDocument(doc);
      attachImmutableNotifier(changeableModel.getChangeEventDispatcher());
      cannotRegister = false;
    } catch (Throwable th) {
      throw new MDSRuntimeException(th);
    } finally {
      if (!cannotRegister) {
        mo.setListenersRegistered(true);
      }
    }
  }

  protected void detachListeners(MOContent mo)
  {
    // Shared content never detaches; only updateable content may clear its listener flag.
    throw new UnsupportedOperationException();
  }

  protected Element getBean(MOContent mo)
  {
    return mo.getBean();
  }

  protected MDocument getMDocument(MOContent mo)
  {
    return mo.getMDocument();
  }

  protected Document getDocument(MOContent mo)
  {
    return mo.getDocument();
  }

  protected long lastModified(MOContent mo)
  {
    // The result is the largest lastModified of all pipeline builders, or 0 for an empty list;
    // builders at 100, 250 and 180 give 250.
    List builderList = mo.getPipeline().getBuilderList();
    int nLen = builderList.size();
    long tStamp = 0;

    for (int i = 0; i < nLen; i++) {
      ContentModelBuilder builder = (ContentModelBuilder)builderList.get(i);

      // Keep the latest time stamp of all builders
      tStamp = (tStamp > builder.lastModified()) ? tStamp : builder.lastModified();
    }

    return tStamp;
  }

  private MOSharedState()
  {
  }

  private static final MOState MO_SHARED_STATE = new MOSharedState();
}
