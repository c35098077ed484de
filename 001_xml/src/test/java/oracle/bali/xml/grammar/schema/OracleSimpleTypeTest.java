/*
 * Checks how simple types from order.xsd and its imported common grammar validate values, convert
 * them to Java objects and word their failures. load runs once and caches the common grammar, the
 * type of order's price attribute and the type of its id child in static fields that every test
 * reads. _failure expects validateValue to throw GrammarException and returns the message, failing
 * the test if the value is accepted.
 */
package oracle.bali.xml.grammar.schema;

import java.math.BigDecimal;

import java.util.Arrays;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.SimpleType;

import oracle.xml.parser.schema.XSDSimpleType;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class OracleSimpleTypeTest
{
  @BeforeClass
  public static void load() throws Exception
  {
    SchemaGrammarProvider gp = new SchemaGrammarProvider();
    gp.addSchema(SchemaGrammarProviderTest.schema("order.xsd"));
    _common = gp.getGrammarForNamespace(SchemaGrammarProviderTest.COMMON);
    ElementDef order = gp.getGrammarForNamespace(SchemaGrammarProviderTest.ORDER)
      .getElementDefByName("order");
    // price is looked up with a null namespace, as an unqualified attribute.
    _price = order.getAttributeDefByName(null, "price").getType();
    // Cast because getType is declared with a broader return type than SimpleType.
    _code = (SimpleType)order.getElementDefByName(SchemaGrammarProviderTest.ORDER, "id").getType();
  }

  @Test
  public void validatesAndConverts() throws Exception
  {
    SimpleType sizes = _type("sizes");
    sizes.validateValue("1 10");
    // The list type converts "1 10" item by item, giving Integers.
    assertEquals(Arrays.asList(1, 10), sizes.convertToJavaType("1 10"));
    assertEquals(Boolean.TRUE, _type("flag").convertToJavaType("1"));
    assertEquals(new BigDecimal("12.50"), _price.convertToJavaType("12.50"));
    // 11 breaks the item type's range, and the message lists both bounds, 1 and 10.
    String message = _failure(sizes.getListItemType(), "11");
    assertTrue(message, message.startsWith("The value does not meet the constraints of its type:"));
    assertTrue(message, message.contains("\nMaximum value:  10\n"));
    assertTrue(message, message.contains("\nMinimum value:  1\n"));
  }

  @Test
  public void facetMessages() throws Exception
  {
    _price.validateValue("123.45");
    // "1234.56" has six total digits against a limit of five, and the message names both digit
    // facets.
    String digits = _failure(_price, "1234.56");
    assertTrue(digits, digits.contains("Total digits at most:  5"));
    assertTrue(digits, digits.contains("Fraction digits at most:  2"));
    // "1.234" has only four total digits but three fraction digits, yet the message still includes
    // the total-digits facet.
    assertTrue(_failure(_price, "1.234").contains("Total digits at most:  5"));

    _code.validateValue("ABC");
    assertTrue(_failure(_code, "abc").contains("\nPattern:  [A-Z]{3}\n"));

    // a union lists its members with their facets
    SimpleType union = _type("choice");
    String message = _failure(union, "blue");
    assertTrue(message, message.startsWith("The value does not match any of these member types:"));
    assertTrue(message, message.contains("\ncolorType with the constraints:\nOne of: red green \n"));
    assertEquals("green", union.convertToJavaType("green"));
    // The union picks the member type per value: "green" stays a String and "4" becomes an
    // Integer.
    assertEquals(4, union.convertToJavaType("4"));

    // the built-in Name type has its own message
    SimpleType name = new OracleSchemaFactory().getSimpleTypeWrapper(
      (XSDSimpleType)XSDSimpleType.getBuiltInDatatypes().get("Name"));
    // "1a" starts with a digit, which XML names do not allow.
    assertTrue(_failure(name, "1a").startsWith("The value is not a valid XML name"));
  }

  private static SimpleType _type(String element)
  {
    return (SimpleType)_common.getElementDefByName(element).getType();
  }

  private static String _failure(SimpleType type, String value)
  {
    try
    {
      type.validateValue(value);
    }
    catch (GrammarException e)
    {
      return e.getMessage();
    }
    // fail throws, so this return only satisfies the compiler.
    fail(value + " accepted by " + type);
    return null;
  }

  private static Grammar _common;
  private static SimpleType _price;
  private static SimpleType _code;
}
