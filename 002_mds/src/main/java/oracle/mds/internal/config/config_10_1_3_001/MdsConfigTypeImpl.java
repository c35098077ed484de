/*
 * Models the mds-config element as three single-valued children: type-config, persistence-config
 * and cust-config. Each is held in a fixed slot, numbered 0, 1 and 2. Setters and getters address
 * a child by name, configuration namespace and slot, and populateNodeArray fills the same slots
 * from a parsed element. The slot order follows the names in the schema object array, so all four
 * places must change together.
 */
package oracle.mds.internal.config.config_10_1_3_001;

import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

/**
 * MdsConfigTypeImpl class.
 */
public class MdsConfigTypeImpl extends JaxbNode implements MdsConfigType
{
    /**
     * Constructor.
     * @param owner owner
     */
    public MdsConfigTypeImpl(XMLDocument owner)
    {
        super("mds-config-type", "http://xmlns.oracle.com/mds/config_10_1_3_001", owner);
    }

    /**
     * Constructor.
     * @param l l
     * @param s s
     * @param owner owner
     */
    public MdsConfigTypeImpl(String l, String s, XMLDocument owner)
    {
        super(l, s, owner);
    }

    /**
     * Constructor.
     * @param n n
     */
    public MdsConfigTypeImpl(XMLElement n)
    {
        super(n);
    }

    /**
     * setter.
     * @param t type config
     */
    public void setTypeConfig(TypeConfigType t)
    {
        super.setElement("type-config", "http://xmlns.oracle.com/mds/config_10_1_3_001", (JaxbNode)t, 0);
    }

    /**
     * getter.
     * @return type-config
     */
    public TypeConfigType getTypeConfig()
    {
      // Hands the superclass a new, empty TypeConfigTypeImpl built on this node's owner document,
      // together with the name and slot; the other two getters follow the same pattern with their
      // own types.
      return (TypeConfigType)super.getElement("type-config", "http://xmlns.oracle.com/mds/config_10_1_3_001", new TypeConfigTypeImpl(this.getOwnerDocument()), 0);
    }

    /**
     * setter.
     * @param t persistence-config
     */
    public void setPersistenceConfig(PersistenceConfigType t)
    {
        super.setElement("persistence-config", "http://xmlns.oracle.com/mds/config_10_1_3_001", (JaxbNode)t, 1);
    }

    /**
     * getter.
     * @return persistence-config
     */
    public PersistenceConfigType getPersistenceConfig()
    {
      return (PersistenceConfigType)super.getElement("persistence-config", "http://xmlns.oracle.com/mds/config_10_1_3_001", new PersistenceConfigTypeImpl(this.getOwnerDocument()), 1);
    }

    /**
     * setter.
     * @param t cust-config
     */
    public void setCustConfig(CustConfigType t)
    {
        super.setElement("cust-config", "http://xmlns.oracle.com/mds/config_10_1_3_001", (JaxbNode)t, 2);
    }

    /**
     * getter.
     * @return cust-config
     */
    public CustConfigType getCustConfig()
    {
      return (CustConfigType)super.getElement("cust-config", "http://xmlns.oracle.com/mds/config_10_1_3_001", new CustConfigTypeImpl(this.getOwnerDocument()), 2);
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
        // Nodes without a DOM local name, such as text or comments, cannot match any child and are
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

// The three tests are independent rather than chained, but an element name can satisfy at most one
// of them.
if(elm != null && elm.equals("type-config") && nsUri.equals("http://xmlns.oracle.com/mds/config_10_1_3_001"))
 {
 // Slot 0 is the index used by setTypeConfig and getTypeConfig; likewise 1 and 2 below pair with
 // the persistence-config and cust-config accessors.
 super.setNodeArrayValue(0, curChild);
 }

if(elm != null && elm.equals("persistence-config") && nsUri.equals("http://xmlns.oracle.com/mds/config_10_1_3_001"))
 {
 super.setNodeArrayValue(1, curChild);
 }

if(elm != null && elm.equals("cust-config") && nsUri.equals("http://xmlns.oracle.com/mds/config_10_1_3_001"))
 {
 super.setNodeArrayValue(2, curChild);
 }

        curChild = (XMLNode)curChild.getNextSibling();
        i++;
 }
  super.populateNodeArray(n);
    }

    /**
     * Positions in this array line up with slots 0 to 2 used by the accessors and by
     * populateNodeArray.
     */
    static final Object[] _MdsConfigType=new Object[] {"type-config", "persistence-config",  "cust-config"};

    protected Object[] getSchemaObject()
    {
      return _MdsConfigType;
    }
}
