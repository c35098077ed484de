/*
 * Maps the match element of the MDS configuration schema: three unqualified attributes
 * (type-local-name, type-namespace and path) and a repeated customization-class child that carries
 * a name attribute. Setters convert values with JaxbDatatypeConverter before storing them as
 * attributes, and getters parse them back with the paired converter. populateNodeArray registers
 * each customization-class child in list slot 0, which getCustomizationClass reads. createJaxbNode
 * wraps such children as CustomizationClassTypeImpl instances. The nested type handles no child
 * elements of its own.
 */
package oracle.mds.internal.config.config_10_1_3_001;

import java.util.List;

import oracle.xml.jaxb.JaxbDatatypeConverter;
import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

/**
 * MatchTypeImpl class.
 */
public class MatchTypeImpl extends JaxbNode implements MatchType
{
    /**
     * Constructor.
     * @param d d
     */
    public MatchTypeImpl(XMLDocument d)
    {
        super("match-type", "http://xmlns.oracle.com/mds/config_10_1_3_001", d);
    }

    /**
     * Constructor.
     * @param l l
     * @param s s
     * @param owner owner
     */
    public MatchTypeImpl(String l, String s, XMLDocument owner)
    {
        super(l, s, owner);
    }

    /**
     * Constructor.
     * @param n n
     */
    public MatchTypeImpl(XMLElement n)
    {
        super(n);
    }

    /**
     * setter.
     * @param s s
     */
    public void setTypeLocalName(String s)
    {
        // Attributes use the empty namespace, unlike child elements, which live in the
        // configuration namespace; the print/parse pair chosen here must match the one in the
        // getter.
        super.setJaxbAttr("type-local-name", "", JaxbDatatypeConverter.printString(s));
    }
    /**
     * getter.
     * @return s
     */
    public String getTypeLocalName()
    {
        return JaxbDatatypeConverter.parseString(super.getJaxbAttr("type-local-name", ""));
    }
    /**
     * setter.
     * @param s s
     */
    public void setTypeNamespace(String s)
    {
        // Unlike the other two attributes, type-namespace goes through the anySimpleType
        // converters, both when it is set and when it is read.
        super.setJaxbAttr("type-namespace", "", JaxbDatatypeConverter.printAnySimpleType(s));
    }
    /**
     * getter.
     * @return s
     */
    public String getTypeNamespace()
    {
        return JaxbDatatypeConverter.parseAnySimpleType(super.getJaxbAttr("type-namespace", ""));
    }
    /**
     * setter.
     * @param s s
     */
    public void setPath(String s)
    {
        super.setJaxbAttr("path", "", JaxbDatatypeConverter.printString(s));
    }
    /**
     * getter.
     * @return s
     */
    public String getPath()
    {
        return JaxbDatatypeConverter.parseString(super.getJaxbAttr("path", ""));
    }

    /**
     * getter.
     * @return custom class list
     */
    public List getCustomizationClass()
    {
     // Reads list slot 0, the slot that populateNodeArray fills with customization-class children;
     // name, namespace and index must stay in step with that call.
     return super.getList("customization-class", "http://xmlns.oracle.com/mds/config_10_1_3_001", this, 0);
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
    if(nsUri==null)
      {nsUri = "";}

// Only a customization-class element in the configuration namespace gets a typed wrapper; any
// other node yields null.
if(elm.equals("customization-class") && nsUri.equals("http://xmlns.oracle.com/mds/config_10_1_3_001"))
      return new CustomizationClassTypeImpl((XMLElement)n);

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
        // Non-element nodes such as text and comments have no DOM local name and are passed over.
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

// Every matching child is registered in document order under the same list slot; other child
// elements are not recorded here.
if(elm != null && elm.equals("customization-class") && nsUri.equals("http://xmlns.oracle.com/mds/config_10_1_3_001"))
 {
 super.setNodeVectorValue("customization-class", "http://xmlns.oracle.com/mds/config_10_1_3_001", this, 0, curChild);
 }

        curChild = (XMLNode)curChild.getNextSibling();
        i++;
 }
  super.populateNodeArray(n);
    }

    //impl of the inner class
    public static class CustomizationClassTypeImpl extends JaxbNode implements CustomizationClassType
    {
        /**
         * Constructor.
         * @param d d
         */
        public CustomizationClassTypeImpl(XMLDocument d)
        {
            super("customization-class", "http://xmlns.oracle.com/mds/config_10_1_3_001", d);
        }

        /**
         * Constructor.
         * @param n n
         */
        public CustomizationClassTypeImpl(XMLElement n)
        {
            super(n);
        }


        /**
         * Constructor.
         * @param l l
         * @param s s
         * @param owner owner
         */
        public CustomizationClassTypeImpl(String l, String s, XMLDocument owner)
        {
            super(l, s, owner);
        }


        /**
         * setter.
         * @param s s
         */
        public void setName(String s)
        {
            // The name attribute is unqualified and stored as a plain string.
            super.setJaxbAttr("name", "", JaxbDatatypeConverter.printString(s));
        }
        /**
         * getter.
         * @return s
         */
        public String getName()
        {
            return JaxbDatatypeConverter.parseString(super.getJaxbAttr("name", ""));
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

        // Children are only traversed: no element name is tested, so nothing is recorded before
        // the superclass call.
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

        curChild = (XMLNode)curChild.getNextSibling();
        i++;
              }
          super.populateNodeArray(n);
}

           /**
            * An empty schema object, in line with this type handling no child elements.
            */
           static final Object[] _CustomizationClassType=new Object[0];

   protected Object[] getSchemaObject()
   {
     return _CustomizationClassType;
   }

} // end of inner class

    static final Object[]
      _CustomizationClass=new Object[0];

  /**
   * Its single entry sits at position 0, the same index the customization-class list uses
   * throughout this class.
   */
  static final Object[] _MatchType={_CustomizationClass};

    protected Object[] getSchemaObject()
    {
      return _MatchType;
    }
}
