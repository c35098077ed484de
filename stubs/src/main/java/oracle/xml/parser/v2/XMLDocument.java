// Stand-in for the vendor XML parser's document class: a Xerces DocumentImpl whose nodes implement
// XMLNode. DOM mutation events are on, so listeners registered through EventTarget hear edits.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class XMLDocument extends DocumentImpl implements XMLNode
{
  public XMLDocument()
  {
    super();
    mutationEvents = true;
  }

  public Element createElementNS(String namespaceURI, String qualifiedName)
  {
    return new XMLElement(this, namespaceURI, qualifiedName);
  }

  public Element createElementNS(String namespaceURI, String qualifiedName, String localName)
  {
    return new XMLElement(this, namespaceURI, qualifiedName, localName);
  }

  public Attr createAttributeNS(String namespaceURI, String qualifiedName)
  {
    return new XMLAttr(this, namespaceURI, qualifiedName);
  }

  public Attr createAttributeNS(String namespaceURI, String qualifiedName, String localName)
  {
    return new XMLAttr(this, namespaceURI, qualifiedName, localName);
  }

  public Text createTextNode(String data)
  {
    return new XMLText(this, data);
  }

  public CDATASection createCDATASection(String data)
  {
    return new XMLCDATA(this, data);
  }

  public Comment createComment(String data)
  {
    return new XMLComment(this, data);
  }

  public ProcessingInstruction createProcessingInstruction(String target, String data)
  {
    return new XMLPI(this, target, data);
  }

  public Node cloneNode(boolean deep)
  {
    XMLDocument copy = new XMLDocument();
    callUserDataHandlers(this, copy, org.w3c.dom.UserDataHandler.NODE_CLONED);
    cloneNode(copy, deep);
    return copy;
  }

  public String getText()
  {
    Element root = getDocumentElement();
    return root == null ? null : root.getTextContent();
  }
}
