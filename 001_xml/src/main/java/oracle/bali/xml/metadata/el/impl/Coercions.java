/*
 * Holds the conversions shared by the expression evaluator: coerce is used on function arguments
 * and on final results, and the arithmetic, negate, compare, equal and isEmpty methods carry out
 * the operators. All of them are static and keep no state, and a value that can't be converted
 * ends in an ELException.
 */
package oracle.bali.xml.metadata.el.impl;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

import oracle.bali.xml.metadata.el.ELException;

/**
 * The coercion and operator rules of the expression language: null and "" coerce to the empty
 * value of the type, numbers widen to Long or Double, and comparisons pick the type of the
 * operands.
 */
class Coercions
{
  /**
   * A value already of the type is returned as it is. Otherwise null and "" become "", false, the
   * character 0, zero of the number type, or null for any other class; for example coerce(null,
   * int.class) gives Integer 0 and coerce("", List.class) gives null. A non-empty value of an
   * unhandled type throws.
   */
  static Object coerce(Object value, Class type)
  {
    if (type == null || type == Object.class || (value != null && type.isInstance(value)))
      return value;
    if (type == String.class)
      return toStr(value);
    if (type == Boolean.class || type == boolean.class)
      return toBoolean(value);
    if (type == Character.class || type == char.class)
    {
      if (value == null || "".equals(value))
        return Character.valueOf((char)0);
      if (value instanceof String)
        return Character.valueOf(((String)value).charAt(0));
      // A number becomes a char through its short value, so 65 gives 'A'.
      if (value instanceof Number)
        return Character.valueOf((char)((Number)value).shortValue());
    }
    else if (Number.class.isAssignableFrom(type) || type.isPrimitive())
      return toNumber(value, type);
    else if (value == null || "".equals(value))
      return null;
    throw new ELException("Cannot coerce " + _describe(value) + " to " + type.getName());
  }

  static String toStr(Object value)
  {
    return value == null ? "" : value.toString();
  }

  static Boolean toBoolean(Object value)
  {
    if (value == null || "".equals(value))
      return Boolean.FALSE;
    if (value instanceof Boolean)
      return (Boolean)value;
    // Boolean.valueOf is true only for "true" in any case, so "yes" or "1" gives false; a number
    // throws.
    if (value instanceof String)
      return Boolean.valueOf((String)value);
    throw new ELException("Cannot coerce " + _describe(value) + " to java.lang.Boolean");
  }

  /**
   * Strings are parsed for the target type: "1.5" for Double goes through BigDecimal, "1e3" for
   * Number gives Double 1000.0 and "42" gives Long 42. A Character counts as its code, so 'A' is
   * 65. Narrowing to int, short or byte follows Java's own narrowing of long.
   */
  static Number toNumber(Object value, Class type)
  {
    if (value == null || "".equals(value))
      value = Long.valueOf(0);
    else if (value instanceof Character)
      value = Long.valueOf(((Character)value).charValue());
    else if (value instanceof String)
    {
      String s = ((String)value).trim();
      try
      {
        if (type == Number.class)
          value = _looksFloating(s) ? (Object)Double.valueOf(s) : (Object)Long.valueOf(s);
        else if (type == Double.class || type == double.class || type == Float.class ||
                 type == float.class || type == BigDecimal.class)
          value = new BigDecimal(s);
        else
          value = Long.valueOf(s);
      }
      catch (NumberFormatException e)
      {
        throw new ELException("Cannot coerce " + _describe(value) + " to " + type.getName());
      }
    }
    if (!(value instanceof Number))
      throw new ELException("Cannot coerce " + _describe(value) + " to " + type.getName());
    Number n = (Number)value;
    if (type == Long.class || type == long.class)
      return Long.valueOf(n.longValue());
    if (type == Integer.class || type == int.class)
      return Integer.valueOf(n.intValue());
    if (type == Short.class || type == short.class)
      return Short.valueOf(n.shortValue());
    if (type == Byte.class || type == byte.class)
      return Byte.valueOf(n.byteValue());
    if (type == Double.class || type == double.class)
      return Double.valueOf(n.doubleValue());
    if (type == Float.class || type == float.class)
      return Float.valueOf(n.floatValue());
    if (type == BigDecimal.class)
      return n instanceof BigDecimal ? n : new BigDecimal(n.toString());
    if (type == Number.class)
      return n;
    throw new ELException("Cannot coerce " + _describe(value) + " to " + type.getName());
  }

  /**
   * + - * / % : "/" always, and the others when an operand is a floating-point number or a string
   * that looks like one, work on Doubles; the rest on Longs. Two nulls give 0.
   */
  static Object arithmetic(int op, Object a, Object b)
  {
    // null + null and similar give Long 0; a single null operand counts as 0, so null + 3 is 3.
    if (a == null && b == null)
      return Long.valueOf(0);
    // For example 7 / 2 gives 3.5 and "1.5" + 1 gives 2.5, while "7" + "2" gives Long 9.
    if (op == ExpressionParserImpl.DIV || _isFloatingOperand(a) || _isFloatingOperand(b))
    {
      double x = toNumber(a, Double.class).doubleValue();
      double y = toNumber(b, Double.class).doubleValue();
      switch (op)
      {
        case ExpressionParserImpl.ADD: return Double.valueOf(x + y);
        case ExpressionParserImpl.SUB: return Double.valueOf(x - y);
        case ExpressionParserImpl.MUL: return Double.valueOf(x * y);
        case ExpressionParserImpl.DIV: return Double.valueOf(x / y);
        default: return Double.valueOf(x % y);
      }
    }
    long x = toNumber(a, Long.class).longValue();
    long y = toNumber(b, Long.class).longValue();
    switch (op)
    {
      case ExpressionParserImpl.ADD: return Long.valueOf(x + y);
      case ExpressionParserImpl.SUB: return Long.valueOf(x - y);
      case ExpressionParserImpl.MUL: return Long.valueOf(x * y);
      // Only MOD reaches this default, since DIV always takes the Double branch above; Double
      // modulo by zero is NaN with no exception, unlike this branch.
      default:
        if (y == 0)
          throw new ELException("Division by zero");
        return Long.valueOf(x % y);
    }
  }

  static Object negate(Object value)
  {
    if (_isFloatingOperand(value))
      return Double.valueOf(-toNumber(value, Double.class).doubleValue());
    return Long.valueOf(-toNumber(value, Long.class).longValue());
  }

  /**
   * Compares numerically when either operand is a number, as strings when either is a string,
   * else through Comparable.
   */
  static int compare(Object a, Object b)
  {
    // For example compare("10", 9) has a numeric operand, so "10" is parsed as Long 10 and the
    // result is positive, whereas compare("10", "9") compares strings and is negative.
    if (_isFloating(a) || _isFloating(b))
      return Double.compare(toNumber(a, Double.class).doubleValue(),
                            toNumber(b, Double.class).doubleValue());
    if (_isNumeric(a) || _isNumeric(b))
      return Long.compare(toNumber(a, Long.class).longValue(), toNumber(b, Long.class).longValue());
    if (a instanceof String || b instanceof String)
      return toStr(a).compareTo(toStr(b));
    if (a instanceof Comparable)
      return ((Comparable)a).compareTo(b);
    if (b instanceof Comparable)
      return -((Comparable)b).compareTo(a);
    throw new ELException("Cannot compare " + _describe(a) + " with " + _describe(b));
  }

  static boolean equal(Object a, Object b)
  {
    if (a == b)
      return true;
    if (a == null || b == null)
      return false;
    // Numbers are compared by value across types, so Long 1 equals Double 1.0.
    if (_isFloating(a) || _isFloating(b) || _isNumeric(a) || _isNumeric(b))
      return compare(a, b) == 0;
    if (a instanceof Boolean || b instanceof Boolean)
      return toBoolean(a).equals(toBoolean(b));
    if (a instanceof String || b instanceof String)
      return toStr(a).equals(toStr(b));
    return a.equals(b);
  }

  /**
   * True for null, "", and an empty Collection, Map or array; any other object, even 0 or false,
   * is not empty.
   */
  static boolean isEmpty(Object value)
  {
    if (value == null || "".equals(value))
      return true;
    if (value instanceof Collection)
      return ((Collection)value).isEmpty();
    if (value instanceof Map)
      return ((Map)value).isEmpty();
    if (value.getClass().isArray())
      return java.lang.reflect.Array.getLength(value) == 0;
    return false;
  }

  private static boolean _isFloating(Object value)
  {
    return value instanceof Double || value instanceof Float || value instanceof BigDecimal;
  }

  private static boolean _isNumeric(Object value)
  {
    return value instanceof Number || value instanceof Character;
  }

  private static boolean _isFloatingOperand(Object value)
  {
    return _isFloating(value) || (value instanceof String && _looksFloating((String)value));
  }

  private static boolean _looksFloating(String s)
  {
    // Only the characters '.', 'e' and 'E' are looked at, so the string is not checked to be a
    // number at all.
    return s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0;
  }

  private static String _describe(Object value)
  {
    if (value == null)
      return "null";
    return value instanceof String ? "\"" + value + "\"" : value.getClass().getName();
  }

  private Coercions()
  {
  }
}
