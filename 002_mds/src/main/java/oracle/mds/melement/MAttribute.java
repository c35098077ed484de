package oracle.mds.melement;

import javax.servlet.jsp.el.VariableResolver;

import oracle.mds.el.Expression;

/**
 * An attribute of an element. Its value may hold EL expressions.
 */
public interface MAttribute {
  public String getLocalName();

  public String getNamespaceURI();

  public String getQName();

  /**
   * The value as an expression, literal text included.
   */
  public Expression getValueExpression();

  /**
   * The value evaluated with the resolver and converted to the attribute's type.
   */
  public Object getValue(VariableResolver resolver);
}
