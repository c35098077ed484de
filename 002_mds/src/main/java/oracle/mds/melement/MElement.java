/*
 * Declares the element node of the MElement tree and its grammar definition. Subclasses provide
 * storage of children and text, attribute reads and writes, and per-element client data. The class
 * itself adds only convenience overloads of getAttributeValue, which pass null for whatever they
 * omit.
 */
package oracle.mds.melement;

import java.util.Iterator;

import javax.servlet.jsp.el.VariableResolver;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.metadata.XmlKey;
import oracle.mds.el.Expression;

/**
 * An element of a metadata object's MElement tree, with its grammar definition. Attribute values
 * are converted to the types the grammar gives them.
 */
public abstract class MElement implements MNode {

  public abstract void addNode(MNode node);

  public abstract void addText(String text, boolean isCData);

  public abstract MNodeList getChildren();

  /**
   * The value of a simple-typed element, else null.
   */
  public abstract Object getElementValue();

  public abstract String getName();

  public abstract String getNamespace();

  public abstract String getLocalName();

  public abstract String getNamespaceURI();

  public abstract String getPrefix();

  public abstract String getQName();

  public abstract String getLocalRef();

  public abstract Object getAttribute(String namespace, String localName);

  public abstract void setAttribute(String namespace, String localName, Object value);

  public abstract void removeAttribute(String namespace, String localName);

  public abstract Expression getAttributeExpression(String namespace, String localName);

  /**
   * The attributes, as MAttribute, with the grammar's defaults.
   */
  public abstract Iterator getAttributeList();

  /**
   * The flag chooses whether attributes the element lacks but the grammar defaults are included.
   */
  public abstract Iterator getAttributeList(boolean getDefaultedAttributes);

  /**
   * The resolver supplies the variables of any EL expression in the value.
   */
  public abstract Object getAttributeValue(String namespace, String localName,
                                           VariableResolver resolver);

  public abstract XmlKey getAttributeXmlKey(String namespace, String localName);

  public abstract XmlKey getXmlKey();

  public abstract ElementDef getElementDef();

  public abstract Object getClientObject();

  public abstract void setClientObject(Object clientObject);

  /**
   * Passes null for both namespace and resolver.
   */
  public Object getAttributeValue(String localName) {
    return getAttributeValue(null, localName, null);
  }

  /**
   * Passes a null resolver, so no variables are supplied.
   */
  public Object getAttributeValue(String namespace, String localName) {
    return getAttributeValue(namespace, localName, null);
  }
}
