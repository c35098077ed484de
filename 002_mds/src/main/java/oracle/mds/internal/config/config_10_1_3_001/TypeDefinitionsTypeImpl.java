/*
 * Binds a type-definitions element whose children form one mixed list of url, mds, file and
 * classpath entries, each a simple element that carries only text. All four kinds share schema
 * slot 0. populateNodeArray passes every matching child to setNodeVectorValue for that slot, and
 * getUrlOrMdsOrFile reads it back through getList. createJaxbNode turns a child element into the
 * matching nested wrapper class. The four nested classes differ only in their default element
 * name.
 */
package oracle.mds.internal.config.config_10_1_3_001;

import java.util.List;

import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class TypeDefinitionsTypeImpl
       extends JaxbNode
       implements TypeDefinitionsType
{
  public TypeDefinitionsTypeImpl(XMLDocument ownerDocument)
  {
    super("type-definitions-type", 
          "http://xmlns.oracle.com/mds/config_10_1_3_001", ownerDocument);
  }

  public TypeDefinitionsTypeImpl(String lexicalName, String namespaceURI, 
                                 XMLDocument ownerDocument)
  {
    super(lexicalName, namespaceURI, ownerDocument);
  }

  public TypeDefinitionsTypeImpl(XMLElement xmlNode)
  {
    super(xmlNode);
  }

  public List getUrlOrMdsOrFile()
  {
    // Reads slot 0, which holds entries of all four kinds. The name and namespace are left empty
    // because that slot is shared by four element names rather than tied to one.
    return super.getList("", "", this, 0);
  }

  public Object createJaxbNode(XMLNode celem)
  {
    String tagName = celem.getLocalName();
    String nameSpace = celem.getNamespaceURI();
    // An element in no namespace gets "" so it can still match the last branch below.
    if (nameSpace == null)
      nameSpace = "";
    // tagName is used without a null check, so celem must be an element; a node with no local name
    // throws NullPointerException here.
    if (tagName.equals("url") && 
        nameSpace.equals("http://xmlns.oracle.com/mds/config_10_1_3_001"))
    { 
      // The wrapper is built on the existing element, and then the element's text is copied in as
      // its JAXB value. For example, a url element whose text is x gives a UrlImpl whose getValue
      // returns x. The three branches below do the same for mds, file and classpath.
      JaxbNode retVal = new UrlImpl((XMLElement)celem);
      ((JaxbNode)retVal).setJaxbValue(celem.getText());
      return retVal;
    }
    else if (tagName.equals("mds") && 
             nameSpace.equals("http://xmlns.oracle.com/mds/config_10_1_3_001"))
    { 
      JaxbNode retVal = new MdsImpl((XMLElement)celem);
      ((JaxbNode)retVal).setJaxbValue(celem.getText());
      return retVal;
    }
    else if (tagName.equals("file") && 
             nameSpace.equals("http://xmlns.oracle.com/mds/config_10_1_3_001"))
    { 
      JaxbNode retVal = new FileImpl((XMLElement)celem);
      ((JaxbNode)retVal).setJaxbValue(celem.getText());
      return retVal;
    }
    else if (tagName.equals("classpath") && 
             nameSpace.equals("http://xmlns.oracle.com/mds/config_10_1_3_001"))
    { 
      JaxbNode retVal = new ClasspathImpl((XMLElement)celem);
      ((JaxbNode)retVal).setJaxbValue(celem.getText());
      return retVal;
    }
    else if (tagName.equals("UrlOrMdsOrFile") && nameSpace.equals(""))
    { 
      Object retVal =
        (Object)super.createSimpleType("java.lang.Object", (String)celem.getText());
      return retVal;
    }
    // Any other name, or one of the four names in another namespace, gives null.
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
      if (tagName == null)
      {
        xmlChild = (XMLNode)xmlChild.getNextSibling();
        ent_index = ent_index + 1;
        continue;
      }
      if (nameSpace == null)
        nameSpace = "";
      
      if (tagName != null)
      {
        // Each of the four kinds is passed under its own element name but to the same slot 0, in
        // document order, so children such as url, file, url all go into the one list. Children
        // with any other name are ignored.
        if (tagName.equals("url") && nameSpace.equals("http://xmlns.oracle.com/mds/config_10_1_3_001"))
          super.setNodeVectorValue("url", "http://xmlns.oracle.com/mds/config_10_1_3_001", 
                                   this, 0, xmlChild);
        if (tagName.equals("mds") && nameSpace.equals(
                  "http://xmlns.oracle.com/mds/config_10_1_3_001"))
          super.setNodeVectorValue("mds", "http://xmlns.oracle.com/mds/config_10_1_3_001", 
                                   this, 0, xmlChild);
        if (tagName.equals("file") && nameSpace.equals(
                  "http://xmlns.oracle.com/mds/config_10_1_3_001"))
          super.setNodeVectorValue("file", "http://xmlns.oracle.com/mds/config_10_1_3_001", 
                                   this, 0, xmlChild);
        if (tagName.equals("classpath") && nameSpace.equals(
                  "http://xmlns.oracle.com/mds/config_10_1_3_001"))
          super.setNodeVectorValue("classpath", "http://xmlns.oracle.com/mds/config_10_1_3_001", 
                                   this, 0, xmlChild);
      }
      xmlChild = (XMLNode)xmlChild.getNextSibling();
      ent_index = ent_index + 1;
    }
    super.populateNodeArray(xmlNode);
  }
    
  /**
   * Simple-content entry whose value is the element's text, written and read through
   * setJaxbStringValue and getJaxbStringValue.
   */
  public static class UrlImpl
         extends JaxbNode
         implements TypeDefinitionsType.Url
  {
    /**
     * Empty: a url entry has no child element slots.
     */
    static final Object[] _Url = {};

    public UrlImpl(XMLDocument ownerDocument)
    {
      super("url", "http://xmlns.oracle.com/mds/config_10_1_3_001", ownerDocument);
    }

    public UrlImpl(String lexicalName, String namespaceURI, XMLDocument ownerDocument)
    {
      super(lexicalName, namespaceURI, ownerDocument);
    }

    public UrlImpl(XMLElement xmlNode)
    {
      super(xmlNode);
    }

    public void setValue(String value)
    {
      super.setJaxbStringValue(value);
    }

    public String getValue()
    {
      return super.getJaxbStringValue();
    }

    protected Object[] getSchemaObject()
    {
      return _Url;
    }

  }

  /**
   * Same as UrlImpl except that its default element name is mds.
   */
  public static class MdsImpl
         extends JaxbNode
         implements TypeDefinitionsType.Mds
  {
    static final Object[] _Mds = {
    };

    public MdsImpl(XMLDocument ownerDocument)
    {
      super("mds", "http://xmlns.oracle.com/mds/config_10_1_3_001", ownerDocument);
    }

    public MdsImpl(String lexicalName, String namespaceURI, 
                   XMLDocument ownerDocument)
    {
      super(lexicalName, namespaceURI, ownerDocument);
    }

    public MdsImpl(XMLElement xmlNode)
    {
      super(xmlNode);
    }

    public void setValue(String value)
    {
      super.setJaxbStringValue(value);
    }

    public String getValue()
    {
      return super.getJaxbStringValue();
    }

    protected Object[] getSchemaObject()
    {
      return _Mds;
    }

  }

  /**
   * Same as UrlImpl except that its default element name is file.
   */
  public static class FileImpl
         extends JaxbNode
         implements TypeDefinitionsType.File
  {
    static final Object[] _File = {
    };

    public FileImpl(XMLDocument ownerDocument)
    {
      super("file", "http://xmlns.oracle.com/mds/config_10_1_3_001", ownerDocument);
    }

    public FileImpl(String lexicalName, String namespaceURI, 
                    XMLDocument ownerDocument)
    {
      super(lexicalName, namespaceURI, ownerDocument);
    }

    public FileImpl(XMLElement xmlNode)
    {
      super(xmlNode);
    }

    public void setValue(String value)
    {
      super.setJaxbStringValue(value);
    }

    public String getValue()
    {
      return super.getJaxbStringValue();
    }

    protected Object[] getSchemaObject()
    {
      return _File;
    }

  }

  /**
   * Same as UrlImpl except that its default element name is classpath.
   */
  public static class ClasspathImpl
         extends JaxbNode
         implements TypeDefinitionsType.Classpath
  {
    static final Object[] _Classpath = {
    };

    public ClasspathImpl(XMLDocument ownerDocument)
    {
      super("classpath", "http://xmlns.oracle.com/mds/config_10_1_3_001", ownerDocument);
    }

    public ClasspathImpl(String lexicalName, String namespaceURI, 
                         XMLDocument ownerDocument)
    {
      super(lexicalName, namespaceURI, ownerDocument);
    }

    public ClasspathImpl(XMLElement xmlNode)
    {
      super(xmlNode);
    }

    public void setValue(String value)
    {
      super.setJaxbStringValue(value);
    }

    public String getValue()
    {
      return super.getJaxbStringValue();
    }

    protected Object[] getSchemaObject()
    {
      return _Classpath;
    }

  }

  /**
   * Empty name table for the shared list slot.
   */
  static final Object[] _UrlOrMdsOrFile = {
  };

  /**
   * Its single entry sits at index 0, the slot used by getUrlOrMdsOrFile and populateNodeArray.
   * Unlike the other types, that entry is a nested array rather than an element name, since the
   * slot covers four names.
   */
  static final Object[] _TypeDefinitionsType = {
    _UrlOrMdsOrFile
  };

  protected Object[] getSchemaObject()
  {
    return _TypeDefinitionsType;
  }
}
