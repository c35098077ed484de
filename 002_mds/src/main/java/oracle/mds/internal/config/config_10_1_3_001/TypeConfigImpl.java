/*
 * Root type-config element that only defaults its name to type-config in the configuration
 * namespace; it inherits the type-definitions child handling from TypeConfigTypeImpl.
 */
package oracle.mds.internal.config.config_10_1_3_001;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class TypeConfigImpl
       extends TypeConfigTypeImpl
       implements TypeConfig
{

  public TypeConfigImpl(XMLDocument ownerDocument)
  {
    super("type-config", 
          "http://xmlns.oracle.com/mds/config_10_1_3_001", ownerDocument);
  }

  public TypeConfigImpl(String lexicalName, String namespaceURI, 
                        XMLDocument ownerDocument)
  {
    super(lexicalName, namespaceURI, ownerDocument);
  }

  /**
   * Used by ObjectFactory.unmarshal to wrap a parsed type-config element.
   */
  public TypeConfigImpl(XMLElement xmlNode)
  {
    super(xmlNode);
  }

}
