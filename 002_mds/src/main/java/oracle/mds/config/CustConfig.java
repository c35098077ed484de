/*
 * Holds customization mappings and answers lookups against them. Each mapping ties a path pattern,
 * a type namespace and a local name to a list of customization class instances. Mappings come
 * either as a ready array or from a configuration element that is unmarshalled into a bean; each
 * match entry in the bean becomes one mapping, and its class names are loaded and instantiated.
 * Every mapping is registered in a NamespaceMap, which findMapping queries, and the array is kept
 * for getMappings.
 */
package oracle.mds.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.mds.cust.CustClassList;
import oracle.mds.cust.CustomizationClass;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.config.config_10_1_3_001.CustConfigType;
import oracle.mds.internal.config.config_10_1_3_001.MatchType;
import oracle.mds.internal.util.MDSLogger;
import oracle.mds.internal.util.NamespaceMap;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;

public class CustConfig {

  /**
   * Keeps the caller's array itself, not a copy, and registers each mapping in array order; a null
   * array leaves no mappings and makes getMappings return null.
   */
  public CustConfig(CustClassListMapping[] mappings)
    throws MDSConfigurationException
  {
    this.mMappings = mappings;
    if (this.mMappings != null)
    {
      int count = this.mMappings.length;
      for (int i = 0; i < count; ++i) {
        CustClassListMapping mapping = mappings[i];
        this.mPathMapList.registerMapping(mapping.getNamePattern(), mapping.getNamespace(), mapping.getLocalName(), mapping.getCustClassList());
      }
    }
  }
  public CustConfig(Element element) throws MDSConfigurationException {
    if (element == null) throw new MDSConfigurationException("CONFIG_INIT_NULL_ELEM", new Object[] { CustConfig.class.getName() });
    Object bean = MDSConfig.getBeanFromElement((XMLElement)element);
    try
    {
      // A bean of the wrong type and a missing bean get different message keys, naming either the
      // bean's class or the element's tag.
      if ((bean == null) || (!(bean instanceof CustConfigType)))
      {
        if (bean != null) throw new MDSConfigurationException("CONFIG_INVALID_DATA", new Object[] { bean.getClass().getName(), CustConfig.class.getName() });
        throw new MDSConfigurationException("CONFIG_INVALID_ELEMENT2", new Object[] { element.getTagName(), CustConfig.class.getName() });
      }

      loadFromBean((CustConfigType)bean);
    } catch (MDSRuntimeException e) {
      // Both failure kinds are logged against the URI of the document holding the element, then
      // rethrown unchanged so callers still see the original exception.
      MDSLogger.log(MDSLogger.ERROR, "oracle.mds.exception.MDSResources", "CONFIG_INVALID_DOCUMENT", new Object[] { MDSConfig.getURI(element) });

      throw e;
    } catch (MDSConfigurationException e) {
      MDSLogger.log(MDSLogger.ERROR, "oracle.mds.exception.MDSResources", "CONFIG_INVALID_DOCUMENT", new Object[] { MDSConfig.getURI(element) });

      throw e;
    } }

  public CustClassList findMapping(String path, String namespace, String localName) {
    // The cast holds because both loading paths here register only the CustClassList taken from
    // each mapping.
    return ((CustClassList)this.mPathMapList.findMapping(path, namespace, localName));
  }
  public CustClassListMapping[] getMappings() {
    // Returns a shallow copy, so callers cannot reorder or replace this config's entries, though
    // the mapping objects themselves are shared.
    return ((this.mMappings != null) ? (CustClassListMapping[])this.mMappings.clone() : null);
  }

  CustConfig(CustConfigType custConfigType) throws MDSConfigurationException
  {
    loadFromBean(custConfigType);
  }
  void loadFromBean(CustConfigType custConfigType) throws MDSConfigurationException {
    ArrayList mappingList = new ArrayList();
    List matches = custConfigType.getMatch();
    Iterator iterator = null;
    if (matches != null)
    {
      iterator = matches.iterator();
    }

    if (iterator != null) {
      while (iterator.hasNext())
      {
        MatchType match = (MatchType)iterator.next();
        String path = match.getPath();
        String typeNamespace = match.getTypeNamespace();
        String typeLocalName = match.getTypeLocalName();
        // Classes are resolved while the mappings are built and registration comes only after the
        // loop, so one bad class name aborts the load before any mapping is registered.
        CustClassList custClassList = getCustClassList(match.getCustomizationClass());

        mappingList.add(new CustClassListMapping(path, typeNamespace, typeLocalName, custClassList));
      }

    }

    // A missing match list yields an empty array rather than null, so getMappings then returns a
    // zero-length array.
    this.mMappings = (CustClassListMapping[])mappingList.toArray(new CustClassListMapping[mappingList.size()]);

    int count = this.mMappings.length;
    for (int i = 0; i < count; ++i) {
      CustClassListMapping mapping = this.mMappings[i];
      this.mPathMapList.registerMapping(mapping.getNamePattern(), mapping.getNamespace(), mapping.getLocalName(), mapping.getCustClassList());
    }
  }

  private CustClassList getCustClassList(List custClassTypes)
    throws MDSConfigurationException
  {
    ArrayList custClasses = new ArrayList();

    Iterator iterator = null;

    // Names resolve against the current thread's context class loader, not the loader of this
    // class.
    ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();

    if (custClassTypes != null)
    {
      iterator = custClassTypes.iterator();
    }

    if (iterator != null) {
      while (iterator.hasNext())
      {
        String className = ((MatchType.CustomizationClassType)iterator.next()).getName();
        try
        {
          // The true argument runs static initialization at load time.
          Class custClass = Class.forName(className, true, contextClassLoader);

          if (CustomizationClass.class.isAssignableFrom(custClass))
          {
            CustomizationClass customizationClass = (CustomizationClass)custClass.newInstance();

            custClasses.add(customizationClass);
          }
          else
          {
            throw new MDSConfigurationException("CONFIG_CUST_INVALID_CLASS", new Object[] { className, CustomizationClass.class.getName() });
          }

        }
        catch (ClassNotFoundException e)
        {
        	throw new MDSConfigurationException("CLASS_LOAD_FAIL", new Object[] { className });
        }
        catch (MDSConfigurationException e) {
        	throw e;
        }
        catch (Exception e) {
        	// Any other exception, for example from a class without an accessible no-argument
        	// constructor, becomes CLASS_INST_FAIL.
        	throw new MDSConfigurationException("CLASS_INST_FAIL", new Object[] { className });
        }

      }

    }

    // Instances keep the order of the configured names, and a null list gives an empty
    // CustClassList.
    CustomizationClass[] customizationClasses = (CustomizationClass[])custClasses.toArray(new CustomizationClass[custClasses.size()]);

    return new CustClassList(customizationClasses);
  }

  private NamespaceMap mPathMapList = new NamespaceMap();
  private CustClassListMapping[] mMappings;
}
