/*
 * Binds a name and value pair held as two unqualified attributes, name and value, of an element
 * with no child elements. Setters convert through JaxbDatatypeConverter.printAnySimpleType and
 * getters through parseAnySimpleType, so both strings are stored as anySimpleType text.
 */
package oracle.mds.internal.config.config_10_1_3_001;

import oracle.xml.jaxb.JaxbDatatypeConverter;
import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class PropertyTypeImpl
       extends JaxbNode
       implements PropertyType
{

  public PropertyTypeImpl(XMLDocument ownerDocument)
  {
    super("property-type", "http://xmlns.oracle.com/mds/config_10_1_3_001", ownerDocument);
  }

  public PropertyTypeImpl(String lexicalName, String namespaceURI, XMLDocument ownerDocument)
  {
    super(lexicalName, namespaceURI, ownerDocument);
  }

  public PropertyTypeImpl(XMLElement xmlNode)
  {
    super(xmlNode);
  }

  public void setValue(String value)
  {
    // The empty namespace argument makes value a no-namespace attribute, as is usual for
    // unqualified XML attributes.
    super.setJaxbAttr("value", "",
                      JaxbDatatypeConverter.printAnySimpleType(value));
  }

  public String getValue()
  {
    return
    JaxbDatatypeConverter.parseAnySimpleType(super.getJaxbAttr("value", ""));
  }

  public void setName(String name)
  {
    super.setJaxbAttr("name", "",
                      JaxbDatatypeConverter.printAnySimpleType(name));
  }

  public String getName()
  {
    return
    JaxbDatatypeConverter.parseAnySimpleType(super.getJaxbAttr("name", ""));
  }

  /**
   * Walks the children but records none, since this type has no element slots; the parent
   * implementation does the rest.
   */
  public void populateNodeArray(XMLNode xmlNode)
  {
    XMLNode xmlChild = (XMLNode) xmlNode.getFirstChild();
    int ent_index = 0;    
    while (xmlChild != null)
    {
      String tagName = xmlChild.getLocalName();
      String nameSpace = xmlChild.getNamespaceURI();
      if (tagName == null)
      {
        xmlChild = (XMLNode)xmlChild.getNextSibling();
        ent_index = ent_index + 1;
        continue;
      }
      if (nameSpace == null)
        nameSpace = "";
      
      xmlChild = (XMLNode)xmlChild.getNextSibling();
      ent_index = ent_index + 1;
    }
    super.populateNodeArray(xmlNode);
  }

  /**
   * No child element names, so getSchemaObject offers no slots.
   */
  static final Object[] _PropertyType = {
  };

  protected Object[] getSchemaObject()
  {
    return _PropertyType;
  }

}
