/*
 * Binds the cust-config-type element of the MDS configuration namespace to a typed node whose only
 * content is a repeated match child. While a parsed element is read, populateNodeArray registers
 * each match element under list slot 0. getMatch reads that same slot, and createJaxbNode turns
 * each such element into a MatchTypeImpl. The schema object holds one entry, an empty array for
 * the match list.
 */
package oracle.mds.internal.config.config_10_1_3_001;

import java.util.List;

import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

/**
 * CustConfigTypeImpl class.
 */
public class CustConfigTypeImpl extends JaxbNode implements CustConfigType
{
    /**
     * Constructor.
     * @param d d
     */
    public CustConfigTypeImpl(XMLDocument d)
    {
        super("cust-config-type", "http://xmlns.oracle.com/mds/config_10_1_3_001", d);
    }

    /**
     * Constructor.
     * @param n n
     */
    public CustConfigTypeImpl(XMLElement n)
    {
        super(n);
    }

    /**
     * Constructor.
     * @param l l
     * @param s s
     * @param owner owner
     */
    public CustConfigTypeImpl(String l, String s, XMLDocument owner)
    {
        super(l, s, owner);
    }

    /**
     * Getter.
     * @return match
     */
    public List getMatch()
    {
     // The name, namespace and index 0 here must agree with those used in populateNodeArray, or
     // parsed match children would not show up in this list.
     return super.getList("match", "http://xmlns.oracle.com/mds/config_10_1_3_001", this, 0);
    }

    /**
     * Creates node.
     * @param n n
     * @return node
     */
    public Object createJaxbNode(XMLNode n)
    {

    String elm = n.getLocalName();
    String nsUri=n.getNamespaceURI();
    // A null namespace becomes an empty string, so the comparison below yields false for
    // unqualified elements.
    if(nsUri==null)
      {nsUri = "";}

if(elm.equals("match") && nsUri.equals("http://xmlns.oracle.com/mds/config_10_1_3_001"))
      return new MatchTypeImpl((XMLElement)n);

return null;
    }

    /**
     * Populates node array.
     * @param n n
     */
    public void populateNodeArray(XMLNode n)
    {

int i=0;
XMLNode curChild = (XMLNode)n.getFirstChild();
String elm, nsUri;

while(curChild != null)
 {
        elm = curChild.getLocalName();
        // DOM gives no local name for non-element nodes such as text and comments, so they are
        // skipped.
        if(elm == null)
         {
            curChild = (XMLNode)curChild.getNextSibling();
            i++;
            continue;
         }
        nsUri = curChild.getNamespaceURI();
if(nsUri == null)
 {
 nsUri = "";
 }

if(elm != null && elm.equals("match") && nsUri.equals("http://xmlns.oracle.com/mds/config_10_1_3_001"))
 {
 super.setNodeVectorValue("match", "http://xmlns.oracle.com/mds/config_10_1_3_001", this, 0, curChild);
 }

        curChild = (XMLNode)curChild.getNextSibling();
        i++;
 }
  super.populateNodeArray(n);
    }

    static final Object[]
      _Match=new Object[0];

  static final Object[] _CustConfigType={_Match};

    protected Object[] getSchemaObject()
    {
      return _CustConfigType;
    }
}
