/*
 * Adapts an MElementImpl or MTextImpl to the model node interface. Reads go to whichever node is
 * wrapped, and element-only queries return null for text. Edits are forwarded to the element.
 * Equality and hash code depend only on the identity of the wrapped node, so separate wrappers of
 * one node behave as the same key in sets and maps.
 */
package oracle.mds.internal.model.melement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.mds.el.Expression;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.melement.MElementImpl;
import oracle.mds.internal.melement.MTextImpl;
import oracle.mds.internal.model.ImmutableModelAttribute;
import oracle.mds.internal.model.ModelNode;
import oracle.mds.melement.MAttribute;
import oracle.mds.melement.MNode;

/**
 * Model node over an MElement or MText. Two wrappers of the same node are equal.
 */
public class MModelNode
        implements ModelNode {

  /**
   * Exactly one of mElement and mText is set, and mNode always holds that same object.
   */
  public MModelNode(MElementImpl element) {
    mElement = element;
    mNode = element;
  }

  public MModelNode(MTextImpl text) {
    mText = text;
    mNode = text;
  }

  public MNode getMNode() {
    return mNode;
  }

  public short getNodeType() {
    return mNode.getNodeType();
  }

  public String getNamespace() {
    return (mElement == null) ? null : mElement.getNamespaceURI();
  }

  public String getLocalName() {
    return (mElement == null) ? null : mElement.getLocalName();
  }

  public String getQName() {
    return (mElement == null) ? null : mElement.getQName();
  }

  public String getData() {
    return (mText == null) ? null : mText.getData();
  }

  /**
   * The attributes set on the element, with their values as written.
   */
  public Iterator getAttributeNodes() {
    // A new list is built on each call, so removing through the returned iterator does not change
    // the element.
    List list = new ArrayList();

    if (mElement != null) {
      for (Iterator it = mElement.getAttributeList(false); it.hasNext(); ) {
        list.add(new MModelAttribute((MAttribute)it.next()));
      }
    }

    return list.iterator();
  }

  /**
   * The value as written, or null. A prefixed name is looked up by its local part.
   */
  public String getAttribute(MDSContext context, String namespace, String name) {
    if (mElement == null) {
      return null;
    }

    // For "p:color" the lookup uses "color". The result is the expression's text, not an evaluated
    // value.
    Expression expr = mElement.getAttributeExpression(namespace, localPart(name));

    return (expr == null) ? null : expr.toString();
  }

  /**
   * A node of another document is added as it is.
   */
  public void addNode(MDSContext context, ModelNode node) {
    // The argument must be an MModelNode, otherwise the cast throws ClassCastException. Like the
    // other edit methods, this must be called on an element wrapper; on a text wrapper mElement is
    // null and the call throws NullPointerException.
    mElement.addNode(((MModelNode)node).getMNode());
  }

  public void addText(String text, boolean cdata) {
    mElement.addText(text, cdata);
  }

  public void setAttribute(MDSContext context, String namespace, String name, Object value) {
    // The name is passed on as given, prefix included, while getAttribute and removeAttribute use
    // only its local part.
    mElement.setAttribute(namespace, name, value);
  }

  public void removeAttribute(MDSContext context, String namespace, String name) {
    mElement.removeAttribute(namespace, localPart(name));
  }

  public boolean equals(Object obj) {
    // Compares the wrapped node by identity, which matches the identityHashCode used in hashCode.
    return (obj instanceof MModelNode) && ((MModelNode)obj).mNode == mNode;
  }

  public int hashCode() {
    return System.identityHashCode(mNode);
  }

  private static String localPart(String name) {
    int colon = name.indexOf(':');

    // The cut is at the first colon: "a:b:c" gives "b:c". A null name throws NullPointerException.
    return (colon == -1) ? name : name.substring(colon + 1);
  }

  /**
   * An attribute of the element, as the model sees it.
   */
  private static final class MModelAttribute
          implements ImmutableModelAttribute {
    MModelAttribute(MAttribute attr) {
      mAttr = attr;
    }

    public String getNamespace() {
      return mAttr.getNamespaceURI();
    }

    public String getLocalName() {
      return mAttr.getLocalName();
    }

    public String getQName() {
      return mAttr.getQName();
    }

    public Object getValue() {
      // The value is returned as the text of the attribute's expression.
      return mAttr.getValueExpression().toString();
    }

    private final MAttribute mAttr;
  }

  private final MNode mNode;
  private MElementImpl mElement;
  private MTextImpl mText;
}
