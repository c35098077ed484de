/*
 * Builds the DOM-backed objects of this configuration schema and wraps parsed configuration
 * elements in them. Every create method and newInstance construct an implementation class on the
 * one XMLDocument the factory makes in its constructor, so all objects from one factory belong to
 * the same document. unmarshal works the other way: it picks the implementation class by an
 * existing element's local name and builds it on that element. newInstance and unmarshal recognise
 * the same five root types: cust-config, type-config, metadata-store, persistence-config and
 * mds-config.
 */
package oracle.mds.internal.config.config_10_1_3_001;

import java.io.File;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;

public class ObjectFactory
{
  public ObjectFactory()
  {
    // Created once, when the factory is constructed, so every create method can hand it straight
    // to an implementation constructor.
    ownerDocument = new XMLDocument();
  }

  public PersistenceConfigType createPersistenceConfigType()
  {
    return new PersistenceConfigTypeImpl(ownerDocument);
  }

  public PersistenceConfigType.MetadataStoresType createPersistenceConfigTypeMetadataStoresType()
  {
    return new PersistenceConfigTypeImpl.MetadataStoresTypeImpl(ownerDocument);
  }

  public MdsConfigType createMdsConfigType()
  {
    return new MdsConfigTypeImpl(ownerDocument);
  }

  public TypeDefinitionsType createTypeDefinitionsType()
  {
    return new TypeDefinitionsTypeImpl(ownerDocument);
  }

  /**
   * The value overloads construct the element and then call setValue, while their no-argument
   * twins return it with no value. Each call yields a new node, so two calls with the same string
   * give two separate url elements.
   */
  public TypeDefinitionsType.Url createTypeDefinitionsTypeUrl(String value)
  {
    TypeDefinitionsType.Url rvalue = new TypeDefinitionsTypeImpl.UrlImpl(ownerDocument);
    rvalue.setValue(value);
    return rvalue;
  }

  public TypeDefinitionsType.Url createTypeDefinitionsTypeUrl()
  {
    TypeDefinitionsType.Url rvalue = new TypeDefinitionsTypeImpl.UrlImpl(ownerDocument);
    return rvalue;
  }

  public TypeDefinitionsType.Mds createTypeDefinitionsTypeMds(String value)
  {
    TypeDefinitionsType.Mds rvalue = new TypeDefinitionsTypeImpl.MdsImpl(ownerDocument);
    rvalue.setValue(value);
    return rvalue;
  }

  public TypeDefinitionsType.Mds createTypeDefinitionsTypeMds()
  {
    TypeDefinitionsType.Mds rvalue = new TypeDefinitionsTypeImpl.MdsImpl(ownerDocument);
    return rvalue;
  }

  public TypeDefinitionsType.File createTypeDefinitionsTypeFile(String value)
  {
    TypeDefinitionsType.File rvalue = new TypeDefinitionsTypeImpl.FileImpl(ownerDocument);
    rvalue.setValue(value);
    return rvalue;
  }

  public TypeDefinitionsType.File createTypeDefinitionsTypeFile()
  {
    TypeDefinitionsType.File rvalue = new TypeDefinitionsTypeImpl.FileImpl(ownerDocument);
    return rvalue;
  }

  public TypeDefinitionsType.Classpath createTypeDefinitionsTypeClasspath(String value)
  {
    TypeDefinitionsType.Classpath rvalue = new TypeDefinitionsTypeImpl.ClasspathImpl(ownerDocument);
    rvalue.setValue(value);
    return rvalue;
  }

  public TypeDefinitionsType.Classpath createTypeDefinitionsTypeClasspath()
  {
    TypeDefinitionsType.Classpath rvalue = new TypeDefinitionsTypeImpl.ClasspathImpl(ownerDocument);
    return rvalue;
  }

  public CustConfig createCustConfig()
  {
    return new CustConfigImpl(ownerDocument);
  }

  public TypeConfig createTypeConfig()
  {
    return new TypeConfigImpl(ownerDocument);
  }

  public PropertyType createPropertyType()
  {
    return new PropertyTypeImpl(ownerDocument);
  }

  public MetadataStore createMetadataStore()
  {
    return new MetadataStoreImpl(ownerDocument);
  }

  public PersistenceConfig createPersistenceConfig()
  {
    return new PersistenceConfigImpl(ownerDocument);
  }

  public MdsConfig createMdsConfig()
  {
    return new MdsConfigImpl(ownerDocument);
  }

  public MatchType createMatchType()
  {
    return new MatchTypeImpl(ownerDocument);
  }

  public MatchType.CustomizationClassType createMatchTypeCustomizationClassType()
  {
    return new MatchTypeImpl.CustomizationClassTypeImpl(ownerDocument);
  }

  public MetadataStoreType createMetadataStoreType()
  {
    return new MetadataStoreTypeImpl(ownerDocument);
  }

  public CustConfigType createCustConfigType()
  {
    return new CustConfigTypeImpl(ownerDocument);
  }

  public TypeConfigType createTypeConfigType()
  {
    return new TypeConfigTypeImpl(ownerDocument);
  }

  /**
   * Matches the interface by its fully qualified name, not by identity, so only the five root
   * interfaces listed are recognised. Any other class, including the *Type interfaces and the
   * implementation classes themselves, yields null rather than an exception.
   */
  public Object newInstance(Class javaContentInterface)
    throws JAXBException
  {
    Object jaxbe = null;
    String name = javaContentInterface.getName();
    try
    {
      if ( name.equals("oracle.mds.internal.config.config_10_1_3_001.CustConfig"))
      {
        return new CustConfigImpl(ownerDocument);
      }
      else
        if ( name.equals("oracle.mds.internal.config.config_10_1_3_001.TypeConfig"))
        {
          return new TypeConfigImpl(ownerDocument);
        }
        else
          if ( name.equals("oracle.mds.internal.config.config_10_1_3_001.MetadataStore"))
          {
            return new MetadataStoreImpl(ownerDocument);
          }
          else
            if ( name.equals("oracle.mds.internal.config.config_10_1_3_001.PersistenceConfig"))
            {
              return new PersistenceConfigImpl(ownerDocument);
            }
            else
              if ( name.equals("oracle.mds.internal.config.config_10_1_3_001.MdsConfig"))
              {
                return new MdsConfigImpl(ownerDocument);
              }
              else
                return null;
    }
    catch(Exception e)
    {
      // A failure while constructing is rethrown as JAXBException carrying only the cause's
      // toString text, not the cause object.
      throw new JAXBException(e.toString());
    }
    
  }

  /**
   * Properties are not supported: reads always give null, and setProperty discards its arguments.
   */
  public Object getProperty(String name)
  {
    return null;
  }

  public void setProperty(String name, Object value)
  {
  }

  /**
   * Chooses the wrapper by local name only and never checks the namespace, so a persistence-config
   * element in any namespace is wrapped too. The wrapper is built on the given element, not on
   * ownerDocument.
   */
  public Object unmarshal(Node node)
    throws UnmarshalException
  {
    // This read is outside the try, but a null local name fails at the first equals inside it, so
    // it still surfaces as UnmarshalException.
    String localName = node.getLocalName();
    try
    {
      if ( localName.equals("cust-config"))
      {
        // The cast throws if the node is not an XMLElement, and that ClassCastException is caught
        // below and turned into UnmarshalException.
        return new CustConfigImpl((XMLElement)node);
      }
      else
        if ( localName.equals("type-config"))
        {
          return new TypeConfigImpl((XMLElement)node);
        }
        else
          if ( localName.equals("metadata-store"))
          {
            return new MetadataStoreImpl((XMLElement)node);
          }
          else
            if ( localName.equals("persistence-config"))
            {
              return new PersistenceConfigImpl((XMLElement)node);
            }
            else
              if ( localName.equals("mds-config"))
              {
                return new MdsConfigImpl((XMLElement)node);
              }
              else
                return null;
    }
    catch(Exception e)
    {
      throw new UnmarshalException(e.toString());
    }
    
  }

  /**
   * Builds a file URL from a fixed absolute path on the local file system. Nothing checks whether
   * the file exists, and a conversion failure propagates as the declared Exception.
   */
  public Object getSchemaLocation()
    throws Exception
  {
    File file = new File("C:/ADE/iibuild_jdevadf_1013_nt/jtmds/src/config/xsd_files/mdsConfig.xsd");
    java.net.URL url = file.toURL();
    return url;
  }

  /**
   * The document shared by every node this factory creates; nodes from two different factories
   * belong to two different documents.
   */
  private XMLDocument ownerDocument;
}
