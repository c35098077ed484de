/*
 * Adapts a W3C DOM tree to the ModelDocument interface. Two fields hold its state: mDocument, the
 * owning Document, and mParentNode, the element at the root of the content model. setContentModel
 * sets both from a Document, an Element, a DOMModelNode or another DOMModelDocument. Id lookup,
 * default traversal and insertion beside a target are all limited to the subtree under
 * mParentNode. Throughout the class, element nodes are DOMModelNode and every other node type is
 * cast to DOMTextNode. getChangeEventDispatcher registers a mutation-event adapter on the document
 * once, and only when the model is rooted at the document element.
 */
package oracle.mds.internal.model.dom;

import oracle.mds.core.CompositeLocalReference;
import oracle.mds.core.Id;
import oracle.mds.core.LocalReference;
import oracle.mds.core.ReferenceException;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.AbstractImmutableModelDocument;
import oracle.mds.internal.model.EmptyTraversal;
import oracle.mds.internal.model.FilteredTraversal;
import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.Location;
import oracle.mds.internal.model.LocationPathFilter;
import oracle.mds.internal.model.LocationPathUtil;
import oracle.mds.internal.model.ModelDocument;
import oracle.mds.internal.model.ModelNode;
import oracle.mds.internal.model.ModelReusingNode;
import oracle.mds.internal.model.Traversal;
import oracle.mds.internal.model.TraversalType;
import oracle.mds.internal.model.event.ChangeEventDispatcher;
import oracle.mds.internal.model.event.dom.DOMMutationEventAdapter;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

public class DOMModelDocument extends AbstractImmutableModelDocument   
                              implements ModelDocument       
{
  /**
   * DOMModelDocument must be constructed with a w3c document or
   * w3c root node element
   */
  public DOMModelDocument(Node doc)
  {
    // If the given Document has no document element, mParentNode stays null. In that case findNode
    // returns null and getTraversal with no start node returns an empty traversal.
    setContentModel(doc);
  }

  public boolean addNode(MDSContext context,
                         ModelNode contextNode,
                         Location location,
                         ModelNode node)
  {
    boolean isAdded = false;

    if(contextNode != null)
    {
      Node sourceNode = null;
      Node targetNode = null;

      // contextNode supplies the node being inserted, and node is the existing target it is placed
      // beside. A null target means the inserted node goes directly under the Document.
      sourceNode = contextNode.getNodeType() == Node.ELEMENT_NODE ? 
          ((DOMModelNode) contextNode).getContent() :
            ((DOMTextNode) contextNode).getContent();

      // Check to see if the contextNode needs to be inserted at the top-level.
      if (node == null)
      {
        // If we are adding a text node to the top-level, it is not allowed.
        if (contextNode.getNodeType() != Node.ELEMENT_NODE)
        {
          return false;
        }

        // DOM allows only one document element, so appending a second raises DOMException and the
        // method returns false. On success the appended element becomes the new content-model
        // root.
        try
        {
          // We are adding an element node to the top-level.
          mDocument.appendChild(sourceNode);
          setContentModel(sourceNode);
          return true;
        }
        catch (DOMException e)
        {
          return false;
        }
      }
      
      // Now, we know that the case in which we are adding a element/text
      // node to another element/text node.      
      targetNode = node.getNodeType() == Node.ELEMENT_NODE ? 
            ((DOMModelNode) node).getContent() :
          ((DOMTextNode) node).getContent();
      
      // Without a content-model root, no insertion beside a target is attempted, and isAdded stays
      // false.
      if (mParentNode != null)
      {
        // If the targetNode is not a descendant of the content model root,
        // the node cannot be added.
        if(!isDescendant(mParentNode, targetNode))
        {
          return false;
        }
        
        Node parentNode = targetNode.getParentNode();

        try
        {
          if (location == Location.BEFORE_LOCATION)
          {
            parentNode.insertBefore(sourceNode, targetNode);
          }
          else if (location == Location.AFTER_LOCATION)
          {
            // AFTER placement is done by inserting before the target's next sibling. When the
            // target is the last child, there is no next sibling, so the node is appended instead.
            Node nextNode = targetNode.getNextSibling();

            if (nextNode == null)
            {
              parentNode.appendChild(sourceNode);
            }
            else
            {
              parentNode.insertBefore(sourceNode, nextNode);
            }
          }

          isAdded = true;
        }
        catch(DOMException domException)
        {
          return false;
        }
      }
    }
    else
    {
      return false;
    }

    return isAdded;
  }

  public Object clone()
  {
    // The whole Document is deep-cloned, and the copy is rooted at its document element, whatever
    // element this model was rooted at.
    Document clonedDoc = (Document) mDocument.cloneNode(true);
    return new DOMModelDocument(clonedDoc);
  }
  
  /** - implements ModelDocument
   * Notifies the implementation class that the document object
   * needs to be prepared for use.
   */
  public void endDocument()
  {
  }

  protected ImmutableModelNode findNode(LocalReference localReference)
  {    
    // An empty model cannot resolve any reference.
    if (mParentNode == null)
    {
      return null;
    }
    
    if (localReference.getLocalReferenceType() == LocalReference.ID)
    {
      Element element = getElementForId((Id) localReference);

      if (element == null)
      {
        return null;
      }
      
     return new DOMModelNode(element);
    }
    else if (localReference.getLocalReferenceType() 
                          == LocalReference.COMPOSITE_LOCAL_REFERENCE)
    {
      CompositeLocalReference compositeLocalRef =
        (CompositeLocalReference)localReference;
      Element element = getElementForId(compositeLocalRef.getId());

      if (element == null)
      {
        return null;
      }
      else
      {
        DOMModelNode idNode = new DOMModelNode(element);
        // The location path is evaluated relative to the element that carries the id. The first
        // node produced by the filtered child traversal of that element is the match.
        LocationPathFilter filter = 
          LocationPathFilter.createLocationPathFilter(
          this,
          idNode,
          compositeLocalRef.getLocationPath());
        FilteredTraversal filteredTraversal = 
          new FilteredTraversal(getTraversal(
                                  null,
                                  idNode,
                                  TraversalType.CHILD_TRAVERSAL),
                                filter);
        if (filteredTraversal.hasNext())
        {
          return filteredTraversal.getNextNode();
        }
        else
        {
          return null;
        }
      }
    }
    else if (localReference.getLocalReferenceType() == 
                                         LocalReference.LOCATION_PATH)
    {
      // Not implemented yet.
      return null;
    }
    else
    {
      // Should never reach this place
      return null;
    }
  }

  public ModelReusingNode[] findReusingNodes()
  {
    // Not supported in this version
    return null;
  }
  
  public ChangeEventDispatcher getChangeEventDispatcher() throws MDSException
  {
    if (!mEventListenerRegistered)
    {
      // Listeners are registered on the whole document, only when the
      // content model is rooted at the document element.
      if (mDocument.getDocumentElement() == mParentNode)
      {
        // When the model is rooted below the document element, nothing is registered on this call
        // and the adapter field is returned as it stands.
        mMutationEventAdaptor = new DOMMutationEventAdapter(this);

        if (!(mDocument instanceof EventTarget))
        {
          throw new MDSRuntimeException("DOM_DOES_NOT_SUPPORT_EVENT_MODEL",
                                        null);
        }

        EventTarget eventTarget = (EventTarget) mDocument;

        for (int i = 0; i < DOM_EVENTS_TO_REGISTER.length; i++)
        {
          // Listeners are registered with useCapture set to true on the Document. As a result,
          // mutation events targeting any node in the tree reach the adapter during the capture
          // phase.
          eventTarget.addEventListener(DOM_EVENTS_TO_REGISTER[i],
                                       mMutationEventAdaptor,
                                       true);
        }

        // The flag keeps later calls from adding duplicate listeners.
        mEventListenerRegistered = true;
      }
    }

    return mMutationEventAdaptor;
  }

  public LocalReference getReference(ImmutableModelNode modelNode)
  {
    // Assumes only element nodes can be Id referenceable
    if (modelNode.getNodeType() == Node.ELEMENT_NODE)
    {
      Element nodeContent = ((DOMModelNode) modelNode).getContent();
      String elementId = null;

      // Element.getAttribute normally returns "" when the attribute is
      // missing, so an empty id is treated the same as no id.
      elementId = nodeContent.getAttribute("id");

      // getAttribute returns an empty string for a missing attribute, so an empty id is treated
      // the same as no id.
      if (elementId != null && elementId.equals(""))
      {
        elementId = null;
      }

      // If no id return null
      if (elementId == null)
      {
        return null;
      }

      // An id that is not legal yields null.
      try
      {
        // Id.create throws ReferenceException for an id that is not legal, and such an id yields
        // null instead of propagating.
        return Id.create(elementId);
      }
      catch (ReferenceException e)
      {
        return null;
      }
    }
    else // must be a text node
    {      
      // A non-element node has no id of its own, so its reference is built by LocationPathUtil
      // from the text node and its parent element. The cast assumes the parent is an Element.
      DOMTextNode textNode = (DOMTextNode)modelNode;      
      LocalReference compositeRef = LocationPathUtil.getTextNodeReference(this, 
                    textNode, 
                    new DOMModelNode((Element)textNode.getContent().getParentNode()));
      
      return compositeRef;
    }
  }
  
  public Traversal getTraversal(MDSContext      context,
                                ImmutableModelNode  node,
                                TraversalType type)
  {
    Node sourceNode = null;
    
    if(node != null)
    {
      sourceNode = node.getNodeType() == Node.ELEMENT_NODE? 
        ((DOMModelNode) node).getContent() :
        ((DOMTextNode) node).getContent();
    }
    else
    {
      // If mParentNode is null (empty configuration), return an empty
      // traversal
      if (mParentNode == null)
      {
        return EmptyTraversal.getInstance();
      }
      
      // With no start node, the traversal begins at the content-model root rather than at the
      // Document.
      sourceNode = mParentNode;
    }
    
    return new DOMTraversal(this, sourceNode, type);
  }


  public boolean isDescendant(MDSContext     context,
                              ImmutableModelNode contextNode, 
                              ImmutableModelNode node)
  {
    // Null arguments and non-element ancestors both give false. The element-only check is needed
    // because only elements can have descendants here.
    if (contextNode == null || node == null)
    {
      return false;
    }
    else if (contextNode.getNodeType() != Node.ELEMENT_NODE)
    {
      // Only element nodes can have descendants.
      return false;
    }
    
    Element element = null;
    Node descendant = null;
    
    element = ((DOMModelNode) contextNode).getContent();
    descendant = node.getNodeType() == Node.ELEMENT_NODE ? 
      ((DOMModelNode) node).getContent() :
        ((DOMTextNode) node).getContent();
    
    return isDescendant(element, descendant);
  }
  
  public Object getContentModel()
  {
    return mDocument;
  }

  /**
   * mParentNode can be changed when the root element is changed.
   */
  public Object getContentModelRootNode()
  {
    return mParentNode;
  }

  public boolean removeNode(MDSContext context,
                            ModelNode node)
  {        
    if (node != null)
    {
      Node sourceNode = null;
      
      sourceNode = node.getNodeType() == Node.ELEMENT_NODE ? 
          ((DOMModelNode) node).getContent() :
        ((DOMTextNode) node).getContent();

      // A node with no parent is detached or is the Document itself, so there is nothing to remove
      // it from.
      if (sourceNode.getParentNode() == null)
      {
        return false;
      }
      
      try
      {
        sourceNode.getParentNode().removeChild(sourceNode);
      }
      catch (DOMException domException)
      {
        return false;
      }
      
      return true;
    }
    else
    {
      return false;
    }
  }

  public void setContentModel(Object model)
  {
    // A model of any other type is ignored, and both fields keep their previous values.
    if (model instanceof Document)
    {
      mDocument = (Document) model;
      mParentNode = mDocument.getDocumentElement();
    }
    else if (model instanceof Element)
    {
      mParentNode = ((Element) model);
      mDocument = mParentNode.getOwnerDocument();
    }
    else if (model instanceof DOMModelNode)
    {
      mParentNode = ((DOMModelNode) model).getContent();
      mDocument = mParentNode.getOwnerDocument();
    }
    else if (model instanceof DOMModelDocument)
    {
      // The other document's root is copied as it stands, so the two models share the same DOM
      // tree.
      mDocument = (Document)((DOMModelDocument) model).getContentModel();
      mParentNode = 
        (Element)((DOMModelDocument) model).getContentModelRootNode();
    }
  }

  public void setIdReferenceableNode(String        elemName, 
                                     ImmutableModelNode referencableNode)
  {
    //Not supported in this version
  }

  private Element getElementForId(Id id)
  {
    String localReferenceValue = id.getLocalReferenceValue();
    // The root is checked separately because TreeWalker.nextNode starts after the walker's root
    // and visits only its descendants.
    if (localReferenceValue.equals(mParentNode.getAttribute("id")))
    {
      return mParentNode;
    }

    // Walk the elements below the root looking for a matching id attribute.
    TreeWalker walker = (
        (DocumentTraversal) mDocument).createTreeWalker(mParentNode,
                                                        NodeFilter.SHOW_ELEMENT,
                                                        null,
                                                        false);
    Element element = null;

    while ((element = (Element) walker.nextNode()) != null)
    {
      if (localReferenceValue.equals(element.getAttribute("id")))
      {
        return element;
      }
    }

    return null;
  }

  private boolean isDescendant(Node ancestor, Node node)
  {
    Node parentNode = node;
    // The walk climbs parent links until it reaches the Document or a null parent. A node counts
    // as its own descendant, so isDescendant(root, root) is true.
    while (parentNode != mDocument && parentNode != null)
    {
      if (parentNode == ancestor)
      {
        return true;
      }

      parentNode = parentNode.getParentNode();
    }

    return false;
  }

  /**
   * mDocument is the owning Document. Top-level appends, event registration and tree walkers all
   * act on it.
   */
  private Document mDocument;
  /**
   * mParentNode is the root of the content model and may be null when the document has no element.
   */
  private Element mParentNode;

  private DOMMutationEventAdapter mMutationEventAdaptor;
  private boolean mEventListenerRegistered;

  /**
   * These are the DOM Level 2 mutation event types that the adapter listens for: insertion,
   * removal, attribute change and character-data change.
   */
  private static final String[] DOM_EVENTS_TO_REGISTER = 
  { "DOMNodeInserted", 
    "DOMNodeRemoved",
    "DOMAttrModified",
    "DOMCharacterDataModified"
  };
}
