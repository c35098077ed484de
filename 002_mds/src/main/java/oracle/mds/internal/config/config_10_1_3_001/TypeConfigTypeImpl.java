/*
 * Binds a type configuration element to its single type-definitions child, kept in schema slot 0.
 * The setter, getter and populateNodeArray all address that slot. populateNodeArray fills it from
 * a parsed element before calling JaxbNode.populateNodeArray.
 */
package oracle.mds.internal.config.config_10_1_3_001;

import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class TypeConfigTypeImpl
       extends JaxbNode
       implements TypeConfigType
{

  public TypeConfigTypeImpl(XMLDocument ownerDocument)
  {
    super("type-config-type", "http://xmlns.oracle.com/mds/config_10_1_3_001", ownerDocument);
  }

  public TypeConfigTypeImpl(String lexicalName, String namespaceURI, XMLDocument ownerDocument)
  {
    super(lexicalName, namespaceURI, ownerDocument);
  }

  public TypeConfigTypeImpl(XMLElement xmlNode)
  {
    super(xmlNode);
  }

  public void setTypeDefinitions(TypeDefinitionsType value)
  {
    super.setElement("type-definitions", "http://xmlns.oracle.com/mds/config_10_1_3_001", (JaxbNode)value, 0);
  }

  public TypeDefinitionsType getTypeDefinitions()
  {
    // A fresh TypeDefinitionsTypeImpl on this node's owner document is passed to getElement with
    // slot 0, and the result is cast to TypeDefinitionsType.
    return (TypeDefinitionsType)super.getElement("type-definitions", "http://xmlns.oracle.com/mds/config_10_1_3_001", new TypeDefinitionsTypeImpl(this.getOwnerDocument()), 0);
  }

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
      
      // Only type-definitions children in the configuration namespace are recorded; when there are
      // several, the last one ends up in slot 0.
      if (tagName != null && tagName.equals("type-definitions")&& nameSpace.equals("http://xmlns.oracle.com/mds/config_10_1_3_001"))
        super.setNodeArrayValue(0, xmlChild);
      
      xmlChild = (XMLNode)xmlChild.getNextSibling();
      ent_index = ent_index + 1;
    }
    super.populateNodeArray(xmlNode);
  }

  /**
   * Index 0 is type-definitions, matching the slot used above.
   */
  static final Object[] _TypeConfigType = {
    "type-definitions"
  };

  protected Object[] getSchemaObject()
  {
    return _TypeConfigType;
  }

}
