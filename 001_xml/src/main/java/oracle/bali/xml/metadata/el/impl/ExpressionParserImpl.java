/*
 * Turns text such as "Size: #{a.b + 1}" into an Expression object. Parser splits the text at each
 * "#{", tokenizes up to the matching '}', and builds a tree of Node objects by recursive descent,
 * one method per precedence level; function names are resolved through the FunctionMapper while
 * parsing. ExpressionImpl keeps the root with the expected type and a property resolver, and
 * getValue evaluates the tree against a VariableResolver and coerces the result. A parse error is
 * thrown at once with its position in the whole text.
 */
package oracle.bali.xml.metadata.el.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.bali.xml.metadata.el.ELException;
import oracle.bali.xml.metadata.el.Expression;
import oracle.bali.xml.metadata.el.Function;
import oracle.bali.xml.metadata.el.PropertyResolver;
import oracle.bali.xml.metadata.el.VariableResolver;
import oracle.bali.xml.metadata.el.parser.ExpressionParser;
import oracle.bali.xml.metadata.el.parser.FunctionMapper;

/**
 * Parses text mixed with #{...} expressions. An expression holds literals (true, false, null,
 * numbers, quoted strings), variables, a.b and a[b], prefix:name(args) calls, and the operators,
 * from the loosest: ?:, || or, &amp;&amp; and, == eq != ne, &lt; lt &gt; gt &lt;= le &gt;= ge, + -,
 * * / div % mod, and the unary - ! not empty.
 */
public class ExpressionParserImpl extends ExpressionParser
{
  public Expression parseExpression(String text,
                                    Class expectedType,
                                    FunctionMapper functions,
                                    PropertyResolver properties,
                                    VariableResolver variables)
    throws ELException
  {
    // Parsing happens here once; the returned expression can be evaluated many times with
    // different variables.
    Node root = new Parser(text, functions).parseText();
    return new ExpressionImpl(root, expectedType,
                              properties != null ? properties : DefaultPropertyResolver.sharedInstance());
  }

  /**
   * Operation codes of tree nodes; ADD through MOD are also passed to Coercions.arithmetic, which
   * tells them apart by these values.
   */
  static final int LITERAL = 0, VARIABLE = 1, PROPERTY = 2, INDEX = 3, FUNCTION = 4, NEG = 5,
    NOT = 6, EMPTY = 7, COND = 8, AND = 9, OR = 10, ADD = 11, SUB = 12, MUL = 13, DIV = 14,
    MOD = 15, LT = 16, GT = 17, LE = 18, GE = 19, EQ = 20, NE = 21, CONCAT = 22;

  /**
   * One node type serves the whole tree: _value holds a literal or the resolved Function, _name a
   * variable, property or function name, and _args the child nodes, null for leaves.
   */
  private static final class Node
  {
    Node(int op, Object value, String name, Node[] args)
    {
      _op = op;
      _value = value;
      _name = name;
      _args = args;
    }

    /**
     * A tree is constant only if no variable or function call appears anywhere in it, so "#{1 +
     * 2}" is constant and "#{a.b}" is not.
     */
    boolean isConstant()
    {
      if (_op == VARIABLE || _op == FUNCTION)
        return false;
      for (int i = 0; _args != null && i < _args.length; i++)
      {
        if (!_args[i].isConstant())
          return false;
      }
      return true;
    }

    Object eval(VariableResolver vr, PropertyResolver pr)
    {
      switch (_op)
      {
        case LITERAL:
          return _value;
        case VARIABLE:
          return vr == null ? null : vr.resolveVariable(_name);
        case PROPERTY:
        case INDEX:
        {
          // A null base makes the whole a.b or a[b] chain null instead of throwing, and for a[b]
          // the index is not evaluated then.
          Object base = _args[0].eval(vr, pr);
          if (base == null)
            return null;
          if (_op == PROPERTY)
            return pr.getValue(base, _name);
          Object index = _args[1].eval(vr, pr);
          if (index == null)
            return null;
          // On a List or array the index is made an int, so a["1"] reads element 1; on anything
          // else it becomes a string, so m[1] reads key "1".
          if (base instanceof List || base.getClass().isArray())
            return pr.getValue(base, Coercions.toNumber(index, Integer.class).intValue());
          return pr.getValue(base, Coercions.toStr(index));
        }
        case FUNCTION:
        {
          Function fn = (Function)_value;
          Class[] types = fn.getArgumentTypes();
          Object[] args = new Object[_args.length];
          for (int i = 0; i < args.length; i++)
          {
            args[i] = _args[i].eval(vr, pr);
            // Arguments are evaluated left to right and coerced one by one; _parseCall has already
            // checked their count against the types.
            if (types != null)
              args[i] = Coercions.coerce(args[i], types[i]);
          }
          try
          {
            return fn.evaluate(vr, args);
          }
          catch (ELException e)
          {
            // Errors of the expression language pass through unchanged, while other runtime errors
            // are wrapped with the function's name.
            throw e;
          }
          catch (RuntimeException e)
          {
            throw new ELException("Function " + _name + " failed: " + e, e);
          }
        }
        case NEG:
          return Coercions.negate(_args[0].eval(vr, pr));
        case NOT:
          return Boolean.valueOf(!_bool(0, vr, pr));
        case EMPTY:
          return Boolean.valueOf(Coercions.isEmpty(_args[0].eval(vr, pr)));
        case COND:
          // Only the chosen branch is evaluated, so the other one may fail or be costly.
          return _args[_bool(0, vr, pr) ? 1 : 2].eval(vr, pr);
        case AND:
          // Java's && and || short-circuit, so the right operand is not evaluated once the left
          // decides.
          return Boolean.valueOf(_bool(0, vr, pr) && _bool(1, vr, pr));
        case OR:
          return Boolean.valueOf(_bool(0, vr, pr) || _bool(1, vr, pr));
        case ADD:
        case SUB:
        case MUL:
        case DIV:
        case MOD:
          return Coercions.arithmetic(_op, _args[0].eval(vr, pr), _args[1].eval(vr, pr));
        case LT:
        case GT:
        case LE:
        case GE:
        {
          Object a = _args[0].eval(vr, pr);
          Object b = _args[1].eval(vr, pr);
          // Any comparison with a null operand is false, so both null < 1 and null >= 1 give
          // false.
          if (a == null || b == null)
            return Boolean.FALSE;
          int c = Coercions.compare(a, b);
          return Boolean.valueOf(_op == LT ? c < 0 : _op == GT ? c > 0 : _op == LE ? c <= 0 : c >= 0);
        }
        case EQ:
        case NE:
          return Boolean.valueOf(Coercions.equal(_args[0].eval(vr, pr), _args[1].eval(vr, pr)) ==
                                 (_op == EQ));
        // Only CONCAT reaches here: the text parts and expression values are joined as strings,
        // null adding nothing.
        default:
          StringBuffer buffer = new StringBuffer();
          for (int i = 0; i < _args.length; i++)
            buffer.append(Coercions.toStr(_args[i].eval(vr, pr)));
          return buffer.toString();
      }
    }

    private boolean _bool(int arg, VariableResolver vr, PropertyResolver pr)
    {
      return Coercions.toBoolean(_args[arg].eval(vr, pr)).booleanValue();
    }

    private final int _op;
    private final Object _value;
    private final String _name;
    private final Node[] _args;
  }

  private static final class ExpressionImpl extends Expression
  {
    ExpressionImpl(Node root, Class expectedType, PropertyResolver properties)
    {
      _root = root;
      _expectedType = expectedType;
      _properties = properties;
    }

    public Object getValue(VariableResolver resolver) throws ELException
    {
      // Evaluation and coercion happen on every call; nothing is cached, even for a constant tree.
      return Coercions.coerce(_root.eval(resolver, _properties), _expectedType);
    }

    public boolean isConstant()
    {
      return _root.isConstant();
    }

    private final Node _root;
    private final Class _expectedType;
    private final PropertyResolver _properties;
  }

  private static final class Token
  {
    Token(char type, String text, Object value, int pos)
    {
      this.type = type;
      this.text = text;
      this.value = value;
      this.pos = pos;
    }

    /**
     * Matches operators and also identifiers, so the words "and", "not" or "div" are found the
     * same way as "&&", "!" or "/"; string literals never match.
     */
    boolean is(String s)
    {
      return (type == 'O' || type == 'I') && text.equals(s);
    }

    // N number, S string, I identifier, O operator, E the closing brace
    final char type;
    final String text;
    final Object value;
    final int pos;
  }

  private static final class Parser
  {
    Parser(String text, FunctionMapper functions)
    {
      _text = text;
      _functions = functions;
    }

    /**
     * For example "a#{x}b" gives a CONCAT node of "a", the variable x and "b", while "#{x}" alone
     * gives just the variable node, so its value keeps its own type instead of becoming a string.
     */
    Node parseText()
    {
      List parts = new ArrayList();
      int start = 0;
      int open;
      while ((open = _text.indexOf("#{", start)) >= 0)
      {
        if (open > start)
          parts.add(_literal(_text.substring(start, open)));
        _tokens = _tokenize(open + 2);
        _next = 0;
        parts.add(_parseExpr());
        Token t = _peek(0);
        // The expression must end exactly at the closing brace; "#{1 2}" stops at the token 2 and
        // fails here.
        if (t.type != 'E')
          throw _error(t.pos, "unexpected '" + t.text + "'");
        // Scanning resumes just after the brace the tokenizer stopped at.
        start = t.pos + 1;
      }
      // Trailing text becomes a literal, and text with no expression at all, the empty string
      // included, becomes a single string literal.
      if (start < _text.length() || parts.isEmpty())
        parts.add(_literal(_text.substring(start)));
      if (parts.size() == 1)
        return (Node)parts.get(0);
      return new Node(CONCAT, null, null, (Node[])parts.toArray(new Node[parts.size()]));
    }

    /**
     * The conditional binds loosest and its branches are parsed as whole expressions, so "a ? b :
     * c ? d : e" groups as "a ? b : (c ? d : e)".
     */
    private Node _parseExpr()
    {
      Node cond = _parseBinary(0);
      if (!_accept("?"))
        return cond;
      Node a = _parseExpr();
      _expect(":");
      return new Node(COND, null, null, new Node[] { cond, a, _parseExpr() });
    }

    /**
     * Level 0 is the loosest entry of _LEVELS and each level parses its operands at the next one,
     * so tighter operators end up lower in the tree. The loop makes operators of one level group
     * from the left, so "10 - 2 - 3" is (10 - 2) - 3, giving 5.
     */
    private Node _parseBinary(int level)
    {
      if (level == _LEVELS.length)
        return _parseUnary();
      Node left = _parseBinary(level + 1);
      while (true)
      {
        Token t = _peek(0);
        int op = -1;
        for (int i = 0; i < _LEVELS[level].length; i++)
        {
          if (t.is(_LEVELS[level][i]))
            op = _LEVEL_OPS[level][i];
        }
        if (op < 0)
          return left;
        _next++;
        left = new Node(op, null, null, new Node[] { left, _parseBinary(level + 1) });
      }
    }

    private Node _parseUnary()
    {
      Token t = _peek(0);
      // Unary operators nest by recursion, so "- -3" is 3 and "not empty x" tests x for being
      // non-empty.
      int op = t.is("-") ? NEG : (t.is("!") || t.is("not")) ? NOT : t.is("empty") ? EMPTY : -1;
      if (op < 0)
        return _parseValue();
      _next++;
      return new Node(op, null, null, new Node[] { _parseUnary() });
    }

    /**
     * Property and index suffixes bind tighter than any operator and are applied left to right, so
     * "a.b[0].c" reads b of a, then element 0, then c.
     */
    private Node _parseValue()
    {
      Node node = _parsePrimary();
      while (true)
      {
        if (_accept("."))
        {
          Token t = _peek(0);
          if (t.type != 'I')
            throw _error(t.pos, "property name expected");
          _next++;
          node = new Node(PROPERTY, null, t.text, new Node[] { node });
        }
        else if (_accept("["))
        {
          Node index = _parseExpr();
          _expect("]");
          node = new Node(INDEX, null, null, new Node[] { node, index });
        }
        else
          return node;
      }
    }

    private Node _parsePrimary()
    {
      Token t = _peek(0);
      _next++;
      if (t.type == 'N' || t.type == 'S')
        return _literal(t.value);
      if (t.type == 'I')
      {
        if ("true".equals(t.text) || "false".equals(t.text))
          return _literal(Boolean.valueOf(t.text));
        if ("null".equals(t.text))
          return _literal(null);
        // For "fn:upper(x)", t is "fn" and _next already points at ':'; skipping two tokens leaves
        // _next on '(', so _peek(-1) is the name "upper".
        if (_peek(0).is(":") && _peek(1).type == 'I' && _peek(2).is("("))
        {
          _next += 2;
          return _parseCall(t.text, _peek(-1).text, t.pos);
        }
        if (_peek(0).is("("))
          return _parseCall("", t.text, t.pos);
        return new Node(VARIABLE, null, t.text, null);
      }
      if (t.is("("))
      {
        Node node = _parseExpr();
        _expect(")");
        return node;
      }
      throw _error(t.pos, t.type == 'E' ? "unexpected end of expression" : "unexpected '" + t.text + "'");
    }

    private Node _parseCall(String prefix, String name, int pos)
    {
      _expect("(");
      List args = new ArrayList();
      if (!_accept(")"))
      {
        do
        {
          args.add(_parseExpr());
        }
        while (_accept(","));
        _expect(")");
      }
      String fullName = prefix.length() == 0 ? name : prefix + ":" + name;
      // Functions are resolved at parse time, so an unknown name fails when parsing even if that
      // part would never run.
      Function fn = _functions == null ? null : _functions.resolveFunction(prefix, name);
      if (fn == null)
        throw _error(pos, "function " + fullName + " not found");
      Class[] types = fn.getArgumentTypes();
      // Null argument types skip this check, and evaluation then passes the arguments uncoerced.
      if (types != null && types.length != args.size())
        throw _error(pos, "function " + fullName + " takes " + types.length +
                          " argument(s), not " + args.size());
      return new Node(FUNCTION, fn, fullName, (Node[])args.toArray(new Node[args.size()]));
    }

    /**
     * Reads tokens from pos up to the first '}' that is not inside a quoted string, so "#{'}'}"
     * holds the one-character string "}". Running off the end of the text is an error.
     */
    private List _tokenize(int pos)
    {
      List tokens = new ArrayList();
      int len = _text.length();
      while (true)
      {
        while (pos < len && Character.isWhitespace(_text.charAt(pos)))
          pos++;
        if (pos >= len)
          throw _error(pos, "missing '}'");
        int start = pos;
        char c = _text.charAt(pos);
        if (c == '}')
        {
          tokens.add(new Token('E', "}", null, pos));
          return tokens;
        }
        if (c == '\'' || c == '"')
        {
          StringBuffer buffer = new StringBuffer();
          for (pos++; ; )
          {
            if (pos >= len)
              throw _error(start, "unterminated string");
            char d = _text.charAt(pos++);
            if (d == c)
              break;
            // A backslash takes the next character as it is, so \' and \\ give ' and \; no other
            // escapes exist.
            if (d == '\\' && pos < len)
              d = _text.charAt(pos++);
            buffer.append(d);
          }
          tokens.add(new Token('S', _text.substring(start, pos), buffer.toString(), start));
        }
        else if (Character.isDigit(c) ||
                 (c == '.' && pos + 1 < len && Character.isDigit(_text.charAt(pos + 1))))
        {
          pos = _skipDigits(pos);
          boolean floating = false;
          if (pos < len && _text.charAt(pos) == '.')
          {
            floating = true;
            pos = _skipDigits(pos + 1);
          }
          if (pos < len && (_text.charAt(pos) == 'e' || _text.charAt(pos) == 'E'))
          {
            int p = pos + 1;
            if (p < len && (_text.charAt(p) == '+' || _text.charAt(p) == '-'))
              p++;
            if (p < len && Character.isDigit(_text.charAt(p)))
            {
              floating = true;
              pos = _skipDigits(p);
            }
          }
          String s = _text.substring(start, pos);
          try
          {
            // Long.valueOf rejects an integer beyond the long range, such as twenty nines, which
            // is reported as out of range.
            tokens.add(new Token('N', s, floating ? (Object)Double.valueOf(s) : Long.valueOf(s), start));
          }
          catch (NumberFormatException e)
          {
            throw _error(start, "number out of range: " + s);
          }
        }
        else if (Character.isJavaIdentifierStart(c))
        {
          while (pos < len && Character.isJavaIdentifierPart(_text.charAt(pos)))
            pos++;
          tokens.add(new Token('I', _text.substring(start, pos), null, start));
        }
        else
        {
          // Two-character operators are tried first so "<=" is not split into "<" and "="; a
          // single '=', '&' or '|' is not in the allowed set and fails.
          String op = _text.substring(pos, Math.min(pos + 2, len));
          if (!_TWO_CHAR_OPS.contains(op))
          {
            op = String.valueOf(c);
            if ("+-*/%<>!?:.[](),".indexOf(c) < 0)
              throw _error(pos, "unexpected character '" + c + "'");
          }
          pos += op.length();
          tokens.add(new Token('O', op, null, start));
        }
      }
    }

    private int _skipDigits(int pos)
    {
      while (pos < _text.length() && Character.isDigit(_text.charAt(pos)))
        pos++;
      return pos;
    }

    private Token _peek(int ahead)
    {
      // Reads past the end return the last token, the closing brace, so lookahead never runs off
      // the list.
      int i = Math.min(_next + ahead, _tokens.size() - 1);
      return (Token)_tokens.get(i);
    }

    private boolean _accept(String op)
    {
      if (!_peek(0).is(op))
        return false;
      _next++;
      return true;
    }

    private void _expect(String op)
    {
      if (!_accept(op))
      {
        Token t = _peek(0);
        throw _error(t.pos, "'" + op + "' expected" +
                            (t.type == 'E' ? "" : " instead of '" + t.text + "'"));
      }
    }

    private static Node _literal(Object value)
    {
      return new Node(LITERAL, value, null, null);
    }

    private ELException _error(int pos, String detail)
    {
      // The position counts from the start of the whole text, not of the expression.
      return new ELException("Error in expression \"" + _text + "\" at position " + pos + ": " +
                             detail);
    }

    private final String _text;
    private final FunctionMapper _functions;
    private List _tokens;
    private int _next;
  }

  private static final List _TWO_CHAR_OPS =
    java.util.Arrays.asList(new String[] { "==", "!=", "<=", ">=", "&&", "||" });
  /**
   * Each row is one precedence level, loosest first, and its entries line up with the same row of
   * _LEVEL_OPS, so "div" maps to DIV and "mod" to MOD.
   */
  private static final String[][] _LEVELS =
  {
    { "||", "or" }, { "&&", "and" }, { "==", "eq", "!=", "ne" },
    { "<", "lt", ">", "gt", "<=", "le", ">=", "ge" }, { "+", "-" }, { "*", "/", "div", "%", "mod" }
  };
  private static final int[][] _LEVEL_OPS =
  {
    { OR, OR }, { AND, AND }, { EQ, EQ, NE, NE }, { LT, LT, GT, GT, LE, LE, GE, GE }, { ADD, SUB },
    { MUL, DIV, DIV, MOD, MOD }
  };
}
