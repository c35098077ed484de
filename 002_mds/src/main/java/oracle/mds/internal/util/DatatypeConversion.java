/*
 * Turns the text of a value typed by the XML Schema grammar into a typed Java object. The
 * SimpleType overload handles lists by converting each item recursively. Any other type it
 * resolves to the name of its built-in base type and passes to the String overload, which chooses
 * a parser by that local name. Names matching no branch, and null input, give back the string
 * unchanged.
 */
package oracle.mds.internal.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import oracle.bali.xml.grammar.SimpleType;

/**
 * Converts the lexical values of XML Schema built-in types to Java values: Boolean, Integer, Long,
 * BigInteger, BigDecimal, Float, Double, XMLGregorianCalendar and Duration; a list to an ArrayList
 * of its items. Other types stay String.
 */
public final class DatatypeConversion
{
  private DatatypeConversion()
  {
  }

  public static Object getSimpleTypeValue(SimpleType type, String value)
  {
    if (type == null || value == null)
    {
      return value;
    }
    // A type of variety 1 that has a list item type is converted as a list; this is checked before
    // the built-in base, so list items keep their own item type.
    if (type.getVariety() == 1 && type.getListItemType() != null)
    {
      // Trimming first keeps a leading blank from producing an empty first token; an all-blank
      // value splits to one empty item, which the length check skips, giving an empty list.
      String[] items = value.trim().split("\\s+");
      ArrayList list = new ArrayList(items.length);
      for (int i = 0; i < items.length; i++)
      {
        if (items[i].length() > 0)
        {
          list.add(getSimpleTypeValue(type.getListItemType(), items[i]));
        }
      }
      return list;
    }
    // Without a built-in base type the text is returned as given, untrimmed.
    SimpleType builtin = type.getBuiltInBaseType();
    return (builtin == null) ? value : getSimpleTypeValue(builtin.getName(), value);
  }

  /**
   * @param builtinName the name of the built-in type, with or without prefix or {namespace}
   */
  public static Object getSimpleTypeValue(String builtinName, String value)
  {
    if (builtinName == null || value == null)
    {
      return value;
    }
    // Keeps what follows the last '}' or ':'; for "xs:int" or "{ns}int" this is "int", and with
    // neither character present both indexes are -1, so the whole name is kept.
    String name = builtinName.substring(Math.max(builtinName.lastIndexOf('}'),
                                                 builtinName.lastIndexOf(':')) + 1);
    String v = value.trim();

    if (name.equals("boolean"))
    {
      // Only "true" and "1" are true; any other text, malformed text included, gives false rather
      // than an error.
      return Boolean.valueOf(v.equals("true") || v.equals("1"));
    }
    if (name.equals("int") || name.equals("short") || name.equals("byte") ||
        name.equals("unsignedShort") || name.equals("unsignedByte"))
    {
      return Integer.valueOf(plainNumber(v));
    }
    if (name.equals("long") || name.equals("unsignedInt"))
    {
      return Long.valueOf(plainNumber(v));
    }
    // The suffix test also takes names such as positiveInteger or nonNegativeInteger; malformed
    // digits throw NumberFormatException here and in the branches above.
    if (name.equals("integer") || name.endsWith("Integer") || name.equals("unsignedLong"))
    {
      return new BigInteger(plainNumber(v));
    }
    if (name.equals("decimal"))
    {
      return new BigDecimal(v);
    }
    if (name.equals("float"))
    {
      // Java spells infinity "Infinity", so "-INF" becomes "-Infinity"; "NaN" is already spelled
      // the Java way.
      return Float.valueOf(v.replace("INF", "Infinity"));
    }
    if (name.equals("double"))
    {
      return Double.valueOf(v.replace("INF", "Infinity"));
    }
    try
    {
      if (name.equals("duration"))
      {
        return DatatypeFactory.newInstance().newDuration(v);
      }
      // The prefix "g" takes gYear, gMonthDay and the other Gregorian part types.
      if (name.equals("dateTime") || name.equals("date") || name.equals("time") ||
          name.startsWith("g"))
      {
        return DatatypeFactory.newInstance().newXMLGregorianCalendar(v);
      }
    }
    catch (DatatypeConfigurationException e)
    {
      throw new IllegalStateException(e);
    }
    return value;
  }

  // Integer.valueOf and BigInteger do not take a leading '+'.
  private static String plainNumber(String v)
  {
    return v.startsWith("+") ? v.substring(1) : v;
  }
}
