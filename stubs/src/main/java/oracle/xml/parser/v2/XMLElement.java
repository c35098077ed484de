// Stand-in for the vendor XML parser's element class, over the Xerces DOM.
package oracle.xml.parser.v2;

import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLElement extends ElementNSImpl implements XMLNode
{
  protected XMLElement(CoreDocumentImpl owner, String namespaceURI, String qualifiedName)
  {
    super(owner, namespaceURI, qualifiedName);
  }

  protected XMLElement(CoreDocumentImpl owner, String namespaceURI, String qualifiedName,
                       String localName)
  {
    super(owner, namespaceURI, qualifiedName, localName);
  }

  public String getQName()
  {
    return getNodeName();
  }

  public XMLDocument getDocument()
  {
    return (XMLDocument)getOwnerDocument();
  }

  public String getText()
  {
    return getTextContent();
  }

  /** The element children (not deeper descendants) with the given tag name. */
  public NodeList getChildrenByTagName(String name)
  {
    final List children = new ArrayList();
    for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
        children.add(n);
    }
    return new NodeList()
    {
      public Node item(int i)
      {
        return (i >= 0 && i < children.size()) ? (Node)children.get(i) : null;
      }

      public int getLength()
      {
        return children.size();
      }
    };
  }
}
