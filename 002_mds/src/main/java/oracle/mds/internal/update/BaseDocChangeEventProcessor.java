/*
 * Reads the stored base document into a DOM once, at construction. mModel wraps that same DOM, so
 * references resolve to the nodes being edited. process turns each event into an instruction
 * element inside the scratch mInstructions document. apply then carries that instruction out on
 * the DOM. getUpdateDocument hands over the edited DOM and clears the change flag.
 */
package oracle.mds.internal.update;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.mds.core.LocalReference;
import oracle.mds.core.ReferenceException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.model.Traversal;
import oracle.mds.internal.model.dom.DOMModelDocument;
import oracle.mds.internal.model.dom.DOMModelNode;
import oracle.mds.internal.model.dom.DOMTextNode;
import oracle.mds.internal.model.event.ChangeEvent;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Applies change events to the stored base document itself, for an object whose only layer in
 * edit is a translation. Each event is turned into the instruction a customization document would
 * hold, and that instruction is carried out on a DOM read from the PDocument, by reference.
 */
public class BaseDocChangeEventProcessor
  extends ChangeEventProcessor
{
  public BaseDocChangeEventProcessor(PDocument pDocument)
    throws MDSIOException
  {
    super(pDocument);
    mDocument = readDocument();
    try
    {
      // This empty document only serves as the factory for instruction elements. Those elements
      // never become part of the saved document.
      mInstructions = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }
    catch (ParserConfigurationException e)
    {
      throw new MDSRuntimeException(e);
    }
    mModel = new DOMModelDocument(mDocument);
  }

  public UpdateDocument getUpdateDocument()
  {
    // isNew is false because the base document is already stored. No annotations are kept.
    UpdateDocument updateDocument =
      new DefaultUpdateDocument(getTargetDocumentName(), getPDocument(), mDocument, null,
                                false, hasChanges());
    mHasChanges = false;
    return updateDocument;
  }

  public boolean hasChanges()
  {
    return mHasChanges;
  }

  public void process(ChangeEvent[] changeEvents)
  {
    if (changeEvents == null)
    {
      return;
    }
    for (int i = 0; i < changeEvents.length; i++)
    {
      Element instr =
        CustInstructionGenUtil.createNodeForChangeEvent("", mInstructions, changeEvents[i]);
      // An event that produces no instruction leaves both the DOM and mHasChanges as they are.
      if (instr != null)
      {
        apply(instr, changeEvents[i].getNodeReference());
        mHasChanges = true;
      }
    }
  }

  protected void compact()
  {
  }

  /**
   * Selects the action from the instruction's local name: attribute, removeAttribute, replace, or
   * otherwise an insert or move.
   */
  private void apply(Element instr, LocalReference nodeRef)
  {
    String kind = instr.getLocalName();
    if ("attribute".equals(kind) || "removeAttribute".equals(kind))
    {
      if (nodeRef == null)
      {
        throw new MDSRuntimeException("XPATH_SUPPORT_NOT_IN_PLACE", null);
      }
      // Only the first node named by the reference gets the attribute change.
      Element target = (Element) findNodes(nodeRef.getLocalReferenceValue()).get(0);
      String name = instr.getAttribute("name");
      String ns = instr.hasAttribute("namespace") ? instr.getAttribute("namespace") : null;
      if ("attribute".equals(kind))
      {
        if (ns == null)
        {
          target.setAttribute(name, instr.getAttribute("value"));
        }
        else
        {
          target.setAttributeNS(ns, name, instr.getAttribute("value"));
        }
      }
      else if (ns == null)
      {
        target.removeAttribute(name);
      }
      else
      {
        // removeAttributeNS needs the local name, so any prefix is removed: "x:label" becomes
        // "label". A name with no colon stays whole, because indexOf returns -1 and -1 + 1 is 0.
        target.removeAttributeNS(ns, name.substring(name.indexOf(':') + 1));
      }
    }
    else if ("replace".equals(kind))
    {
      List nodes = findNodes(instr.getAttribute("node"));
      Node first = (Node) nodes.get(0);
      Node parent = first.getParentNode();
      // The instruction's children are imported into the base DOM and inserted before the first
      // matched node, in order. Every matched node is then removed.
      for (Node c = instr.getFirstChild(); c != null; c = c.getNextSibling())
      {
        parent.insertBefore(mDocument.importNode(c, true), first);
      }
      for (int i = 0; i < nodes.size(); i++)
      {
        parent.removeChild((Node) nodes.get(i));
      }
    }
    else
    {
      // An insert imports the instruction's first child. Any other kind takes the existing node,
      // and placing it detaches it from where it was.
      Node node = "insert".equals(kind) ?
        mDocument.importNode(instr.getFirstChild(), true) :
        (Node) findNodes(instr.getAttribute("node")).get(0);
      if (instr.hasAttribute("after"))
      {
        List anchors = findNodes(instr.getAttribute("after"));
        // With "after", the node goes after the last anchor. When that anchor has no next sibling,
        // insertBefore with null appends the node at the end.
        Node anchor = (Node) anchors.get(anchors.size() - 1);
        anchor.getParentNode().insertBefore(node, anchor.getNextSibling());
      }
      else if (instr.hasAttribute("before"))
      {
        Node anchor = (Node) findNodes(instr.getAttribute("before")).get(0);
        anchor.getParentNode().insertBefore(node, anchor);
      }
      else
      {
        ((Node) findNodes(instr.getAttribute("parent")).get(0)).appendChild(node);
      }
    }
  }

  /**
   * The DOM nodes a reference names in the base document; none is an error.
   */
  private List findNodes(String ref)
  {
    List nodes = new ArrayList();
    try
    {
      // Text nodes are unwrapped through DOMTextNode and element nodes through DOMModelNode, so
      // the list holds plain DOM nodes.
      Traversal t = mModel.findNodes(LocalReference.createLocalReference(ref));
      while (t.hasNext())
      {
        Object n = t.getNextNode();
        nodes.add((n instanceof DOMModelNode) ? (Node) ((DOMModelNode) n).getContent() :
                  ((DOMTextNode) n).getContent());
      }
    }
    catch (ReferenceException e)
    {
      throw new MDSRuntimeException(e);
    }
    if (nodes.isEmpty())
    {
      throw new MDSRuntimeException("CHANGED_NODE_NOT_FOUND", new Object[]
          { ref, getTargetDocumentName().getAbsoluteName() });
    }
    return nodes;
  }

  private Document mDocument;
  private Document mInstructions;
  private DOMModelDocument mModel;
  private boolean mHasChanges;
}
