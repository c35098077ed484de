// Stand-in for the vendor XML parser's attribute node, over the Xerces DOM.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.AttrNSImpl;
import org.apache.xerces.dom.CoreDocumentImpl;

public class XMLAttr extends AttrNSImpl implements XMLNode
{
  protected XMLAttr(CoreDocumentImpl owner, String namespaceURI, String qualifiedName)
  {
    super(owner, namespaceURI, qualifiedName);
  }

  protected XMLAttr(CoreDocumentImpl owner, String namespaceURI, String qualifiedName,
                    String localName)
  {
    super(owner, namespaceURI, qualifiedName, localName);
  }

  public String getText()
  {
    return getValue();
  }
}
