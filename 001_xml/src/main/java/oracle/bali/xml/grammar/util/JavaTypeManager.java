/*
 * Chooses a Java class for a simple type from the name of its built-in base, and parses lexical
 * values into that class. Lists and unions are handled recursively: a list item by item, a union
 * by trying its members in order. Atomic values dispatch on the class from getJavaClass, and one
 * shared instance serves all callers.
 */
package oracle.bali.xml.grammar.util;

import java.math.BigDecimal;
import java.math.BigInteger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.SimpleType;

/**
 * Maps simple types to Java classes and converts lexical values to instances of them.
 */
public final class JavaTypeManager
{
  public static JavaTypeManager getInstance()
  {
    return _INSTANCE;
  }

  /**
   * @return the Java class of the values of type: a wrapper, BigDecimal, BigInteger or String
   * for an atomic type, List for a list and Object for a union
   */
  public Class getJavaClass(SimpleType type)
    throws GrammarException
  {
    if (type == null)
      throw new GrammarException("No type");
    // Variety 1 is a list and variety 2 is a union; every other variety is treated as atomic.
    switch (type.getVariety())
    {
      case 1:
        return List.class;
      case 2:
        return Object.class;
      default:
        // Derived types use their built-in ancestor's name, so a type restricting int maps to
        // Integer; a name not in the table, such as string, falls back to String.
        Class c = (Class)_CLASSES.get(_getBuiltInName(type));
        return (c != null) ? c : String.class;
    }
  }

  /**
   * Converts value to an instance of getJavaClass(type); a list gives a List of its items, a
   * union the value of the first member type that accepts it.
   */
  public Object convertToJavaType(String value, SimpleType type)
    throws GrammarException
  {
    if (value == null)
      return null;
    if (type.getVariety() == 1)
    {
      SimpleType itemType = type.getListItemType();
      List items = new ArrayList();
      // Tokens are split on whitespace, so "1  2" gives two items; with no item type, each token
      // stays a String.
      StringTokenizer st = new StringTokenizer(value);
      while (st.hasMoreTokens())
        items.add((itemType != null) ? convertToJavaType(st.nextToken(), itemType) :
                  st.nextToken());
      return items;
    }
    if (type.getVariety() == 2)
    {
      // The first member whose validateValue does not throw wins, so member order decides the
      // result. For members int then string, "5" gives Integer 5 and "x" gives a String.
      for (Iterator i = type.getUnionMemberTypes().iterator(); i.hasNext(); )
      {
        SimpleType member = (SimpleType)i.next();
        try
        {
          member.validateValue(value);
          return convertToJavaType(value, member);
        }
        catch (GrammarException e)
        {
          // try the next member
        }
      }
      throw new GrammarException("Value '" + value + "' does not match any member type of " +
                                 type.getName());
    }
    Class c = getJavaClass(type);
    String v = value.trim();
    try
    {
      // Strings are returned untrimmed; every other class parses the trimmed value.
      if (c == String.class)
        return value;
      if (c == Boolean.class)
      {
        // Both lexical forms are accepted: "1" is true and "0" is false; anything else fails.
        if ("true".equals(v) || "1".equals(v))
          return Boolean.TRUE;
        if ("false".equals(v) || "0".equals(v))
          return Boolean.FALSE;
        throw new IllegalArgumentException(v);
      }
      // Out-of-range values throw NumberFormatException, which the catch below turns into a
      // GrammarException; for example, "300" for a Byte fails. A leading plus is removed first, so
      // "+42" parses as 42.
      if (c == Integer.class)
        return Integer.valueOf(_stripPlus(v));
      if (c == Long.class)
        return Long.valueOf(_stripPlus(v));
      if (c == Short.class)
        return Short.valueOf(_stripPlus(v));
      if (c == Byte.class)
        return Byte.valueOf(_stripPlus(v));
      if (c == BigInteger.class)
        return new BigInteger(_stripPlus(v));
      if (c == BigDecimal.class)
        return new BigDecimal(v);
      // Schema writes infinity as INF while Java parses Infinity, so the spelling is mapped before
      // parsing.
      if (c == Float.class)
        return Float.valueOf(_toJavaFloat(v));
      // Only Double can remain at this point, since every other class in the table is handled
      // above.
      return Double.valueOf(_toJavaFloat(v));
    }
    catch (IllegalArgumentException e)
    {
      throw new GrammarException("Cannot convert '" + value + "' to " + c.getName(), e);
    }
  }

  private JavaTypeManager()
  {
  }

  private static String _getBuiltInName(SimpleType type)
  {
    SimpleType builtIn = type.getBuiltInBaseType();
    // A type with no built-in base, such as a built-in type itself, uses its own name.
    return (builtIn != null) ? builtIn.getName() : type.getName();
  }

  private static String _stripPlus(String v)
  {
    return v.startsWith("+") ? v.substring(1) : v;
  }

  private static String _toJavaFloat(String v)
  {
    if ("INF".equals(v))
      return "Infinity";
    if ("-INF".equals(v))
      return "-Infinity";
    return v;
  }

  private static final JavaTypeManager _INSTANCE = new JavaTypeManager();

  private static final Map _CLASSES = new HashMap();
  static
  {
    _CLASSES.put("boolean", Boolean.class);
    _CLASSES.put("int", Integer.class);
    // Unsigned types map to the next wider signed class so their full range fits; for example,
    // unsignedShort reaches 65535 and needs Integer.
    _CLASSES.put("unsignedShort", Integer.class);
    _CLASSES.put("long", Long.class);
    _CLASSES.put("unsignedInt", Long.class);
    _CLASSES.put("short", Short.class);
    _CLASSES.put("unsignedByte", Short.class);
    _CLASSES.put("byte", Byte.class);
    _CLASSES.put("float", Float.class);
    _CLASSES.put("double", Double.class);
    _CLASSES.put("decimal", BigDecimal.class);
    _CLASSES.put("integer", BigInteger.class);
    _CLASSES.put("nonNegativeInteger", BigInteger.class);
    _CLASSES.put("positiveInteger", BigInteger.class);
    _CLASSES.put("nonPositiveInteger", BigInteger.class);
    _CLASSES.put("negativeInteger", BigInteger.class);
    _CLASSES.put("unsignedLong", BigInteger.class);
  }
}
