// Stand-in for the vendor XML parser's processing-instruction node, over the Xerces DOM.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ProcessingInstructionImpl;

public class XMLPI extends ProcessingInstructionImpl implements XMLNode
{
  protected XMLPI(CoreDocumentImpl owner, String target, String data)
  {
    super(owner, target, data);
  }

  public String getText()
  {
    return getData();
  }
}
