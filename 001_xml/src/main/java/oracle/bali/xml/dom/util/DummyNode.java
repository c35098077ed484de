/*
 * A single shared Node, INSTANCE, answers queries with null, false, zero, an empty list or itself,
 * and each mutator except normalize throws the DOMException built by _readOnly. Because no state
 * is ever stored, the one instance can be handed out anywhere. Equality, sameness and document
 * position are decided by identity alone, so callers can recognise the placeholder with ==
 * INSTANCE.
 */
package oracle.bali.xml.dom.util;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * A node that stands for "no node yet" where null means something else. It has no name, value,
 * parent or children, and refuses every change.
 */
public final class DummyNode
  implements Node
{
  /**
   * The private constructor makes this the only instance, which is why comparing by identity is
   * enough.
   */
  public static final Node INSTANCE = new DummyNode();

  private DummyNode()
  {
  }

  public String getNodeName() { return null; }
  public String getNodeValue() { return null; }
  public void setNodeValue(String value) { throw _readOnly(); }
  /**
   * 0 matches none of the DOM node type constants, so a switch on node type, such as the one in
   * DomUtils.getLocalName, falls to its default branch.
   */
  public short getNodeType() { return 0; }
  public Node getParentNode() { return null; }
  /**
   * A shared empty list instead of null, so callers can loop over the children without a null
   * check.
   */
  public NodeList getChildNodes() { return _EMPTY; }
  public Node getFirstChild() { return null; }
  public Node getLastChild() { return null; }
  public Node getPreviousSibling() { return null; }
  public Node getNextSibling() { return null; }
  public NamedNodeMap getAttributes() { return null; }
  public Document getOwnerDocument() { return null; }
  public Node insertBefore(Node newChild, Node refChild) { throw _readOnly(); }
  public Node replaceChild(Node newChild, Node oldChild) { throw _readOnly(); }
  public Node removeChild(Node oldChild) { throw _readOnly(); }
  public Node appendChild(Node newChild) { throw _readOnly(); }
  public boolean hasChildNodes() { return false; }
  /**
   * Cloning hands back the singleton, so a copy is still identical to INSTANCE and isSameNode
   * holds for it.
   */
  public Node cloneNode(boolean deep) { return this; }
  /**
   * Nothing can be merged, so normalize does nothing instead of throwing like the other mutators.
   */
  public void normalize() { }
  public boolean isSupported(String feature, String version) { return false; }
  public String getNamespaceURI() { return null; }
  public String getPrefix() { return null; }
  public void setPrefix(String prefix) { throw _readOnly(); }
  public String getLocalName() { return null; }
  public boolean hasAttributes() { return false; }
  public String getBaseURI() { return null; }
  /**
   * Reported as disconnected from every node, including itself.
   */
  public short compareDocumentPosition(Node other) { return DOCUMENT_POSITION_DISCONNECTED; }
  public String getTextContent() { return null; }
  public void setTextContent(String textContent) { throw _readOnly(); }
  public boolean isSameNode(Node other) { return other == this; }
  public String lookupPrefix(String namespaceURI) { return null; }
  public boolean isDefaultNamespace(String namespaceURI) { return false; }
  public String lookupNamespaceURI(String prefix) { return null; }
  public boolean isEqualNode(Node arg) { return arg == this; }
  public Object getFeature(String feature, String version) { return null; }
  /**
   * Reading user data yields null, but storing it throws, since the node keeps no state.
   */
  public Object setUserData(String key, Object data, UserDataHandler handler) { throw _readOnly(); }
  public Object getUserData(String key) { return null; }

  /**
   * Returns the exception instead of throwing it, so each mutator writes throw _readOnly() and the
   * compiler sees that the method ends there.
   */
  private static DOMException _readOnly()
  {
    return new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "DummyNode");
  }

  /**
   * Length 0, and item gives null for any index, including negative ones.
   */
  private static final NodeList _EMPTY = new NodeList()
  {
    public Node item(int index) { return null; }
    public int getLength() { return 0; }
  };
}
