// Stand-in for the vendor JAXB runtime's node base class, which the generated config bindings
// extend. A JaxbNode wraps one XMLElement; getSchemaObject() gives its child slots: a String entry
// is a single-element slot, an Object[] entry a list slot. Subclasses fill the slots from the
// element's children in populateNodeArray.
package oracle.xml.jaxb;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;

public class JaxbNode
{
  private XMLElement _element;
  private Object[] _slots;
  private String _value;

  public JaxbNode(String localName, String namespaceURI, XMLDocument owner)
  {
    _element = (XMLElement)owner.createElementNS(namespaceURI, localName);
    _slots = new Object[getSchemaObject().length];
  }

  public JaxbNode(XMLElement element)
  {
    _bind(element);
  }

  protected Object[] getSchemaObject()
  {
    return new Object[0];
  }

  public void populateNodeArray(XMLNode node)
  {
  }

  public Object createJaxbNode(XMLNode node)
  {
    return null;
  }

  public XMLDocument getOwnerDocument()
  {
    return _element.getDocument();
  }

  protected void setNodeArrayValue(int slot, XMLNode child)
  {
    _slots[slot] = child;
  }

  protected void setNodeVectorValue(String name, String namespaceURI, JaxbNode owner, int slot,
                                    XMLNode child)
  {
    if (!(_slots[slot] instanceof List))
      _slots[slot] = new ArrayList();
    ((List)_slots[slot]).add(child);
  }

  /**
   * The binding of the element in a single slot, or null when the slot is empty. The template is
   * bound to that element the first time; later calls return the same binding.
   */
  protected Object getElement(String name, String namespaceURI, JaxbNode template, int slot)
  {
    Object value = _slots[slot];
    if (value instanceof XMLElement)
    {
      template._bind((XMLElement)value);
      _slots[slot] = template;
      return template;
    }
    return value;
  }

  /** The bindings of the nodes in a list slot, made by owner.createJaxbNode; never null. */
  protected List getList(String name, String namespaceURI, JaxbNode owner, int slot)
  {
    List result = new ArrayList();
    if (_slots[slot] instanceof List)
    {
      List nodes = (List)_slots[slot];
      for (int i = 0; i < nodes.size(); i++)
      {
        Object bound = owner.createJaxbNode((XMLNode)nodes.get(i));
        if (bound != null)
          result.add(bound);
      }
    }
    return result;
  }

  /**
   * Puts value's element in the slot, named name in namespaceURI, replacing the element that was
   * there.
   */
  protected void setElement(String name, String namespaceURI, JaxbNode value, int slot)
  {
    Node old = _slotElement(slot);
    Node added = null;
    if (value != null)
    {
      added = value._element;
      if (added.getOwnerDocument() != _element.getOwnerDocument())
        added = _element.getOwnerDocument().importNode(added, true);
      else if (added.getParentNode() != null)
        added.getParentNode().removeChild(added);
      String ns = "".equals(namespaceURI) ? null : namespaceURI;
      if (!name.equals(added.getLocalName()) ||
          (ns == null ? added.getNamespaceURI() != null : !ns.equals(added.getNamespaceURI())))
        added = _element.getOwnerDocument().renameNode(added, ns, name);
    }
    if (old != null && old.getParentNode() == _element)
    {
      if (added != null)
        _element.replaceChild(added, old);
      else
        _element.removeChild(old);
    }
    else if (added != null)
      _element.appendChild(added);
    if (value != null && added != value._element)
      value._bind((XMLElement)added);
    _slots[slot] = value;
  }

  /** The attribute's value ("" namespace = unqualified), or null when it is absent. */
  protected String getJaxbAttr(String name, String namespaceURI)
  {
    String ns = "".equals(namespaceURI) ? null : namespaceURI;
    if (!_element.hasAttributeNS(ns, name))
      return null;
    return _element.getAttributeNS(ns, name);
  }

  protected void setJaxbAttr(String name, String namespaceURI, String value)
  {
    String ns = "".equals(namespaceURI) ? null : namespaceURI;
    if (value == null)
      _element.removeAttributeNS(ns, name);
    else
      _element.setAttributeNS(ns, name, value);
  }

  protected String getJaxbStringValue()
  {
    return _value != null ? _value : _element.getTextContent();
  }

  protected void setJaxbStringValue(String value)
  {
    _value = value;
    _element.setTextContent(value);
  }

  public void setJaxbValue(String value)
  {
    _value = value;
  }

  protected Object createSimpleType(String className, String text)
  {
    if ("java.lang.Object".equals(className) || "java.lang.String".equals(className))
      return text;
    try
    {
      return Class.forName(className).getConstructor(String.class).newInstance(text);
    }
    catch (Exception e)
    {
      return text;
    }
  }

  XMLElement getNode()
  {
    return _element;
  }

  private void _bind(XMLElement element)
  {
    _element = element;
    _value = null;
    _slots = new Object[getSchemaObject().length];
    populateNodeArray(element);
  }

  private Node _slotElement(int slot)
  {
    Object value = _slots[slot];
    if (value instanceof JaxbNode)
      return ((JaxbNode)value)._element;
    return (Node)value;
  }
}
