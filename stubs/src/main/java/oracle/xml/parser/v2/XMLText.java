// Stand-in for the vendor XML parser's text node, over the Xerces DOM.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.TextImpl;

public class XMLText extends TextImpl implements XMLNode
{
  protected XMLText(CoreDocumentImpl owner, String data)
  {
    super(owner, data);
  }

  public String getText()
  {
    return getData();
  }
}
