/*
 * Maps the metadata-store element: unqualified class-name and id attributes plus a repeated
 * property child. Attribute values pass through the anySimpleType converters on both set and get.
 * populateNodeArray collects each property element into list slot 0, which getProperty reads.
 * createJaxbNode wraps those elements as PropertyTypeImpl instances.
 */
package oracle.mds.internal.config.config_10_1_3_001;

import java.util.List;

import oracle.xml.jaxb.JaxbDatatypeConverter;
import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

/**
 * MetadataStoreTypeImpl class.
 */
public class MetadataStoreTypeImpl extends JaxbNode implements MetadataStoreType
{
    /**
     * Constructor.
     * @param owner owner
     */
    public MetadataStoreTypeImpl(XMLDocument owner)
    {
        super("metadata-store-type", "http://xmlns.oracle.com/mds/config_10_1_3_001", owner);
    }

    /**
     * Constructor.
     * @param l l
     * @param s s
     * @param owner owner
     */
    public MetadataStoreTypeImpl(String l, String s, XMLDocument owner)
    {
        super(l, s, owner);
    }

    /**
     * Constructor.
     * @param n n
     */
    public MetadataStoreTypeImpl(XMLElement n)
    {
        super(n);
    }

    /**
     * setter.
     * @param s s
     */
    public void setClassName(String s)
    {
        // Stored in the empty namespace; the getter must use the matching parseAnySimpleType so
        // the value reads back as written.
        super.setJaxbAttr("class-name", "", JaxbDatatypeConverter.printAnySimpleType(s));
    }
    /**
     * getter.
     * @return s
     */
    public String getClassName()
    {
        return JaxbDatatypeConverter.parseAnySimpleType(super.getJaxbAttr("class-name", ""));
    }
    /**
     * setter.
     * @param s s
     */
    public void setId(String s)
    {
        super.setJaxbAttr("id", "", JaxbDatatypeConverter.printAnySimpleType(s));
    }
    /**
     * getter.
     * @return s
     */
    public String getId()
    {
        return JaxbDatatypeConverter.parseAnySimpleType(super.getJaxbAttr("id", ""));
    }

    /**
     * getter.
     * @return property list
     */
    public List getProperty()
    {
     // Index 0, the name and the namespace must agree with the setNodeVectorValue call in
     // populateNodeArray for parsed properties to appear here.
     return super.getList("property", "http://xmlns.oracle.com/mds/config_10_1_3_001", this, 0);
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
    // Turning a null namespace into an empty string lets the comparison below return false for
    // unqualified elements.
    if(nsUri==null)
      {nsUri = "";}

if(elm.equals("property") && nsUri.equals("http://xmlns.oracle.com/mds/config_10_1_3_001"))
      return new PropertyTypeImpl((XMLElement)n);

// Any element other than a property in the configuration namespace gets no typed wrapper.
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

        // Each matching property child is registered in document order; other elements are not
        // recorded here.
        if(elm != null && elm.equals("property") && nsUri.equals("http://xmlns.oracle.com/mds/config_10_1_3_001"))
         {
           super.setNodeVectorValue("property", "http://xmlns.oracle.com/mds/config_10_1_3_001", this, 0, curChild);
         }

        curChild = (XMLNode)curChild.getNextSibling();
        i++;
      }
    super.populateNodeArray(n);
  }

    static final Object[]
      _Property=new Object[0];

  /**
   * The single entry stands for the property list at index 0.
   */
  static final Object[] _MetadataStoreType={_Property};

    protected Object[] getSchemaObject()
    {
      return _MetadataStoreType;
    }
}
