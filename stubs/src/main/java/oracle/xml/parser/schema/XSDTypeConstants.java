// Stand-in for the vendor XML Schema processor's type constants: the names of the primitive types.
package oracle.xml.parser.schema;

public class XSDTypeConstants
{
  /** The primitive types of XML Schema; XSDSimpleType.getBasicType indexes this array. */
  public static final String[] sTypes = {
    "string", "boolean", "decimal", "float", "double", "duration", "dateTime", "time", "date",
    "gYearMonth", "gYear", "gMonthDay", "gDay", "gMonth", "hexBinary", "base64Binary", "anyURI",
    "QName", "NOTATION"
  };
}
