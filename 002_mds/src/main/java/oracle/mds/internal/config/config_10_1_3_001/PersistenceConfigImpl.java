/*
 * Root persistence-config element that adds no behaviour: it only defaults the element name to
 * persistence-config in the configuration namespace and inherits the metadata-stores handling of
 * PersistenceConfigTypeImpl.
 */
package oracle.mds.internal.config.config_10_1_3_001;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class PersistenceConfigImpl
       extends PersistenceConfigTypeImpl
       implements PersistenceConfig
{

  public PersistenceConfigImpl(XMLDocument ownerDocument)
  {
    super("persistence-config", "http://xmlns.oracle.com/mds/config_10_1_3_001", ownerDocument);
  }

  public PersistenceConfigImpl(String lexicalName, String namespaceURI, XMLDocument ownerDocument)
  {
    super(lexicalName, namespaceURI, ownerDocument);
  }

  /**
   * Wraps an already parsed element, as ObjectFactory.unmarshal does.
   */
  public PersistenceConfigImpl(XMLElement xmlNode)
  {
    super(xmlNode);
  }

}
