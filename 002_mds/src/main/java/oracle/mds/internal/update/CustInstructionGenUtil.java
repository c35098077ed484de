package oracle.mds.internal.update;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.mds.core.DocumentName;
import oracle.mds.core.LocalReference;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.model.ImmutableModelAttribute;
import oracle.mds.internal.model.ImmutableModelDocument;
import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.Traversal;
import oracle.mds.internal.model.TraversalType;
import oracle.mds.internal.model.event.ChangeAttributeEvent;
import oracle.mds.internal.model.event.ChangeElementEvent;
import oracle.mds.internal.model.event.ChangeEvent;
import oracle.mds.internal.model.event.DeleteEvent;
import oracle.mds.internal.model.event.EventType;
import oracle.mds.internal.model.event.InsertEvent;
import oracle.mds.internal.model.event.ModifyAttributeEvent;
import oracle.mds.internal.model.event.MoveEvent;
import oracle.mds.internal.model.event.ReplaceEvent;
import oracle.mds.internal.model.event.TextNodeModifiedEvent;
import oracle.mds.internal.util.MDSLogger;
import oracle.mds.internal.version.VersionUtils;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This util class is used to generate cust instructions out of changeEvents. The
 * main generation method is {@link CustInstructionGenUtil#createNodeForChangeEvent}.
 */
final class CustInstructionGenUtil {

  // not intended to be instantiated
  private CustInstructionGenUtil() {}

  /**
   * Create a <code>customization</code> node with the required attributes.
   * 
   * @param doc - Document used to create the Node
   * @param srcDoc - The source document for which the customization has been created
   * 
   * @return The <code>customization</code> Node
   */
  public static Node createCustomizationRootNode(Document doc, DocumentName srcDoc) {
    Element root =
        doc.createElementNS(MDS_NS_URI, "customization");
    // The customized document is identified by its absolute name.
    root.setAttributeNS(null, "customizes",
      srcDoc.getAbsoluteName());
    // The version attribute comes from the version resolved when this class is loaded.
    root.setAttributeNS(null, "version",
      VERSION_NUMBER_ATTR);
    return root;
  }

  /**
   * Generates an element representing a change instruction out of a given changeEvent.
   * 
   * @param msnPrefix prefix used to prepend customization instruction names
   * @param document used to create all the document nodes on.
   * @param changeEvent to be subsequently converted to a change instruction
   * @return the customization instruction element, or null for an unsupported event type
   */
  public static Element createNodeForChangeEvent(String msnPrefix, Document document,
                                                 ChangeEvent changeEvent) {
    EventType eventType = changeEvent.getType();
    
    // Depending on the eventType create mds:modify, mds:insert,
    // mds:move, mds:delete, mds:replace instructions.
    if (eventType == EventType.MODIFY_ATTRIBUTE_EVENT) {
      return createNodeForModifyAttributeEvent(msnPrefix, document, changeEvent);
    } else if (eventType == EventType.REMOVE_ATTRIBUTE_EVENT) {
      return createNodeForRemoveAttributeEvent(msnPrefix, document, changeEvent);
    } else if (eventType == EventType.INSERT_EVENT) {
      return createNodeForInsertEvent(msnPrefix, document, changeEvent);
    } else if (eventType == EventType.MOVE_EVENT) {
      return createNodeForMoveEvent(msnPrefix, document, changeEvent);
    } else if (eventType == EventType.DELETE_EVENT) {
      return createNodeForDeleteEvent(msnPrefix, document, changeEvent);
    } else if (eventType == EventType.REPLACE_EVENT) {
      return createNodeForReplaceEvent(msnPrefix, document,  changeEvent);

    } else if( eventType == EventType.MODIFY_TEXTNODE_EVENT) {
      return createNodeForTextNodeModifiedEvent(msnPrefix, document, changeEvent);
    }

    // Event types not listed above produce no instruction. Callers must handle a null result.
    return null;
  }

  /**
   * Construct a mds:modify Node with the passed localreference as the value for the
   * <code>element</code> attribute
   * 
   * @param msnPrefix - prefix used to append to any customization instructions
   * @param doc - Document used to create the Node
   * @param lr - LocalReference for the node to be modified
   * 
   * @return mds:modify Node
   */
  public static Element createModifyNode(String msnPrefix, Document doc, LocalReference lr) {
    // The qualified name is msnPrefix concatenated directly with the local name, so the prefix
    // must carry its own separator. For example, "mds:" gives "mds:modify".
    Element modifyNode =
        doc.createElementNS(MDS_NS_URI,
          msnPrefix + "modify");
    modifyNode.setAttributeNS(null, "element", getReferenceValue(lr));
    return modifyNode;
  }

  /**
   * Construct a mds:attribute Node defining the value and attribute being modifed from the
   * passed in ChangeEvent.
   * 
   * @param msnPrefix - prefix used to append to any customization instructions
   * @param doc - Document used to create the Node
   * @param changeEvent - The change event that contains the information required for
   *          creating this Node.
   * 
   * @return mds:attribute node
   */

  public static Element createNodeForModifyAttributeEvent(String msnPrefix, Document doc,
                                                          ChangeEvent changeEvent) {
    ModifyAttributeEvent changeAttributeEvent = (ModifyAttributeEvent) changeEvent;
    Element target = createNodeForChangeAttributeEvent(msnPrefix, doc, changeAttributeEvent);
    // The value attribute holds the string form of the new attribute value.
    target.setAttributeNS(
      null,
      "value",
      changeAttributeEvent.getAttributeValue() != null ? changeAttributeEvent
          .getAttributeValue().toString() : null);
    return target;
  }

  /**
   * Construct a mds:removeAttribute Node defining the attribute being removed from this
   * Node from the passed in ChangeEvent.
   * 
   * @param msnPrefix - prefix used to append to any customization instructions
   * @param doc - Document used to create the Node
   * @param changeEvent - The change event that contains the information required for
   *          creating this Node.
   * @return - mds:removeAttribute Node
   */
  public static Element createNodeForRemoveAttributeEvent(String msnPrefix, Document doc,
                                                          ChangeEvent changeEvent) {
    Element target =
        createNodeForChangeAttributeEvent(msnPrefix, doc, (ChangeAttributeEvent) changeEvent);
    return target;
  }

  /**
   * Takes the changeEvent and builds the xml structure to update a DOM.
   * 
   * @param msnPrefix prefix used to prepend customization instruction names
   * @param document to store the update instruction in
   * @param changeEvent holding the change instruction to be built
   * @return the mds:insert element, or a mds:replace element for a block of text nodes
   */
  public static Element createNodeForInsertEvent(String msnPrefix, Document document,
                                                 ChangeEvent changeEvent) {

    InsertEvent insertEvent = (InsertEvent) changeEvent;
    ImmutableModelNode source = insertEvent.getSnapshotNode();

    ImmutableModelDocument rootDoc = insertEvent.getSnapshotModelDocument();

    // Text and CDATA inserts may need the surrounding run of text siblings rewritten as one
    // replace.
    if (source.getNodeType() != Element.ELEMENT_NODE) {
      List textBlockNodes = getTextBlockNodes(rootDoc, source);
      // A single text node with no adjacent text siblings falls through to a plain insert. Only a
      // run of two or more becomes a replace, because the run is rewritten as a whole.
      if (textBlockNodes.size() > 1) {
        // for the textNode case replace node should point to the parent node of the
        // textNode which is not cached currently.
        // For this case grab the localreference from the insertEvent itself which tells
        // us
        // the entry point of the insert operation.
        LocalReference nodeReference = insertEvent.getNodeReference();
        // The replace targets the event's node reference, which is the entry point of the insert.
        // It is not the text node itself.
        return createReplaceCustNode(
          document, 
          msnPrefix, 
          nodeReference != null ? nodeReference.getLocalReferenceValue() : null,
          textBlockNodes, rootDoc);
      }
    }

    Element target =
        document.createElementNS(MDS_NS_URI,
          msnPrefix + "insert");

    String[] relationShipInfo = getRelationShipInfo(insertEvent);
    // Places the inserted node relative to a sibling or parent, as chosen by getRelationShipInfo.
    target.setAttributeNS(null, relationShipInfo[0], relationShipInfo[1]);

    // The inserted snapshot subtree is copied as the single child of the insert element.
    loadInsertNodeContents(document, target, source, rootDoc);

    return target;
  }

  /**
   * Construct a mds:move Node defining where this Node is moved from the passed in
   * changeEvent.
   * 
   * @param msnPrefix - prefix used to append to any customization instructions
   * @param doc - Document used to create the Node
   * @param changeEvent - The move event that contains the information required for
   *          creating this Node.
   * @return - mds:move Node
   */
  public static Element createNodeForMoveEvent(String msnPrefix, Document doc,
                                               ChangeEvent changeEvent) {

    MoveEvent moveEvent = (MoveEvent) changeEvent;
    Element target =
        doc.createElementNS(MDS_NS_URI,
          msnPrefix + "move");
    String[] relationShipInfo = getRelationShipInfo(moveEvent);

    // The node attribute indicates the node that was moved.
    target.setAttributeNS(null,
      "node", getReferenceValue(moveEvent.getNodeReference()));
    target.setAttributeNS(null, relationShipInfo[0], relationShipInfo[1]);

    return target;
  }

  /**
   * Construct either an empty mds:replace Node defining the Node to be removed from the
   * passed in ChangeEvent or if this Node is a Text node then a mds:replace Node defining
   * what text is internally replaced that triggers a deletion event
   * 
   * @param msnPrefix - prefix used to append to any customization instructions
   * @param doc - Document used to create the Node
   * @param changeEvent - The delete event that contains the information required for
   *          creating this Node.
   * @return - the executable Node generated to delete this Node.
   */
  public static Element createNodeForDeleteEvent(String msnPrefix, Document doc,
                                                 ChangeEvent changeEvent) {

    DeleteEvent deleteEvent = (DeleteEvent) changeEvent;

    // The node type is read from the event source, while the siblings are computed from the
    // snapshot node and snapshot document.
    if (((ImmutableModelNode) deleteEvent.getSource()).getNodeType() != Element.ELEMENT_NODE) {
      ImmutableModelNode deletedNode = deleteEvent.getSnapshotNode();
      ImmutableModelDocument rootDoc = deleteEvent.getSnapshotModelDocument();
      List textBlockNodes = getTextBlockNodes(rootDoc, deletedNode);

      if (textBlockNodes.size() > 1) {
        // One of the siblings is being deleted. Now we have to generate a
        // replace node
        // that references the same parent as 'source'. The children of this
        // replace node have to correspond to the siblings that have been left
        // intact
        // ( textBlockNodes minus source )
        Iterator for_siblingNodes = textBlockNodes.iterator();

        // Locate the 'source' among the textBlockNodes
        while (for_siblingNodes.hasNext()) {
          ImmutableModelNode node = (ImmutableModelNode) for_siblingNodes.next();

          if (node.equals(deletedNode)) {
            for_siblingNodes.remove();
            break;
          }
        }

        LocalReference nodeReference = deleteEvent.getNodeReference();
        return createReplaceCustNode(
          doc, 
          msnPrefix, 
          nodeReference != null ? nodeReference.getLocalReferenceValue() : null,
          textBlockNodes, rootDoc);
      }
    }

    // A replace with no children removes the referenced node. This path is taken for elements and
    // for a text node that has no adjacent text siblings.
    Element target =
        doc.createElementNS(MDS_NS_URI,
          msnPrefix + "replace");
    target.setAttributeNS(null,
      "node", getReferenceValue(deleteEvent.getNodeReference()));

    return target;
  }

  /**
   * Construct a mds:replace Node from passed in ReplaceEvent.
   * 
   * @param msnPrefix - prefix used to append to any customization instructions
   * @param doc - Document used to create the Node
   * @param changeEvent - The replace event that contains the information required for
   *          creating this Node.
   * @return - the executable Node generated to replace this Node.
   */
  public static Element createNodeForReplaceEvent(String msnPrefix, Document doc,
                                                  ChangeEvent changeEvent) {
    ReplaceEvent replaceEvent = (ReplaceEvent) changeEvent;

    LocalReference ref = replaceEvent.getReplacedNodeReference();
    String localReference = null;

    if (ref != null) {
      localReference = ref.getLocalReferenceValue();
    }

    // The single replacement node is wrapped in a list so the shared replace builder can be
    // reused.
    List children = new ArrayList( 1);
    children.add( replaceEvent.getSnapshotNode());

    return createReplaceCustNode( doc, msnPrefix, localReference, 
      children, replaceEvent.getSnapshotModelDocument());
  }

  /**
   * Construct a mds:replace Node holding the block of text siblings of the modified
   * text node, with the modified text node carrying its new value.
   */
  public static Element createNodeForTextNodeModifiedEvent(String msnPrefix,
                                                            Document doc,
                                                            ChangeEvent changeEvent) {
    TextNodeModifiedEvent textNodeModifiedEvent = (TextNodeModifiedEvent) changeEvent;
    LocalReference nodeRef = textNodeModifiedEvent.getNodeReference();
    String localRef = null;
        
    if( nodeRef != null ) {
      localRef = nodeRef.getLocalReferenceValue();
    }

    ImmutableModelNode theTextNode = textNodeModifiedEvent.getSnapshotNode();
    ImmutableModelDocument rootDoc = textNodeModifiedEvent.getSnapshotModelDocument();

    // the replace needs to contain all the textNodeSiblings which cause
    // the modified values.

    List textNodeSiblings = getTextBlockNodes( rootDoc, theTextNode);
    Element target =
      createReplaceCustNode( doc, msnPrefix, localRef, textNodeSiblings, rootDoc);

    // For the text event the text node will be always in the immediate
    // child nodes of the target element
    int textNodeIdx = textNodeSiblings.indexOf( theTextNode);
    CharacterData charData =
        (CharacterData) target.getChildNodes().item( textNodeIdx);
    // Only the modified node gets its new value. The other siblings keep their snapshot text, so
    // the replace rewrites the whole text run.
    charData.setData(textNodeModifiedEvent.getModifiedValue());
    return target;
  }

  /**
   * Common method to take care of common code associated by all the change attribute
   * events.
   * 
   * @param msnPrefix prefix used to prepend customization instruction names
   * @param doc Document used to create the Node
   * @param changeEvent the attribute change event
   * 
   * @return mds:attribute or mds:removeAttribute Node
   */
  private static Element createNodeForChangeAttributeEvent(String msnPrefix, Document doc,
                                                           ChangeAttributeEvent changeEvent) {
    String attributeName = changeEvent.getAttributeQName();
    String attributeNamespace = changeEvent.getAttributeNamespace();

    // Namespace declarations are refused before any element is created. The name check is
    // case-insensitive, so "XMLNS:a" is rejected as well as "xmlns:a".
    if (attributeNamespace != null
        && attributeNamespace.equals("http://www.w3.org/2000/xmlns/")) {
      String normalizedName = attributeName.toLowerCase();
      if (normalizedName.equals("xmlns") || normalizedName.startsWith("xmlns:")) {
        // Namespace declarations cannot be customized
        if (MDSLogger.willLog(MDSLogger.ERROR)) {
          MDSLogger.log(MDSLogger.ERROR, "oracle.mds.exception.MDSResources",
                        "XMLNS_SETTING_NOT_SUPPORTED", null);
        }
        throw new MDSRuntimeException("XMLNS_SETTING_NOT_SUPPORTED", null);
      }
    }

    // Any attribute event other than MODIFY_ATTRIBUTE_EVENT yields removeAttribute.
    String tagName =
        (changeEvent.getType() == EventType.MODIFY_ATTRIBUTE_EVENT) ? 
            "attribute"
                : "removeAttribute";
    Element target = doc.createElementNS(MDS_NS_URI, msnPrefix + tagName);
    target.setAttributeNS(null, "name", attributeName);
    // An empty namespace string is treated like null, and no namespace attribute is written.
    if (attributeNamespace != null && !attributeNamespace.equals("")) {
      target.setAttributeNS(null, 
          "namespace", attributeNamespace);
    }
    return target;
  }

  /**
   * Returns a replace node element in which any desired children can be added
   * 
   * @param document Document used to create the Node
   * @param msnPrefix prefix used to prepend customization instruction names
   * @param localReference reference to the node being replaced
   * @param nodesToLoad model nodes loaded as children of the replace node
   * @param rootDoc the model document hosting the nodes to load
   * @return mds:replace Node
   */

  private static Element createReplaceCustNode( Document document, String msnPrefix,
                                                String localReference, List nodesToLoad,
                                                ImmutableModelDocument rootDoc) {

    // Replace instructions address their target only by local reference. Without one, generation
    // stops with an exception instead of emitting an unlocatable instruction.
    if( localReference == null ) {
      throw new MDSRuntimeException("XPATH_SUPPORT_NOT_IN_PLACE", null);
    }
    Element replaceNode =
        document.createElementNS( MDS_NS_URI, 
          msnPrefix + "replace");
    replaceNode.setAttributeNS( null, 
      "node", localReference);
    // Now fill all the children
    for( Iterator it = nodesToLoad.iterator(); it.hasNext(); ) {
      ImmutableModelNode node = (ImmutableModelNode) it.next();
      loadInsertNodeContents( document, replaceNode, node, rootDoc );
    }
    return replaceNode;
  }

  // An element without a reference cannot be located by an instruction.
  private static String getReferenceValue(LocalReference ref) {
    if (ref == null) {
      throw new MDSRuntimeException("XPATH_SUPPORT_NOT_IN_PLACE", null);
    }
    return ref.getLocalReferenceValue();
  }

  /**
   * Return the relationship info as an array of strings. First string can be
   * "after", "before" or "parent". Second string will be a localeReference for a node
   * relative to which the 'source' has been inserted.
   */
  private static String[] getRelationShipInfo(ChangeElementEvent changeElementEvent) {
    String relationShip = null;

    LocalReference targetLocalRef = null;

    // If there is sibling information, the change event is relative to it
    // Note: The following applies to the insert event only and distinguishes
    // between
    // insert before/after and append to children
    if (changeElementEvent.getPreviousSiblingReference() != null) {
      relationShip = "after";
      targetLocalRef = changeElementEvent.getPreviousSiblingReference();
    } else if (changeElementEvent.getNextSiblingReference() != null) {
      relationShip = "before";
      targetLocalRef = changeElementEvent.getNextSiblingReference();
    } else if (changeElementEvent.getParentReference() != null) {
      relationShip = "parent";
      targetLocalRef = changeElementEvent.getParentReference();
    } else {
      // An event with no sibling and no parent reference cannot be located by local reference and
      // is rejected.
      throw new MDSRuntimeException("XPATH_SUPPORT_NOT_IN_PLACE", null);
    }

    // Element 0 is the attribute name ("after", "before" or "parent") and element 1 is the local
    // reference value. Callers index the array directly.
    return new String[] { relationShip, targetLocalRef.getLocalReferenceValue() };
  }

  /**
   * Visit the document to find out if any relevant nodes are sibling of the text
   * node thats passed in.
   * 
   * @param rootDocument The entire document hosting the textNode
   * @param textNode The textNode that is affected
   * @return List holding the textNode and its qualifying textBlockNode kin
   */
  private static List getTextBlockNodes(ImmutableModelDocument rootDocument,
                                        ImmutableModelNode textNode) {
    // Collects the contiguous run of TEXT and CDATA siblings that contains textNode, in traversal
    // order. For siblings [text A, element, text B, CDATA C, element] with textNode C, the result
    // is [B, C]. If textNode is never yielded among the text siblings, the result is an empty
    // list.
    List siblingNodes = null;
    
    Traversal nodeTraversal = rootDocument.getTraversal( null, textNode, TraversalType.SIBLING_TRAVERSAL);

    boolean textBlockStarted = false;
    boolean textNodeEncountered = false;

    // Iterate all the siblings of 'textNode' and prepare a list of text
    // children that are also
    // siblings of textNode
    while( nodeTraversal.hasNext() ) {
      ImmutableModelNode currentNode = nodeTraversal.getNextNode();

      if( currentNode.getNodeType() == Node.TEXT_NODE ||
          currentNode.getNodeType() == Node.CDATA_SECTION_NODE) {
        if( textBlockStarted == false ) {
          siblingNodes = new ArrayList(2);
          textBlockStarted = true;
        }

        if( currentNode.equals(textNode) ) {
          if( textNodeEncountered == false ) {
            textNodeEncountered = true;
          }
        }

        siblingNodes.add(currentNode);
      } else {
        // Once textNode has been seen, the first non-text sibling closes its run and the traversal
        // stops early.
        if( textNodeEncountered == true ) {
          break;
        } else {
          // A non-text sibling seen before textNode ends the current run. The next text sibling
          // then starts a fresh list, so runs that do not contain textNode are discarded.
          textBlockStarted = false;
        }
      }
    }

    // No contiguous block of text siblings were found of which 'textNode' is
    // a member
    if( !textNodeEncountered ) {
      return new ArrayList(0);
    }

    return siblingNodes;
  }

  /**
   * Builds a DOM copy of the given model node, with its attributes and children,
   * and appends it under the target node.
   * 
   * @param transletedDocument The Document that hosts all the modified instructions
   * @param target The Node to which the children would be appended
   * @param childNodeRef The source of the child node contents
   * @param rootDoc the model document hosting childNodeRef
   */
  private static void loadInsertNodeContents( Document transletedDocument, Node target,
                                              ImmutableModelNode childNodeRef,
                                              ImmutableModelDocument rootDoc) {

    Node element = null;
    // Only element, text and CDATA nodes can be copied. Comments, processing instructions and
    // other types raise INVALID_NODE_TYPE, which aborts the whole instruction.
    if (childNodeRef.getNodeType() == Node.ELEMENT_NODE) {
      element =
                transletedDocument.createElementNS(childNodeRef.getNamespace(), childNodeRef.getQName());
      
      Iterator attributeNodes = childNodeRef.getAttributeNodes();
      
      loadAttributes( (Element) element, attributeNodes );
    } else {
      if( childNodeRef.getNodeType() == Node.TEXT_NODE ) {
        element = transletedDocument.createTextNode( childNodeRef.getData());
      } else if( childNodeRef.getNodeType() == Node.CDATA_SECTION_NODE) {
        element = transletedDocument.createCDATASection( childNodeRef.getData());
      } else {
        throw new MDSRuntimeException("INVALID_NODE_TYPE", null);
      }
    }
    

    // The copy is attached before its children are loaded, so each recursive call appends into it.
    // Children keep the model's traversal order, and recursion depth follows the depth of the
    // model subtree.
    target.appendChild( element );

    // If its an ELEMENT_NODE, load the child contents on element
    // if its a TEXT_NODE, there is nothing more to do than loading it which has been
    // done above
    if( childNodeRef.getNodeType() == Node.ELEMENT_NODE ) {
      // Get the children of the currentChild
      Traversal modelNodeTraversal = 
        rootDoc.getTraversal( null, childNodeRef, TraversalType.CHILD_TRAVERSAL);
      // Load them under the element
      while( modelNodeTraversal.hasNext() ) {
        loadInsertNodeContents( transletedDocument, element, 
          modelNodeTraversal.getNextNode(), rootDoc);
      }
    }
  }

  /**
   * Loads 'anAttributeNodes' into the 'target'
   * 
   * @param target the element receiving the attributes
   * @param anAttributeNodes iterator over ImmutableModelAttribute instances
   */
  private static void loadAttributes( Element target, Iterator anAttributeNodes) {

    while( anAttributeNodes.hasNext() ) {
      ImmutableModelAttribute attributeNode =
        (ImmutableModelAttribute) anAttributeNodes.next();

      String value =
        attributeNode.getValue() != null ? attributeNode.getValue().toString() : null;
      
      // Attributes keep their namespace and qualified name. The value is the string form of the
      // model value.
      target.setAttributeNS( attributeNode.getNamespace(), 
        attributeNode.getQName(), value);
    }
  }

  // Current Version 
  private static final String VERSION_NUMBER_ATTR = VersionUtils.getCurrentVersion();
  /**
   * Every instruction element, including the customization root, is created in this namespace
   * whatever prefix is used.
   */
  private static final String MDS_NS_URI = "http://xmlns.oracle.com/mds";

}
