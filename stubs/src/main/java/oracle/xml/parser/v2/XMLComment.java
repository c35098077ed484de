// Stand-in for the vendor XML parser's comment node, over the Xerces DOM.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CommentImpl;
import org.apache.xerces.dom.CoreDocumentImpl;

public class XMLComment extends CommentImpl implements XMLNode
{
  protected XMLComment(CoreDocumentImpl owner, String data)
  {
    super(owner, data);
  }

  public String getText()
  {
    return getData();
  }
}
