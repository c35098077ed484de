package oracle.mds.internal.melement;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.el.VariableResolver;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.metadata.XmlKey;
import oracle.mds.core.MDSReference;
import oracle.mds.el.Expression;
import oracle.mds.melement.MNode;
import oracle.mds.melement.MNodeList;

/**
 * The names, attributes, children and value of an MElementImpl, and the element it is a child of.
 * The child list stays null until a child is added, so a simple-typed element has only its value.
 */
class ElementData {

  /**
   * @param qname the element's name as written, with its prefix if it has one
   */
  ElementData(MDSReference baseDocument, String namespace, String qname,
              ElementDef elementDef, XmlKey xmlKey) {
    mBaseDocument = baseDocument;
    mNamespace = (namespace == null || namespace.length() == 0) ? null : namespace;
    mQName = qname;
    mElementDef = elementDef;
    mXmlKey = xmlKey;
  }

  void addChild(MNode node) {
    addChild(node, (mChildren == null) ? 0 : mChildren.size());
  }

  void addChild(MNode node, int index) {
    if (mChildren == null) {
      mChildren = new ArrayList();
    }

    mChildren.add(index, node);
    setParent(node, this);
  }

  /**
   * Returns the index the node had, or -1.
   */
  int removeChild(MNode node) {
    int index = indexOf(node);

    if (index != -1) {
      mChildren.remove(index);
      setParent(node, null);
    }

    return index;
  }

  int indexOf(MNode node) {
    if (mChildren != null) {
      for (int i = 0; i < mChildren.size(); i++) {
        if (mChildren.get(i) == node) {
          return i;
        }
      }
    }

    return -1;
  }

  MNodeList getChildren() {
    return (mChildren == null) ? null : new NodeList(mChildren);
  }

  ElementData getParentData() {
    return mParentData;
  }

  Object getValue() {
    return mValue;
  }

  void setValue(Object value) {
    mValue = value;
  }

  Object getAttributeValue(String namespace, String localName, VariableResolver resolver) {
    MAttributeImpl attr = findAttribute(namespace, localName);

    return (attr == null) ? null : attr.getValue(resolver);
  }

  Expression getAttributeExpression(String namespace, String localName) {
    MAttributeImpl attr = findAttribute(namespace, localName);

    return (attr == null) ? null : attr.getValueExpression();
  }

  /**
   * A null value removes the attribute. The name is the qualified name when the attribute is
   * prefixed.
   */
  void setAttributeValue(String namespace, String name, Object value) {
    namespace = (namespace == null || namespace.length() == 0) ? null : namespace;

    int colon = name.indexOf(':');
    MAttributeImpl old = findAttribute(namespace, (colon == -1) ? name : name.substring(colon + 1));
    int index = (old == null) ? mAttributes.size() : mAttributes.indexOf(old);

    if (old != null) {
      mAttributes.remove(index);
    }

    if (value != null) {
      mAttributes.add(index, new MAttributeImpl(name, namespace, null, value, mNamespace,
                                                getLocalName(), mElementDef, mBaseDocument));
    }
  }

  /**
   * The attributes set on the element, in a new list on each call.
   */
  List getAttributeList() {
    return new ArrayList(mAttributes);
  }

  ElementDef getElementDef() {
    return mElementDef;
  }

  XmlKey getXmlKey() {
    return mXmlKey;
  }

  String getLocalName() {
    int colon = mQName.indexOf(':');

    return (colon == -1) ? mQName : mQName.substring(colon + 1);
  }

  String getNamespaceURI() {
    return mNamespace;
  }

  String getPrefix() {
    int colon = mQName.indexOf(':');

    return (colon == -1) ? null : mQName.substring(0, colon);
  }

  String getQName() {
    return mQName;
  }

  MDSReference getBaseDocument() {
    return mBaseDocument;
  }

  /**
   * A deep copy: the child elements are cloned too, and their ids are registered in the cloning
   * document. The copy is not a child of any element.
   */
  Object clone(MDocument cloningDocument) {
    ElementData copy = new ElementData(mBaseDocument, mNamespace, mQName, mElementDef, mXmlKey);

    copy.mValue = mValue;
    copy.mAttributes.addAll(mAttributes);

    if (mChildren != null) {
      for (int i = 0; i < mChildren.size(); i++) {
        MNode child = (MNode)mChildren.get(i);

        if (child instanceof MElementImpl) {
          MElementImpl childCopy = (MElementImpl)((MElementImpl)child).clone(cloningDocument);

          cloningDocument.registerIds(childCopy);
          copy.addChild(childCopy);
        }
        else {
          MTextImpl text = (MTextImpl)child;

          copy.addChild(new MTextImpl(text.getData(), text.getNodeType() == 4));
        }
      }
    }

    return copy;
  }

  private MAttributeImpl findAttribute(String namespace, String localName) {
    namespace = (namespace == null || namespace.length() == 0) ? null : namespace;

    for (int i = 0; i < mAttributes.size(); i++) {
      MAttributeImpl attr = (MAttributeImpl)mAttributes.get(i);

      if (attr.getLocalName().equals(localName) &&
          ((namespace == null) ? attr.getNamespaceURI() == null : namespace.equals(attr.getNamespaceURI()))) {
        return attr;
      }
    }

    return null;
  }

  private static void setParent(MNode node, ElementData parent) {
    if (node instanceof MElementImpl) {
      ((MElementImpl)node).getElementData().mParentData = parent;
    }
    else if (node instanceof MTextImpl) {
      ((MTextImpl)node).setParentData(parent);
    }
  }

  /**
   * A view of a child list.
   */
  private static final class NodeList
          implements MNodeList {
    NodeList(List nodes) {
      mNodes = nodes;
    }

    public int length() {
      return mNodes.size();
    }

    public MNode item(int index) {
      return (MNode)mNodes.get(index);
    }

    private final List mNodes;
  }

  private final MDSReference mBaseDocument;
  private final String mNamespace;
  private final String mQName;
  private final ElementDef mElementDef;
  private final XmlKey mXmlKey;

  private Object mValue;
  private List mAttributes = new ArrayList();
  private List mChildren;
  private ElementData mParentData;
}
