package oracle.mds.internal.melement;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.VariableResolver;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.SimpleType;
import oracle.mds.core.MDSReference;
import oracle.mds.el.Expression;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.el.ELUtils;
import oracle.mds.internal.util.DatatypeConversion;
import oracle.mds.melement.MAttribute;

/**
 * An attribute of an MElement. A value holding "${" is an EL expression, evaluated on each read
 * that has a resolver; other text is converted to the type the element's grammar gives the
 * attribute.
 */
public class MAttributeImpl
        implements MAttribute {

  /**
   * @param qname the attribute's name as written, with its prefix if it has one
   * @param elementDef the grammar definition of the element, or null
   * @param baseDocument the document the element belongs to
   */
  public MAttributeImpl(String qname, String namespace, String prefix, Object value,
                        String elemNamespace, String elemLocalName, ElementDef elementDef,
                        MDSReference baseDocument) {
    int colon = qname.indexOf(':');

    mLocalName = (colon == -1) ? qname : qname.substring(colon + 1);
    mQName = (prefix == null || colon != -1) ? qname : prefix + ":" + qname;
    mNamespace = namespace;
    mValue = value;
    mElementDef = elementDef;
  }

  public String getLocalName() {
    return mLocalName;
  }

  public String getNamespaceURI() {
    return mNamespace;
  }

  public String getQName() {
    return mQName;
  }

  public Expression getValueExpression() {
    SimpleType type = getType();

    try {
      return ELUtils.parseExpression(String.valueOf(mValue), getExpectedClass(type), getBuiltinName(type));
    }
    catch (ELException e) {
      throw new MDSRuntimeException(e);
    }
  }

  public Object getValue(VariableResolver resolver) {
    if (!(mValue instanceof String)) {
      return mValue;
    }

    String text = (String)mValue;

    // Without a resolver an expression cannot be evaluated, so its text is the value.
    if (text.indexOf("${") != -1) {
      return (resolver == null) ? text : getValueExpression().getValue(resolver);
    }

    return DatatypeConversion.getSimpleTypeValue(getType(), text);
  }

  private SimpleType getType() {
    if (mElementDef == null) {
      return null;
    }

    AttributeDef attrDef = mElementDef.getAttributeDefByName(mNamespace, mLocalName);

    return (attrDef == null) ? null : attrDef.getType();
  }

  /**
   * The class EL coerces the value to: what DatatypeConversion gives for the built-in type. A
   * list, and types EL cannot coerce to, are converted from the text by the expression.
   */
  private static Class getExpectedClass(SimpleType type) {
    if (type == null) {
      return Object.class;
    }

    if (type.getVariety() == 1 && type.getListItemType() != null) {
      return ArrayList.class;
    }

    String name = getBuiltinName(type);

    if (name == null) {
      return Object.class;
    }
    else if (name.equals("boolean")) {
      return Boolean.class;
    }
    else if (name.equals("int") || name.equals("short") || name.equals("byte") ||
             name.equals("unsignedShort") || name.equals("unsignedByte")) {
      return Integer.class;
    }
    else if (name.equals("long") || name.equals("unsignedInt")) {
      return Long.class;
    }
    else if (name.equals("integer") || name.endsWith("Integer") || name.equals("unsignedLong")) {
      return BigInteger.class;
    }
    else if (name.equals("decimal")) {
      return BigDecimal.class;
    }
    else if (name.equals("float")) {
      return Float.class;
    }
    else if (name.equals("double")) {
      return Double.class;
    }

    return Object.class;
  }

  /**
   * The name of the built-in type, of the items for a list.
   */
  private static String getBuiltinName(SimpleType type) {
    if (type == null) {
      return null;
    }

    if (type.getVariety() == 1 && type.getListItemType() != null) {
      type = type.getListItemType();
    }

    SimpleType builtin = type.getBuiltInBaseType();

    return (builtin == null) ? null : builtin.getName();
  }

  private final String mLocalName;
  private final String mQName;
  private final String mNamespace;
  private final Object mValue;
  private final ElementDef mElementDef;
}
