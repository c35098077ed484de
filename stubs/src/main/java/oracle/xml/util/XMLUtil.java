// Stand-in for the vendor XML toolkit's XMLUtil: the XML name check, over Xerces' XMLChar.
package oracle.xml.util;

import org.apache.xerces.util.XMLChar;

public class XMLUtil
{
  /** Throws IllegalArgumentException when the string is not an XML 1.0 Name. */
  public static void validateName(String name)
  {
    if (name == null || !XMLChar.isValidName(name))
      throw new IllegalArgumentException("Invalid XML name: \"" + name + "\"");
  }
}
