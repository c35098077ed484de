package oracle.mds.internal.el;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.VariableResolver;

import oracle.jsp.el.OracleExpression;
import oracle.mds.el.Expression;

import org.apache.commons.el.ArraySuffix;
import org.apache.commons.el.Coercions;
import org.apache.commons.el.ComplexValue;
import org.apache.commons.el.ExpressionEvaluatorImpl;
import org.apache.commons.el.Logger;
import org.apache.commons.el.PropertySuffix;
import org.apache.commons.el.ValueSuffix;

/**
 * Parses JSP 2.0 EL text (literal text and ${...} expressions) with the commons-el evaluator.
 */
public final class ELUtils {

  private ELUtils() {
  }

  /**
   * @param expectedType the class the value is coerced to
   * @throws ELException if the text is not valid EL
   */
  public static Expression parseExpression(String expr, Class expectedType)
          throws ELException {
    return parseExpression(expr, expectedType, null);
  }

  /**
   * @param builtinQName the XML Schema built-in type a value is converted to when EL cannot coerce
   *        it to the expected type
   */
  public static Expression parseExpression(String expr, Class expectedType, String builtinQName)
          throws ELException {
    javax.servlet.jsp.el.Expression parsed = sEvaluator.parseExpression(expr, expectedType, null);

    return new Expression(expr, new SettableExpression(expr, parsed), expectedType, builtinQName);
  }

  /**
   * An expression whose value can be set when it is a single ${...} of the form a.b, a[b] or
   * longer: the last property is set on what the rest evaluates to, a Map, a List or a bean.
   */
  private static final class SettableExpression
          extends OracleExpression {
    SettableExpression(String text, javax.servlet.jsp.el.Expression parsed) {
      mText = text;
      mParsed = parsed;
    }

    public Object evaluate(VariableResolver resolver)
            throws ELException {
      return mParsed.evaluate(resolver);
    }

    public void setValue(VariableResolver resolver, Object value)
            throws ELException {
      Object parsed = sEvaluator.parseExpressionString(mText);

      if (!(parsed instanceof ComplexValue)) {
        throw new ELException("The expression " + mText + " cannot be set");
      }

      ComplexValue complex = (ComplexValue)parsed;
      List suffixes = complex.getSuffixes();
      Object target = complex.getPrefix().evaluate(resolver, null, sLogger);

      for (int i = 0; i < suffixes.size() - 1; i++) {
        target = ((ValueSuffix)suffixes.get(i)).evaluate(target, resolver, null, sLogger);
      }

      ArraySuffix last = (ArraySuffix)suffixes.get(suffixes.size() - 1);
      Object key = (last instanceof PropertySuffix) ? ((PropertySuffix)last).getName()
                                                    : last.getIndex().evaluate(resolver, null, sLogger);

      if (target instanceof Map) {
        ((Map)target).put(key, value);
      }
      else if (target instanceof List) {
        ((List)target).set(Coercions.coerceToInteger(key, sLogger).intValue(), value);
      }
      else if (target != null) {
        setProperty(target, String.valueOf(key), value);
      }
      else {
        throw new ELException("The expression " + mText + " names no object to set");
      }
    }

    private void setProperty(Object bean, String name, Object value)
            throws ELException {
      try {
        PropertyDescriptor[] props = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();

        for (int i = 0; i < props.length; i++) {
          Method setter = props[i].getWriteMethod();

          if (props[i].getName().equals(name) && setter != null) {
            setter.invoke(bean, new Object[] { Coercions.coerce(value, props[i].getPropertyType(), sLogger) });
            return;
          }
        }
      }
      catch (IntrospectionException e) {
        throw new ELException(e);
      }
      catch (IllegalAccessException e) {
        throw new ELException(e);
      }
      catch (InvocationTargetException e) {
        throw new ELException(e.getTargetException());
      }

      throw new ELException("The property " + name + " of " + mText + " cannot be set");
    }

    private final String mText;
    private final javax.servlet.jsp.el.Expression mParsed;
  }

  private static final ExpressionEvaluatorImpl sEvaluator = new ExpressionEvaluatorImpl();
  private static final Logger sLogger = new Logger(System.err);
}
