/*
 * Adapts a DOM Element to the model's node interface, reading and changing the element in place.
 * Children added from another DOM document are deep-imported first; text children are created by
 * the element's owner document. A null namespace means the plain DOM Level 1 calls that take the
 * whole name. Otherwise lookups and removals use the part after the first colon, but
 * setAttributeNS receives the name unchanged as its qualified name. Equality and hashing use the
 * wrapped element's identity, so two wrappers of one element match in lists and maps.
 */
package oracle.mds.internal.model.dom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.ImmutableModelAttribute;
import oracle.mds.internal.model.ModelNode;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Model node over a DOM element. Two wrappers of the same element are equal.
 */
public class DOMModelNode
  implements ModelNode
{
  public DOMModelNode(Element element)
  {
    mElement = element;
  }

  public Element getContent()
  {
    return mElement;
  }

  public short getNodeType()
  {
    return Node.ELEMENT_NODE;
  }

  public String getNamespace()
  {
    return mElement.getNamespaceURI();
  }

  public String getLocalName()
  {
    String name = mElement.getLocalName();
    // Nodes made by DOM Level 1 calls have no local name, so the node name is used instead.
    return (name == null) ? mElement.getNodeName() : name;
  }

  public String getQName()
  {
    return mElement.getNodeName();
  }

  public String getData()
  {
    return null;
  }

  public Iterator getAttributeNodes()
  {
    // Each call builds a new list of wrappers from the current attribute map.
    NamedNodeMap attrs = mElement.getAttributes();
    List list = new ArrayList(attrs.getLength());
    for (int i = 0; i < attrs.getLength(); i++)
    {
      list.add(new DOMModelAttribute((Attr) attrs.item(i)));
    }
    return list.iterator();
  }

  public String getAttribute(MDSContext context, String namespace, String name)
  {
    Attr attr = (namespace == null) ? mElement.getAttributeNode(name) :
      mElement.getAttributeNodeNS(namespace, _localPart(name));
    return (attr == null) ? null : attr.getValue();
  }

  /**
   * A node of another document is imported (copied) first.
   */
  public void addNode(MDSContext context, ModelNode node)
  {
    Node child = (node.getNodeType() == Node.ELEMENT_NODE) ?
      (Node) ((DOMModelNode) node).getContent() : ((DOMTextNode) node).getContent();
    Document doc = mElement.getOwnerDocument();
    if (child.getOwnerDocument() != doc)
    {
      // importNode appends a deep copy, so the node passed in still wraps the original, which is
      // not in this tree.
      child = doc.importNode(child, true);
    }
    mElement.appendChild(child);
  }

  public void addText(String text, boolean cdata)
  {
    Document doc = mElement.getOwnerDocument();
    mElement.appendChild(cdata ? doc.createCDATASection(text) : doc.createTextNode(text));
  }

  /**
   * A null value removes the attribute.
   */
  public void setAttribute(MDSContext context, String namespace, String name,
                           Object value)
  {
    if (value == null)
    {
      removeAttribute(context, namespace, name);
    }
    else if (namespace == null)
    {
      mElement.setAttribute(name, value.toString());
    }
    else
    {
      // setAttributeNS takes the name as a qualified name, prefix included, while removeAttribute
      // strips the prefix.
      mElement.setAttributeNS(namespace, name, value.toString());
    }
  }

  public void removeAttribute(MDSContext context, String namespace, String name)
  {
    if (namespace == null)
    {
      mElement.removeAttribute(name);
    }
    else
    {
      mElement.removeAttributeNS(namespace, _localPart(name));
    }
  }

  public boolean equals(Object obj)
  {
    return (obj instanceof DOMModelNode) && ((DOMModelNode) obj).mElement == mElement;
  }

  public int hashCode()
  {
    // Identity hash, matching the identity test in equals.
    return System.identityHashCode(mElement);
  }

  private static String _localPart(String name)
  {
    // Splits at the first colon: "a:b" gives "b", and a name with no colon is kept whole.
    int colon = name.indexOf(':');
    return (colon == -1) ? name : name.substring(colon + 1);
  }

  /**
   * An attribute of the element, as the model sees it.
   */
  public static final class DOMModelAttribute
    implements ImmutableModelAttribute
  {
    public DOMModelAttribute(Attr attr)
    {
      mAttr = attr;
    }

    public String getNamespace()
    {
      return mAttr.getNamespaceURI();
    }

    public String getLocalName()
    {
      String name = mAttr.getLocalName();
      return (name == null) ? mAttr.getName() : name;
    }

    public String getQName()
    {
      return mAttr.getName();
    }

    public Object getValue()
    {
      return mAttr.getValue();
    }

    private final Attr mAttr;
  }

  private final Element mElement;
}
