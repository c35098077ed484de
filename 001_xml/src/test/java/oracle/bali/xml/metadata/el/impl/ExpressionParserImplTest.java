/*
 * Checks the expression parser: operator precedence, coercion of operands and results, and syntax
 * errors that name a 0-based position. _parse always uses the same function mapper and variable
 * resolver, _eval parses and then evaluates, and _fails expects an ELException with the exact
 * message. The variables are x as Long 1, t as "true", list as [1, 2] and map as {k=v}, and f:add,
 * taking two Integers, is the only function.
 */
package oracle.bali.xml.metadata.el.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import oracle.bali.xml.metadata.el.ELException;
import oracle.bali.xml.metadata.el.Expression;
import oracle.bali.xml.metadata.el.Function;
import oracle.bali.xml.metadata.el.VariableResolver;
import oracle.bali.xml.metadata.el.parser.ExpressionParser;
import oracle.bali.xml.metadata.el.parser.ExpressionParserFactory;
import oracle.bali.xml.metadata.el.parser.FunctionMapper;

import org.junit.Test;

public class ExpressionParserImplTest
{
  @Test
  public void operatorsBindByPrecedence()
  {
    assertEquals(Long.valueOf(7), _eval("#{1 + 2 * 3}", null));
    assertEquals(Long.valueOf(9), _eval("#{(1 + 2) * 3}", null));
    // Subtraction is left-associative: (10 - 2) - 3 = 5.
    assertEquals(Long.valueOf(5), _eval("#{10 - 2 - 3}", null));
    assertEquals(Long.valueOf(6), _eval("#{-2 * -3}", null));
    // Evaluated as (!true && false) || true, which is true.
    assertEquals(Boolean.TRUE, _eval("#{!true && false || true}", null));
    assertEquals(Boolean.FALSE, _eval("#{not (true or false) and true}", null));
    // Relational binds tighter than equality: 1 + 1 lt 3 is true, and true == true.
    assertEquals(Boolean.TRUE, _eval("#{1 + 1 lt 3 == true}", null));
    assertEquals("a", _eval("#{1 + 2 == 3 ? 'a' : 'b'}", null));
    // list[5] is past the end and counts as empty, while map.k is "v".
    assertEquals(Boolean.TRUE, _eval("#{empty list[5] && !empty map.k}", null));
    // x is a Long but f:add takes Integers, so arguments are coerced: 1 + 1 = 2, plus 1 gives Long
    // 3.
    assertEquals(Long.valueOf(3), _eval("#{f:add(1, x) + 1}", null));
  }

  @Test
  public void operandsAndResultsAreCoerced()
  {
    // A numeric string operand is coerced: "5" becomes 5, giving Long 6, while "1.5" gives a
    // Double.
    assertEquals(Long.valueOf(6), _eval("#{'5' + 1}", null));
    assertEquals(Double.valueOf(2.5), _eval("#{'1.5' + 1}", null));
    // Division always gives a Double: 10 / 4 = 2.5, whereas mod stays integral.
    assertEquals(Double.valueOf(2.5), _eval("#{10 / 4}", null));
    assertEquals(Long.valueOf(2), _eval("#{10 mod 4}", null));
    assertEquals(Boolean.TRUE, _eval("#{x == '1' && 1 == 1.0 && 'b' > 'a'}", null));
    // An unresolved variable is null, and the comparison is false rather than an error.
    assertEquals(Boolean.FALSE, _eval("#{nothing < 1}", null));
    assertEquals(Boolean.TRUE, _eval("#{t}", Boolean.class));
    // Coercing null gives 0, false or "" depending on the requested type.
    assertEquals(Integer.valueOf(0), _eval("#{nothing}", Integer.class));
    assertEquals(Boolean.FALSE, _eval("#{nothing}", Boolean.class));
    assertEquals("", _eval("#{nothing}", String.class));
    // Plain text coerced to Character keeps its first character.
    assertEquals(Character.valueOf('a'), _eval("abc", Character.class));
    // Literal text and each #{} result are joined as strings, the list rendered as "[1, 2]".
    assertEquals("x1y[1, 2]", _eval("x#{x}y#{list}", null));
    assertEquals(Integer.valueOf(42), _eval("42", Integer.class));
    _fails("#{'abc' + 1}", Integer.class, "Cannot coerce \"abc\" to java.lang.Long");
    _fails("#{x}", Boolean.class, "Cannot coerce java.lang.Long to java.lang.Boolean");
    _fails("#{1 % 0}", null, "Division by zero");
  }

  @Test
  public void syntaxErrorsNameTheirPosition()
  {
    // Position 5 is the closing brace: characters 0 to 4 are "#{1 +".
    _fails("#{1 +}", null, "Error in expression \"#{1 +}\" at position 5: unexpected end of expression");
    // Position 5 equals the text length, so the missing brace is reported at the end.
    _fails("a #{x", null, "Error in expression \"a #{x\" at position 5: missing '}'");
    _fails("#{(1 + 2}", null, "Error in expression \"#{(1 + 2}\" at position 8: ')' expected");
    _fails("#{x y}", null, "Error in expression \"#{x y}\" at position 4: unexpected 'y'");
    // Function errors point at position 2, where the name starts after "#{".
    _fails("#{f:nope(1)}", null, "Error in expression \"#{f:nope(1)}\" at position 2: function f:nope not found");
    _fails("#{f:add(1)}", null,
           "Error in expression \"#{f:add(1)}\" at position 2: function f:add takes 2 argument(s), not 1");
  }

  private static Expression _parse(String text, Class type)
  {
    return _PARSER.parseExpression(text, type, _FUNCTIONS, null, _VARIABLES);
  }

  private static Object _eval(String text, Class type)
  {
    return _parse(text, type).getValue(_VARIABLES);
  }

  private static void _fails(String text, Class type, String message)
  {
    try
    {
      _eval(text, type);
      fail(text);
    }
    catch (ELException e)
    {
      assertEquals(message, e.getMessage());
    }
  }

  private static final ExpressionParser _PARSER =
    ExpressionParserFactory.newInstance().newExpressionParser();

  private static final Map _VARS = new HashMap();
  static
  {
    _VARS.put("x", Long.valueOf(1));
    _VARS.put("t", "true");
    _VARS.put("list", Arrays.asList(new Object[] { Integer.valueOf(1), Integer.valueOf(2) }));
    _VARS.put("map", new HashMap());
    ((Map)_VARS.get("map")).put("k", "v");
  }

  private static final VariableResolver _VARIABLES = new VariableResolver()
  {
    public Object resolveVariable(String name)
    {
      return _VARS.get(name);
    }
  };

  private static final FunctionMapper _FUNCTIONS = new FunctionMapper()
  {
    public Function resolveFunction(String prefix, String name)
    {
      // Any name other than f:add yields null, which the parser reports as "function ... not
      // found".
      if (!"f".equals(prefix) || !"add".equals(name))
        return null;
      return new Function()
      {
        public Object evaluate(VariableResolver resolver, Object[] args)
        {
          // The casts rely on the parser having coerced the arguments to getArgumentTypes first.
          return Integer.valueOf(((Integer)args[0]).intValue() + ((Integer)args[1]).intValue());
        }

        public Class[] getArgumentTypes()
        {
          return new Class[] { Integer.class, Integer.class };
        }

        public Class getReturnType()
        {
          return Integer.class;
        }

        public boolean isMacro()
        {
          return false;
        }
      };
    }
  };
}
