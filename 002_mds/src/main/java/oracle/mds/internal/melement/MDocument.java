/*
 * Holds a metadata object's MElement tree as its own content model: a top element and a map from
 * id strings to nodes. addNode, removeNode and setIdReferenceableNode change the tree and the map.
 * getTraversal, getReference, isDescendant and findNode read them, and the base class's findNodes
 * resolves references through findNode. Tree links go through each element's ElementData:
 * getParentData climbs from a node to its parent's data, and getOwner goes back from data to its
 * element. Until addNode is called with a null relative there is no top element, and a null-node
 * traversal is empty.
 */
package oracle.mds.internal.melement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import oracle.mds.core.Id;
import oracle.mds.core.LocalReference;
import oracle.mds.core.MDSReference;
import oracle.mds.core.ReferenceException;
import oracle.mds.exception.MDSException;
import oracle.mds.internal.MDSConstants;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.AbstractImmutableModelDocument;
import oracle.mds.internal.model.EmptyTraversal;
import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.Location;
import oracle.mds.internal.model.LocationPathUtil;
import oracle.mds.internal.model.ModelDocument;
import oracle.mds.internal.model.ModelNode;
import oracle.mds.internal.model.ModelReusingNode;
import oracle.mds.internal.model.Traversal;
import oracle.mds.internal.model.TraversalType;
import oracle.mds.internal.model.event.ChangeEventDispatcher;
import oracle.mds.internal.model.melement.MModelNode;
import oracle.mds.internal.type.annotation.TypeAnnotationProvider;
import oracle.mds.melement.MElement;
import oracle.mds.melement.MNode;
import oracle.mds.melement.MNodeList;

/**
 * The MElement tree of a metadata object; it is its own content model. Elements with an id are
 * indexed by it.
 */
public class MDocument
        extends AbstractImmutableModelDocument
        implements ModelDocument, Cloneable {

  /**
   * @param provider the type annotations of the document's grammars; not kept
   */
  public MDocument(MDSReference name, TypeAnnotationProvider provider) {
    mName = name;
  }

  public MDSReference getMOName() {
    return mName;
  }

  public MElement getTopElement() {
    return mTopElement;
  }

  /**
   * Returns the element with the id, or null.
   */
  public MElement getElement(String id) {
    return (MElement)mIds.get(id);
  }

  /**
   * True when node lies below ancestor.
   */
  public boolean isDescendant(MElement ancestor, MElement node) {
    // The walk starts at node's parent and compares ElementData by identity, so an element is
    // never its own descendant.
    ElementData ancestorData = ((MElementImpl)ancestor).getElementData();

    for (ElementData d = ((MElementImpl)node).getElementData().getParentData(); d != null;
         d = d.getParentData()) {
      if (d == ancestorData) {
        return true;
      }
    }

    return false;
  }

  /**
   * With a null relative the node becomes the top element; else it is put before or after the
   * relative node, under the same parent.
   */
  public boolean addNode(MDSContext context, ModelNode node, Location location,
                         ModelNode relative) {
    if (node == null) {
      return false;
    }

    // The node must be an MModelNode, or the cast throws ClassCastException.
    MNode mnode = ((MModelNode)node).getMNode();

    if (relative == null) {
      if (!(mnode instanceof MElementImpl)) {
        return false;
      }

      // Only the new top element's own id is indexed here. Ids of elements below it are not
      // indexed by this call, and entries from an earlier top element stay in mIds.
      mTopElement = (MElementImpl)mnode;
      registerIds(mTopElement);
      return true;
    }

    MNode target = ((MModelNode)relative).getMNode();
    // getParentData gives null for a relative that has no parent data or is neither an element nor
    // a text node, and then the add fails.
    ElementData parent = getParentData(target);

    // FIRST_LOCATION is refused, since only BEFORE and AFTER are handled against a relative.
    if (parent == null ||
        (location != Location.BEFORE_LOCATION && location != Location.AFTER_LOCATION)) {
      return false;
    }

    int index = parent.indexOf(target);

    // For example, with the relative at index 2, BEFORE inserts at 2 and pushes the relative to 3,
    // while AFTER inserts at 3.
    parent.addChild(mnode, (location == Location.BEFORE_LOCATION) ? index : index + 1);
    return true;
  }

  /**
   * Takes the node out of its parent. Its ids, and those below it, are dropped only when the
   * context's REMOVE_REFERENCEABLE_NODE_FLG is TRUE, and only while they still name these nodes.
   */
  public boolean removeNode(MDSContext context, ModelNode node) {
    if (node == null) {
      return false;
    }

    MNode mnode = ((MModelNode)node).getMNode();
    ElementData parent = getParentData(mnode);

    if (parent == null) {
      return false;
    }

    parent.removeChild(mnode);

    // Only a Boolean.TRUE property value counts; a string "true" does not. Removing a text node
    // never touches the index.
    if (context != null &&
        Boolean.TRUE.equals(context.getProperty(MDSConstants.REMOVE_REFERENCEABLE_NODE_FLG)) &&
        mnode instanceof MElementImpl) {
      unregisterIds((MElementImpl)mnode);
    }

    return true;
  }

  /**
   * Takes the top element and ids of another MDocument.
   */
  public void setContentModel(Object model) {
    if (model instanceof MDocument) {
      MDocument other = (MDocument)model;

      // The top element is shared with the other document, not copied. The id map is a new
      // HashMap, so later puts on either document do not reach the other.
      mTopElement = other.mTopElement;
      mIds = new HashMap(other.mIds);
    }
  }

  public void endDocument() {
  }

  /**
   * The top element is set by addNode, so a null id registers nothing.
   */
  public void setIdReferenceableNode(String id, ImmutableModelNode node) {
    if (id != null) {
      // A second node under the same id replaces the first.
      mIds.put(id, ((MModelNode)node).getMNode());
    }
  }

  public ChangeEventDispatcher getChangeEventDispatcher() throws MDSException {
    return null;
  }

  public Object getContentModel() {
    return this;
  }

  public ModelReusingNode[] findReusingNodes() {
    return null;
  }

  public Traversal getTraversal(MDSContext context, ImmutableModelNode node, TraversalType type) {
    ElementData parent;

    // A null node yields the children of the top element, not the top element itself, whatever the
    // traversal type.
    if (node == null) {
      if (mTopElement == null) {
        return EmptyTraversal.getInstance();
      }
      parent = mTopElement.getElementData();
    }
    else if (type == TraversalType.SIBLING_TRAVERSAL) {
      // A node without parent data gets a ChildTraversal over null, which is empty.
      parent = getParentData(((MModelNode)node).getMNode());
    }
    else {
      MNode mnode = ((MModelNode)node).getMNode();

      // A text node has no children, so a CHILD traversal of it is empty.
      parent = (mnode instanceof MElementImpl) ? ((MElementImpl)mnode).getElementData() : null;
    }

    return new ChildTraversal((parent == null) ? null : parent.getChildren());
  }

  public LocalReference getReference(ImmutableModelNode node) {
    MNode mnode = ((MModelNode)node).getMNode();

    if (mnode instanceof MElementImpl) {
      // Only the unqualified "id" attribute is read. A missing or empty id, or one Id.create
      // rejects, makes the element unreferenceable.
      Object id = ((MElementImpl)mnode).getElementData().getAttributeValue(null, "id", null);

      if (id == null || id.toString().length() == 0) {
        return null;
      }

      try {
        return Id.create(id.toString());
      }
      catch (ReferenceException e) {
        return null;
      }
    }

    // A text node is referenced by a path from the element that owns its parent data; without that
    // owner there is no reference.
    MElementImpl owner = getOwner(getParentData(mnode));

    return (owner == null) ? null
                           : LocationPathUtil.getTextNodeReference(this, node, new MModelNode(owner));
  }

  public boolean isDescendant(MDSContext context, ImmutableModelNode contextNode,
                              ImmutableModelNode node) {
    if (contextNode == null || node == null) {
      return false;
    }

    MNode ancestor = ((MModelNode)contextNode).getMNode();
    MNode mnode = ((MModelNode)node).getMNode();

    // Unlike the two-element overload, the node here may be a text node, because getParentData
    // handles both kinds.
    if (!(ancestor instanceof MElementImpl)) {
      return false;
    }

    ElementData ancestorData = ((MElementImpl)ancestor).getElementData();

    for (ElementData d = getParentData(mnode); d != null; d = d.getParentData()) {
      if (d == ancestorData) {
        return true;
      }
    }

    return false;
  }

  /**
   * A deep copy, with its own id index.
   */
  public Object clone() {
    // Passing a null provider is harmless, since the constructor ignores it.
    MDocument copy = new MDocument(mName, null);

    if (mTopElement != null) {
      copy.mTopElement = (MElementImpl)mTopElement.clone(copy);
      // Only the copied top element's id is indexed in the copy; entries the original got through
      // setIdReferenceableNode are not carried over.
      copy.registerIds(copy.mTopElement);
    }

    return copy;
  }

  protected ImmutableModelNode findNode(LocalReference reference) {
    // Composite references never reach here as such: the base class resolves their id part through
    // this method.
    if (reference.getLocalReferenceType() != LocalReference.ID) {
      return null;
    }

    MElementImpl element = (MElementImpl)mIds.get(reference.getLocalReferenceValue());

    return (element == null) ? null : new MModelNode(element);
  }

  /**
   * Indexes the element by its id, if it has one.
   */
  void registerIds(MElementImpl element) {
    // The id is indexed even when it is an empty string, which getReference treats as no id.
    Object id = element.getElementData().getAttributeValue(null, "id", null);

    if (id != null) {
      mIds.put(id.toString(), element);
    }
  }

  private void unregisterIds(MElementImpl element) {
    // Iterator.remove lets entries be dropped during the scan. Every key that maps to the element
    // or to a node below it is removed, duplicates included.
    for (Iterator it = mIds.values().iterator(); it.hasNext(); ) {
      MElementImpl indexed = (MElementImpl)it.next();

      if (indexed == element || isDescendant(element, indexed)) {
        it.remove();
      }
    }
  }

  /**
   * The element whose data this is.
   */
  private MElementImpl getOwner(ElementData data) {
    if (data == null) {
      return null;
    }
    // The top element is checked first because it cannot be found among any parent's children.
    if (mTopElement != null && mTopElement.getElementData() == data) {
      return mTopElement;
    }
    if (data.getParentData() == null) {
      return null;
    }

    MNodeList siblings = data.getParentData().getChildren();

    // The owner is found by scanning the parent's children for the element whose data is this
    // exact object.
    for (int i = 0; i < siblings.length(); i++) {
      MNode sibling = siblings.item(i);

      if (sibling instanceof MElementImpl && ((MElementImpl)sibling).getElementData() == data) {
        return (MElementImpl)sibling;
      }
    }

    return null;
  }

  /**
   * Gives null for any node kind other than MElementImpl or MTextImpl.
   */
  private static ElementData getParentData(MNode node) {
    if (node instanceof MElementImpl) {
      return ((MElementImpl)node).getElementData().getParentData();
    }

    return (node instanceof MTextImpl) ? ((MTextImpl)node).getParentData() : null;
  }

  /**
   * Walks a child list as it was when the traversal was made.
   */
  private static final class ChildTraversal
          implements Traversal {
    ChildTraversal(MNodeList children) {
      if (children != null) {
        // Wrappers are built up front, so later adds or removes in the live list do not change
        // this traversal; any non-element child is cast to MTextImpl.
        for (int i = 0; i < children.length(); i++) {
          MNode child = children.item(i);

          mNodes.add((child instanceof MElementImpl) ? new MModelNode((MElementImpl)child)
                                                      : new MModelNode((MTextImpl)child));
        }
      }
    }

    public boolean hasNext() {
      return mIndex < mNodes.size();
    }

    public boolean hasPrevious() {
      return mIndex > 0;
    }

    /**
     * mIndex sits between nodes. With two nodes, two getNextNode calls leave it at 2, and
     * getPreviousNode then returns the second node again.
     */
    public ImmutableModelNode getNextNode() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      return (ImmutableModelNode)mNodes.get(mIndex++);
    }

    public ImmutableModelNode getPreviousNode() {
      if (!hasPrevious()) {
        throw new NoSuchElementException();
      }
      return (ImmutableModelNode)mNodes.get(--mIndex);
    }

    private final List mNodes = new ArrayList();
    private int mIndex;
  }

  private final MDSReference mName;
  private MElementImpl mTopElement;
  /**
   * Maps id strings to nodes; removeNode and setContentModel replace or prune it.
   */
  private Map mIds = new HashMap();
}
