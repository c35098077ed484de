// Stand-in for the vendor JSP container's EL expression: a JSP 2.0 EL expression whose value can
// also be set.
package oracle.jsp.el;

import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.Expression;
import javax.servlet.jsp.el.VariableResolver;

public abstract class OracleExpression extends Expression
{
  public abstract void setValue(VariableResolver resolver, Object value)
    throws ELException;
}
