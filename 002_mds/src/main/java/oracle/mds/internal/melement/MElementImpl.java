/*
 * Implements an element node of the metadata tree. All of its node state lives in a single
 * ElementData held in mElementData, and this class adds behaviour driven by the grammar. When the
 * ElementDef has a simple type, text given through addText or setElementValue is validated and
 * stored as one converted value; otherwise addText keeps text as child text nodes. Attribute reads
 * fall back to defaults declared in the ElementDef, using a new attribute object built by
 * getDefaultMAttribute. The factory creates instances through the package-private constructor, and
 * clone gives each copy its own ElementData.
 */
package oracle.mds.internal.melement;

import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.el.VariableResolver;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.mds.core.MDSReference;
import oracle.mds.el.Expression;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.util.DatatypeConversion;
import oracle.mds.internal.util.TypeUtil;
import oracle.mds.melement.MAttribute;
import oracle.mds.melement.MElement;
import oracle.mds.melement.MNode;
import oracle.mds.melement.MNodeList;
import oracle.mds.melement.MText;

public class MElementImpl
        extends MElement
        implements Cloneable {

  /**
   * Children are appended directly to the element data, with no grammar check.
   */
  public void addNode(MNode node) {
    getElementData().addChild(node);
  }

  /**
   * The isCData flag only affects the child-node branch; a simple-typed element stores no text
   * node.
   */
  public void addText(String text, boolean isCData) {
    ElementData elementData = getElementData();

    ElementDef elemDef = elementData.getElementDef();
    Type type = null;

    if (elemDef != null) {
      type = elemDef.getType();
    }

    // With no ElementDef, type stays null and is passed to TypeUtil.isSimpleType as it is.
    if (TypeUtil.isSimpleType(type)) {
      Object currValue = elementData.getValue();

      if (currValue != null) {
        // Text is appended to the string form of the current value, so chunks "12" then "34" are
        // validated together as "1234".
        text = currValue.toString() + text;
      }

      // type is Simple Type
      SimpleType simpleType = (SimpleType)type;

      try {
        simpleType.validateValue(text);
      }
      catch (GrammarException ge) {
        // A validation failure is rethrown as an unchecked MDSRuntimeException that wraps the
        // GrammarException's source exception.
        throw new MDSRuntimeException(ge.getSourceException());
      }

      // The value is converted only after validation succeeds, and it replaces the previous value.
      Object simpleTypeObj = DatatypeConversion.getSimpleTypeValue(simpleType, text);

      elementData.setValue(simpleTypeObj);
    }
    else {
      // not a simple type: keep the text as a child node
      MTextImpl textNode = new MTextImpl(text, isCData);

      getElementData().addChild(textNode);
    }
  }

  public Object getAttribute(String namespace, String localName) {
    return getAttributeValue(namespace, localName);
  }

  public String getName() {
    return getLocalName();
  }

  public String getNamespace() {
    return getNamespaceURI();
  }

  /**
   * 1 is the DOM element node code; other code here treats 3 and 4 as text and CDATA.
   */
  public short getNodeType() {
    return 1;
  }

  /**
   * If the element corresponds to a grammar element def of simple type,
   * return its object value.
   * Returns null otherwise.
   */
  public Object getElementValue() {
     return mElementData.getValue();
  }

  public XmlKey getXmlKey() {
    return mElementData.getXmlKey();
  }

  public void setAttribute(String namespace, String localName, Object value) {
    getElementData().setAttributeValue(namespace, localName, value);
  }

  public void removeAttribute(String namespace, String localName) {
    // Removal stores null. Because reads fall back to grammar defaults when the value is null, an
    // attribute with a declared default still reads back as that default.
    getElementData().setAttributeValue(namespace, localName, null);
  }

  public Expression getAttributeExpression(String namespace, String localName) {
    return (Expression)getAttrValueOrExpression(namespace, localName, null, true);
  }

  /**
   * For each declared attribute that has a default value and no stored value, a default MAttribute
   * is appended. For example, if a declares default "x", b has no default, and only b is set, the
   * list holds b and then a.
   */
  public Iterator getAttributeList() {
    List returnList = getElementData().getAttributeList();
    ElementDef elementDef = getElementDef();

    if (elementDef != null) {
      // add in any default attribute values.
      Iterator iter = elementDef.getAttributeDefs().iterator();

      while (iter.hasNext()) {
        AttributeDef attrDef = (AttributeDef)iter.next();
        String value = attrDef.getDefaultValue();

        if (value != null) {
          String attrNamespace = attrDef.getTargetNamespace();
          String attrName = attrDef.getName();

          // Presence is tested through a value lookup with a null resolver.
          if (mElementData.getAttributeValue(attrNamespace, attrName, null) == null) {
            // not already present in returnList
            MAttribute mAttr = getDefaultMAttribute(attrNamespace, attrName);

            returnList.add(mAttr);
          }
        }
      }
    }

    return returnList.iterator();
  }

  public Iterator getAttributeList(boolean getDefaultedAttributes) {
    if (getDefaultedAttributes) {
      return getAttributeList();
    }
    else {
      // Only the attributes that were stored explicitly; grammar defaults are skipped.
      return getElementData().getAttributeList().iterator();
    }
  }

  public Object getAttributeValue(String namespace, String localName, VariableResolver resolver) {
    return getAttrValueOrExpression(namespace, localName, resolver, false);
  }

  public XmlKey getAttributeXmlKey(String namespace, String localName) {
    QualifiedName qname = QualifiedName.getQualifiedName(namespace, localName);

    // The key joins this element's own element path with the attribute's qualified name; it does
    // not check that the attribute exists.
    return ImmutableXmlKey.createAttributeKey(mElementData.getXmlKey().getElementQNamePath(), qname);
  }

  public MNodeList getChildren() {
    return mElementData.getChildren();
  }

  /**
   * Synchronized together with setClientObject. When no object is set, the createImplementation
   * result is returned without being stored.
   */
  public final synchronized Object getClientObject() {
    if (mClientObject != null) {
      return mClientObject;
    }

    return createImplementation();
  }

  public ElementDef getElementDef() {
    return mElementData.getElementDef();
  }

  public String getLocalName() {
    return mElementData.getLocalName();
  }

  public String getLocalRef() {
    // The local reference is the value of the attribute named id, cast to String.
    return (String)getAttributeValue("id");
  }

  public String getNamespaceURI() {
    return mElementData.getNamespaceURI();
  }

  public String getPrefix() {
    return mElementData.getPrefix();
  }

  public String getQName() {
    return mElementData.getQName();
  }

  public final synchronized void setClientObject(Object clientObject) {
    mClientObject = clientObject;
  }

  /**
   * Used by MElementModelFactory.createNode, and wraps a new ElementData built from the grammar
   * definition and key.
   */
  MElementImpl(MDSReference docName, String namespace, String localName,
               ElementDef elementDef, XmlKey xmlKey) {
    this(new ElementData(docName, namespace, localName, elementDef, xmlKey));
  }

  MElement clone(MDocument cloningDocument) {
    MElementImpl cloneImpl = null;

    try {
      // first clone the object, then clone the element data
      cloneImpl = (MElementImpl)super.clone();
    }
    catch (CloneNotSupportedException ce) {
      // cloneImpl == null so we'll get an NPE in the next line.
    }

    // The copy gets the ElementData cloned for cloningDocument, so the two elements do not share
    // node state.
    cloneImpl.mElementData = (ElementData)mElementData.clone(cloningDocument);

    return cloneImpl;
  }

  /**
   * Get an attribute's value or expression, falling back to the
   * default value declared in the grammar when the attribute is not set.
   */
  Object getAttrValueOrExpression(String namespace, String localName,
                             VariableResolver resolver,
                             boolean getAsExpression) {

    Object value = null;

    if (getAsExpression) {
      value = mElementData.getAttributeExpression(namespace, localName);
    }
    else {
      value = mElementData.getAttributeValue(namespace, localName, resolver);
    }

    // A stored null counts the same as an absent attribute, and both fall back to the grammar
    // default. With no default, the result is null.
    if (value == null) {
      MAttribute mAttr = getDefaultMAttribute(namespace, localName);

      if (mAttr != null) {
        if (getAsExpression) {
          value = mAttr.getValueExpression();
        }
        else {
          value = mAttr.getValue(resolver);
        }
      }
    }

    return value;
  }


  /**
   * Private constructor that does the real work here.
   */
  private MElementImpl(ElementData eleData) {
    mElementData = eleData;
  }

  Object createImplementation() {
    String ns = getNamespace();
    String name = getLocalName();

    if (name.equals("attributeSet") &&
        ns.equals("http://xmlns.oracle.com/mds")) {
      return null;
    }
    else {
      return null;
    }
  }

  ElementData getElementData() {
    return mElementData;
  }

  /**
   * Get an inherited attribute value or expression; this implementation has none.
   */
  Object getInheritedAttrValueOrExpression(MDSContext context, String localName, boolean getAsExpression) {
    return null;
  }

  boolean isInherited() {
    // Override in subclasses.
    return false;
  }

  /**
   * Acts only when the ElementDef has a simple type; otherwise nodeList is ignored. A null or
   * empty list clears the value.
   */
  void setElementValue(MNodeList nodeList) {
    ElementDef elemDef = getElementDef();
    Type type = null;

    if (elemDef != null) {
      type = elemDef.getType();
    }

    if (TypeUtil.isSimpleType(type)) {
      // type is Simple Type
      SimpleType simpleType = (SimpleType)type;

      // Stays empty when the single node is neither text nor CDATA, so "" is what gets validated.
      String text = "";

      if (nodeList == null || nodeList.length() == 0) {
        getElementData().setValue(null);
        return;
      }
      else if (nodeList.length() == 1) {
        MNode item = nodeList.item(0);
        if ((item.getNodeType() == 3) ||
            (item.getNodeType() == 4)) {
          text = ((MText)item).getData();
        }
      }
      else {
        // else if nodeList.length() > 1, concatenate just the text data.

        StringBuffer textBuffer = new StringBuffer(nodeList.length() * 20);

        for (int i = 0; i < nodeList.length(); i++) {
          MNode item = nodeList.item(i);

          if ((item.getNodeType() == 3) ||
              (item.getNodeType() == 4)) {
            textBuffer.append(((MText)item).getData());
          }
        }

        text = textBuffer.toString();
      }

      try {
        simpleType.validateValue(text);
      }
      catch (GrammarException ge) {
        throw new MDSRuntimeException(ge.getSourceException());
      }

      Object simpleTypeObj = DatatypeConversion.getSimpleTypeValue(simpleType, text);

      getElementData().setValue(simpleTypeObj);
    }
  }

  /**
   * Returns an attribute holding the grammar's default value, or null if there is none.
   */
  private MAttribute getDefaultMAttribute(String namespace, String localName) {
    MAttributeImpl mAttr = null;
    ElementDef elemDef = getElementDef();

    if (elemDef == null) {
      return null;
    }

    AttributeDef attrDef = elemDef.getAttributeDefByName(namespace, localName);

    if (attrDef != null) {
      String value = attrDef.getDefaultValue();

      if (value != null) {
        mAttr = new MAttributeImpl(localName, namespace, null, value, getNamespaceURI(), getLocalName(), elemDef, mElementData.getBaseDocument());
      }
    }

    return mAttr;
  }

  /**
   * Holds all of the node's state; only clone replaces it after construction.
   */
  private ElementData mElementData;

  /**
   * Read and written only through the synchronized client-object accessors.
   */
  private Object mClientObject;
}
