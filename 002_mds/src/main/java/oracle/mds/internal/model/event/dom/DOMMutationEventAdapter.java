/*
 * Listens to DOM mutation events on one DOMModelDocument and converts each relevant one into a
 * model change event, which it then dispatches to the registered change listeners. Attribute
 * changes become remove or modify attribute events. Node insertions, removals and text data
 * changes become insert, delete and text modified events. A failure raised while dispatching is
 * rethrown as an Error, so it passes up through the DOM call that made the change.
 */
package oracle.mds.internal.model.event.dom;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.mds.exception.MDSExceptionList;
import oracle.mds.internal.model.ImmutableModelAttribute;
import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.dom.DOMModelDocument;
import oracle.mds.internal.model.dom.DOMModelFactory;
import oracle.mds.internal.model.dom.DOMModelNode;
import oracle.mds.internal.model.event.AbstractChangeEventDispatcher;
import oracle.mds.internal.model.event.ChangeElementEvent;
import oracle.mds.internal.model.event.ChangeEvent;
import oracle.mds.internal.model.event.DeleteEvent;
import oracle.mds.internal.model.event.EventType;
import oracle.mds.internal.model.event.InsertEvent;
import oracle.mds.internal.model.event.ModifyAttributeEvent;
import oracle.mds.internal.model.event.RemoveAttributeEvent;
import oracle.mds.internal.model.event.TextNodeModifiedEvent;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MutationEvent;

/**
 * Turns the DOM mutation events of a DOMModelDocument into change events. Only elements, and
 * text or CDATA holding more than whitespace, inside the content root are reported. A change
 * listener that fails refuses the edit: the failure reaches the caller of the DOM method as a
 * ChangeRefusedError, since the DOM implementation (Xerces) drops any exception its event
 * listeners throw.
 */
public class DOMMutationEventAdapter extends AbstractChangeEventDispatcher
  implements EventListener
{
  public DOMMutationEventAdapter(DOMModelDocument modelDocument)
  {
    mModelDocument = modelDocument;
  }

  public Collection getSupportedChangeEventTypes()
  {
    return SUPPORTED_TYPES;
  }

  public void handleEvent(Event evt)
  {
    // Events that are not mutation events, or whose target is not a DOM node, are ignored.
    if (!(evt instanceof MutationEvent) || !(evt.getTarget() instanceof Node))
    {
      return;
    }
    MutationEvent mevt = (MutationEvent) evt;
    Node target = (Node) evt.getTarget();
    String type = evt.getType();
    DOMModelFactory factory = DOMModelFactory.sharedInstance();
    ChangeEvent changeEvent = null;

    // For an attribute change the target is the owning element and the related node is the Attr
    // that changed.
    if ("DOMAttrModified".equals(type))
    {
      if (!(target instanceof Element) || !isInContent(target) ||
          !(mevt.getRelatedNode() instanceof Attr))
      {
        return;
      }
      ImmutableModelNode node = new DOMModelNode((Element) target);
      ImmutableModelAttribute attr = new DOMModelNode.DOMModelAttribute((Attr) mevt.getRelatedNode());
      // Only REMOVAL gives a remove event; an addition and a modification both give a
      // ModifyAttributeEvent that carries the previous value.
      if (mevt.getAttrChange() == MutationEvent.REMOVAL)
      {
        changeEvent = new RemoveAttributeEvent(node, attr, mModelDocument, factory);
      }
      else
      {
        changeEvent = new ModifyAttributeEvent(node, attr, mModelDocument, factory,
                                               mevt.getPrevValue());
      }
    }
    else
    {
      // wrap gives null for comments, processing instructions and whitespace-only text. A node
      // whose parent is not an element, such as the document's root element, is also skipped.
      ImmutableModelNode node = ChangeElementEvent.wrap(target);
      if (node == null || !(target.getParentNode() instanceof Element) ||
          !isInContent(target))
      {
        return;
      }
      if ("DOMNodeInserted".equals(type))
      {
        // DOM fires DOMNodeInserted after the insertion, so the event reads the node's new parent
        // and siblings.
        changeEvent = new InsertEvent(node, mModelDocument, factory);
      }
      else if ("DOMNodeRemoved".equals(type))
      {
        // DOM fires DOMNodeRemoved before the removal, so the event can still read the parent and
        // siblings the node is leaving.
        changeEvent = new DeleteEvent(node, mModelDocument, factory);
      }
      else if ("DOMCharacterDataModified".equals(type))
      {
        // The target is the text node itself, and newValue is its data after the change. Text that
        // becomes whitespace-only has already been dropped by wrap above.
        changeEvent = new TextNodeModifiedEvent(node, mModelDocument, factory,
                                                mevt.getNewValue());
      }
    }

    try
    {
      dispatchEvent(changeEvent);
    }
    catch (MDSExceptionList e)
    {
      List failures = e.getExceptions();
      // One listener failure is passed on as the cause by itself. With two or more failures, the
      // whole MDSExceptionList becomes the cause.
      throw new ChangeRefusedError((failures.size() == 1) ? (Throwable) failures.get(0) : e);
    }
  }

  /**
   * Thrown out of a DOM edit that a change listener refused; the cause is the listener's
   * exception, or the MDSExceptionList of several.
   */
  public static class ChangeRefusedError extends Error
  {
    ChangeRefusedError(Throwable cause)
    {
      super(cause);
    }
  }

  /**
   * Walks up from the node through its ancestors, comparing each by identity with the content
   * root; the root itself counts. A detached node runs out of parents and gives false.
   */
  private boolean isInContent(Node node)
  {
    Object root = mModelDocument.getContentModelRootNode();
    for (Node n = node; n != null; n = n.getParentNode())
    {
      if (n == root)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * The list cannot be modified, so callers cannot change which types are reported as supported.
   */
  private static final Collection SUPPORTED_TYPES =
    Collections.unmodifiableList(Arrays.asList(new EventType[] {
      EventType.INSERT_EVENT, EventType.DELETE_EVENT, EventType.MODIFY_ATTRIBUTE_EVENT,
      EventType.REMOVE_ATTRIBUTE_EVENT, EventType.MODIFY_TEXTNODE_EVENT }));

  private final DOMModelDocument mModelDocument;
}
