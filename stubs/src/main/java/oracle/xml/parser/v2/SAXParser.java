// Stand-in for the vendor XML parser's SAX parser: a namespace-aware Xerces SAX parser, usable both
// as a SAX2 XMLReader and a SAX1 Parser.
package oracle.xml.parser.v2;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;

public class SAXParser extends org.apache.xerces.parsers.SAXParser
{
  private boolean _preserveWhitespace = true;

  /** When false, character runs that hold only whitespace are not reported. */
  public void setPreserveWhitespace(boolean preserve)
  {
    _preserveWhitespace = preserve;
  }

  public void characters(XMLString text, Augmentations augs)
    throws XNIException
  {
    if (!_preserveWhitespace && text.toString().trim().length() == 0)
      return;
    super.characters(text, augs);
  }
}
