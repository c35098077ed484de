// Stand-in for the vendor JAXB runtime's datatype converter, as the config bindings call it.
package oracle.xml.jaxb;

public class JaxbDatatypeConverter
{
  public static String printString(String s)
  {
    return s;
  }

  public static String parseString(String s)
  {
    return s;
  }

  public static String printAnySimpleType(String s)
  {
    return s;
  }

  public static String parseAnySimpleType(String s)
  {
    return s;
  }
}
