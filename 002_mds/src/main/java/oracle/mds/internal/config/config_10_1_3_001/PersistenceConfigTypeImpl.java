/*
 * Binds a persistence configuration element to its single metadata-stores child, which in turn
 * holds a single metadata-store child. Each class keeps its child in schema slot 0, the index of
 * that child's name in its schema array. The setters, getters and populateNodeArray all address
 * that slot. populateNodeArray fills the slot from a parsed element's children before handing on
 * to JaxbNode.populateNodeArray.
 */
package oracle.mds.internal.config.config_10_1_3_001;

import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class PersistenceConfigTypeImpl
       extends JaxbNode
       implements PersistenceConfigType
{

  public PersistenceConfigTypeImpl(XMLDocument ownerDocument)
  {
    super("persistence-config-type", "http://xmlns.oracle.com/mds/config_10_1_3_001", ownerDocument);
  }

  public PersistenceConfigTypeImpl(String lexicalName, String namespaceURI, XMLDocument ownerDocument)
  {
    super(lexicalName, namespaceURI, ownerDocument);
  }

  public PersistenceConfigTypeImpl(XMLElement xmlNode)
  {
    super(xmlNode);
  }

  public void setMetadataStores(PersistenceConfigType.MetadataStoresType metadataStores)
  {
    // Replaces whatever is in slot 0. The argument must be a JaxbNode subclass, or the cast throws
    // ClassCastException.
    super.setElement("metadata-stores", "http://xmlns.oracle.com/mds/config_10_1_3_001", (JaxbNode)metadataStores, 0);
  }

  public PersistenceConfigType.MetadataStoresType getMetadataStores()
  {
    // getElement receives a fresh MetadataStoresTypeImpl on this node's owner document together
    // with slot 0. Its result is cast, so it must be a MetadataStoresType.
    return (MetadataStoresType)super.getElement("metadata-stores", "http://xmlns.oracle.com/mds/config_10_1_3_001", new MetadataStoresTypeImpl(this.getOwnerDocument()), 0);
  }

  /**
   * Returns null for every child, whatever its name or namespace.
   */
  public Object createJaxbNode(XMLNode celem)
  {
    String tagName = celem.getLocalName();
    String nameSpace = celem.getNamespaceURI();
    if (nameSpace == null)
      nameSpace = "";    
    return null;
  }

  public void populateNodeArray(XMLNode xmlNode)
  {
    XMLNode xmlChild = (XMLNode) xmlNode.getFirstChild();
    int ent_index = 0;    
    while (xmlChild != null)
    {
      String tagName = xmlChild.getLocalName();
      String nameSpace = xmlChild.getNamespaceURI();
      // Children without a local name, such as text and comment nodes, are skipped.
      if (tagName == null)
      {
        xmlChild = (XMLNode)xmlChild.getNextSibling();
        ent_index = ent_index + 1;
        continue;
      }
      // A child in no namespace gets "" so the equals test below can run without a null check.
      if (nameSpace == null)
        nameSpace = "";
      
      // Each matching child overwrites slot 0, so when there are two metadata-stores children the
      // later one is kept.
      if (tagName != null && tagName.equals("metadata-stores")&& nameSpace.equals("http://xmlns.oracle.com/mds/config_10_1_3_001"))
        super.setNodeArrayValue(0, xmlChild);
      
      xmlChild = (XMLNode)xmlChild.getNextSibling();
      ent_index = ent_index + 1;
    }
    super.populateNodeArray(xmlNode);
  }

  /**
   * Same pattern one level down: the single metadata-store child of metadata-stores sits in slot
   * 0.
   */
  public static class MetadataStoresTypeImpl
         extends JaxbNode
         implements PersistenceConfigType.MetadataStoresType
  {
    /**
     * Child element names by slot index; index 0 is metadata-store.
     */
    static final Object[] _MetadataStoresType = {
      "metadata-store"
    };

    public MetadataStoresTypeImpl(XMLDocument ownerDocument)
    {
      super("metadata-stores", "http://xmlns.oracle.com/mds/config_10_1_3_001", ownerDocument);
    }

    public MetadataStoresTypeImpl(String lexicalName, String namespaceURI, XMLDocument ownerDocument)
    {
      super(lexicalName, namespaceURI, ownerDocument);
    }

    public MetadataStoresTypeImpl(XMLElement xmlNode)
    {
      super(xmlNode);
    }

    public void setMetadataStore(MetadataStoreType metadataStore)
    {
      super.setElement("metadata-store", "http://xmlns.oracle.com/mds/config_10_1_3_001", (JaxbNode)metadataStore, 0);
    }

    public MetadataStoreType getMetadataStore()
    {
      return (MetadataStoreType)super.getElement("metadata-store", "http://xmlns.oracle.com/mds/config_10_1_3_001", new MetadataStoreTypeImpl(this.getOwnerDocument()), 0);
    }

    protected Object[] getSchemaObject()
    {
      return _MetadataStoresType;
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
        
        // As in the outer class, a later metadata-store child replaces an earlier one in slot 0.
        if (tagName != null && tagName.equals("metadata-store")&& nameSpace.equals("http://xmlns.oracle.com/mds/config_10_1_3_001"))
          super.setNodeArrayValue(0, xmlChild);
        
        xmlChild = (XMLNode)xmlChild.getNextSibling();
        ent_index = ent_index + 1;
      }
      super.populateNodeArray(xmlNode);
    }

  }

  /**
   * Slot table for this type: index 0 is metadata-stores, the index passed to setElement,
   * getElement and setNodeArrayValue above.
   */
  static final Object[] _PersistenceConfigType = {
    "metadata-stores"
  };

  protected Object[] getSchemaObject()
  {
    return _PersistenceConfigType;
  }

}
