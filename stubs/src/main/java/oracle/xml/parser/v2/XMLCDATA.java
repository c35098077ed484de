// Stand-in for the vendor XML parser's CDATA section node, over the Xerces DOM.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CDATASectionImpl;
import org.apache.xerces.dom.CoreDocumentImpl;

public class XMLCDATA extends CDATASectionImpl implements XMLNode
{
  protected XMLCDATA(CoreDocumentImpl owner, String data)
  {
    super(owner, data);
  }

  public String getText()
  {
    return getData();
  }
}
