/*
 * Creates DOM-backed model documents and nodes through one shared instance, since the constructor
 * is private and sharedInstance returns a static field. createDocument makes an empty XMLDocument
 * and ignores its reference and type-annotation arguments. createNode and createTextNode build DOM
 * nodes in the Document returned by the given model's getContentModel, without attaching them to
 * the tree. adaptNode deep-copies a node's element into a standalone DOMModelDocument.
 * supportsGrammar reports false.
 */
package oracle.mds.internal.model.dom;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.metadata.XmlKey;
import oracle.mds.core.MDSReference;
import oracle.mds.internal.model.ImmutableModelDocument;
import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.ModelDocument;
import oracle.mds.internal.model.ModelFactory;
import oracle.mds.internal.model.ModelNode;
import oracle.mds.internal.type.annotation.TypeAnnotationProvider;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public final class DOMModelFactory extends ModelFactory
{
  public static DOMModelFactory sharedInstance()
  {
    return sSingletonInstance;
  }
  
  public Object[] adaptNode(ImmutableModelNode immutableModelNode,
                            ImmutableModelDocument  immutableModelDoc)
  {
    Element       node = null;
    int     nodeIndex = 0;
    Node    textNode = null;
    
    // For a non-element node, the parent element is the unit that gets copied. The node's position
    // among the parent's children is recorded so that the matching node can be found in the copy.
    if(immutableModelNode.getNodeType() != Node.ELEMENT_NODE)
    {
      textNode = ((DOMTextNode) immutableModelNode).getContent();
      node = (Element) textNode.getParentNode();
      
      NodeList childrenList = node.getChildNodes();
      
      for (int i=0; i < childrenList.getLength(); i++)
      {
        // If the text node is not found in the parent's child list, nodeIndex stays 0, and the
        // clone's first child is used.
        if(childrenList.item(i).equals(textNode))
        {
          nodeIndex = i;
          break;
        }
      }     
    }
    else
    {
      node = ((DOMModelNode)immutableModelNode).getContent();
    }

    // cloneNode keeps the original owner document, so the new model's root is this detached clone.
    Element cloneParent = (Element)node.cloneNode(true);
    ModelDocument modelDocument = new DOMModelDocument(cloneParent);
    ModelNode modelNode = null;
    
    if(textNode != null)
    {
      // The deep clone has the same children in the same order, so the same index finds the copy.
      // For example, a text node at index 2 of its parent maps to item(2) of cloneParent.
      CharacterData textNodeClone = (CharacterData) 
          cloneParent.getChildNodes().item(nodeIndex);
      modelNode = new DOMTextNode(textNodeClone);
    }
    else
    {
      modelNode = new DOMModelNode(cloneParent);
    }
    
    // The result is always a two-element array: the new document first, then the node inside it.
    return new Object[] {modelDocument, modelNode};
  }

  public ModelDocument createDocument(MDSReference           ref,
                                      TypeAnnotationProvider typeAnnotation)
  {
    Document document = new XMLDocument();
    return new DOMModelDocument(document);
  }
  
  public ModelNode createNode(ModelDocument doc,
                              String  namespace,
                              String  elemName, 
                              ElementDef grammarDef, 
                              XmlKey key)
  {    
    Document domDoc = (Document) doc.getContentModel();
    // A null namespace or element name is filled in from the grammar definition when one is given.
    if(namespace == null && grammarDef != null)
    {
      namespace = grammarDef.getTargetNamespace(); 
    }
    if(elemName == null && grammarDef != null)
    {
      elemName = grammarDef.getName();
    }
    
    Element node = null;
    // With no namespace, a non-namespaced element is created. Otherwise createElementNS is used,
    // and elemName may carry a prefix.
    if(namespace == null)
    {
      node = domDoc.createElement(elemName);
    }
    else
    {
      node = domDoc.createElementNS(namespace, elemName);
    }
    
    return (node == null)? null : new DOMModelNode(node);
  }

  public ModelNode createTextNode(ModelDocument doc,
                                  String text,
                                  boolean cdata)
  {
    // A null document or null text yields null instead of a node.
    if(doc == null || text == null)
    {
      return null;
    }
    
    Document xmlDoc = (Document) doc.getContentModel();
    
    Text textNode = null;
      
    if(cdata)
    {
      // A CDATA section is a subtype of Text, so both choices fit the same variable and are
      // wrapped the same way.
      textNode = xmlDoc.createCDATASection(text);
    }
    else
    {
      textNode = xmlDoc.createTextNode(text);
    }
    
    return new DOMTextNode(textNode);
  }
  
  public boolean supportsGrammar()
  {
    return false;
  }
  
  private DOMModelFactory(){}
  
  private static DOMModelFactory sSingletonInstance = new DOMModelFactory();
}
