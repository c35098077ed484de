/*
 * Holds the list of XSD URLs that supply type definitions. The list is built from a caller's URL
 * array, from a configuration DOM element converted to a bean through MDSConfig, or from such a
 * bean directly. The element and bean paths both end in loadFromBean, which turns each url,
 * classpath or file entry into a URL in list order. That method replaces mXSDs only after every
 * entry has resolved. The array is copied on the way in and on every read, so callers cannot
 * change the stored list.
 */
package oracle.mds.config;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.config.config_10_1_3_001.TypeConfigType;
import oracle.mds.internal.config.config_10_1_3_001.TypeDefinitionsType;
import oracle.mds.internal.util.MDSLogger;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;

public class TypeConfig {

 private URL[] mXSDs;

  /** Create type configuration from the URLs of XSDs for type definitions.
   *  @param paramXSDs  URLs of XSDs
   **/
  public TypeConfig(URL[] paramXSDs) {
    // Cloning keeps later edits to the caller's array out of this object; a null array throws
    // NullPointerException here.
    mXSDs = (URL[])paramXSDs.clone();
  }


  /** Create type configuration from XML element.
   *  @param element  XML element for type definition
   **/
  public TypeConfig(Element element) throws MDSConfigurationException {
   
    if (element == null) {
      throw new MDSConfigurationException("CONFIG_INIT_NULL_ELEM",
                                          new Object[] { TypeConfig.class.getName() });
    }
    
    // Errors raised in this block, including the validation errors thrown just below, are logged
    // with the document's URI and then rethrown unchanged.
    try {
      // The cast requires the element to be an Oracle parser XMLElement, and the resulting bean
      // must be a TypeConfigType for the element to be accepted.
      Object bean = MDSConfig.getBeanFromElement((XMLElement)element);
      
      // A wrong bean type and a missing bean get different messages: the first names the bean's
      // class, the second the element's tag name.
      if (bean == null || !(bean instanceof TypeConfigType)) {
        if (bean != null) {
          throw new MDSConfigurationException("CONFIG_INVALID_DATA",
                                              new Object[] { bean.getClass().getName(),
                                                             TypeConfig.class.getName() });
        } else {
          throw new MDSConfigurationException("CONFIG_INVALID_ELEMENT2",
                                              new Object[] { element.getTagName(),
                                                             TypeConfig.class.getName() });
        }
      }
      loadFromBean((TypeConfigType)bean);
    } catch (MDSRuntimeException m) {
      MDSLogger.log(MDSLogger.ERROR,
                    "oracle.mds.exception.MDSResources",
                    "CONFIG_INVALID_DOCUMENT",
                    new Object[] { MDSConfig.getURI(element)});
      throw m;
    } catch (MDSConfigurationException mc) {
      MDSLogger.log(MDSLogger.ERROR,
                    "oracle.mds.exception.MDSResources",
                    "CONFIG_INVALID_DOCUMENT",
                    new Object[] { MDSConfig.getURI(element)});
      throw mc;
    }
  }

  /** Get URLs of XSDs for type definitions.
    * @return  URLs of XSDs
    **/
  public URL[] getXSDs() {
    // Returns a copy so the stored list cannot be changed through the result.
    return (URL[])mXSDs.clone();
  }

  /** Create type configuration from JAXB generated bean.
    * @param config  JAXB bean containing the configuration information
    **/
  TypeConfig(TypeConfigType config) throws MDSConfigurationException {
    loadFromBean(config);
  }

  /**
   * The first entry that fails to resolve aborts with CONFIG_INVALID_TYPE_DEF, and because mXSDs
   * is assigned only at the end, a failure leaves the previous value in place. A missing
   * type-definitions bean or entry list gives an empty array.
   */
  void loadFromBean(TypeConfigType config) throws MDSConfigurationException {
    ArrayList list = new ArrayList();

    // parse configuration
    TypeDefinitionsType typedefsBean = config.getTypeDefinitions();
    Iterator it = null;
    if (typedefsBean != null) {
      List urlList = typedefsBean.getUrlOrMdsOrFile();
      if (urlList != null) {
        it = urlList.iterator();
      }
    }
      
    Object ref;
    
    if (it != null) {
      while (it.hasNext()) {
        ref = it.next();
        if (ref instanceof TypeDefinitionsType.Url) {
          String uriString = ((TypeDefinitionsType.Url)ref).getValue();
          // The message argument shows the raw value between <url> markers, so the failing entry
          // can be identified.
          String bade = new StringBuffer("<url>").append(uriString).append("<url>").toString();
          try {
            list.add(new URL(uriString));
          } catch (MalformedURLException me) {
            throw new MDSConfigurationException("CONFIG_INVALID_TYPE_DEF",
                                                new Object[] { bade});
          }
        } else if (ref instanceof TypeDefinitionsType.Classpath) {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            String path = ((TypeDefinitionsType.Classpath)ref).getValue();
            String bade = new StringBuffer("<classpath>").append(path).append("<classpath>").toString();
            // ClassLoader.getResource takes names without a leading slash, so "/a/b.xsd" is looked
            // up as "a/b.xsd".
            if (path != null && path.startsWith("/")) {
              path = path.substring(1);
            }
            URL url = cl.getResource(path);
            // A resource the context class loader cannot find is a configuration error, not a
            // skipped entry.
            if (url == null) {
              throw new MDSConfigurationException("CONFIG_INVALID_TYPE_DEF",
                                                  new Object[] { bade});
            }
            list.add(url);
        } else if (ref instanceof TypeDefinitionsType.File) {
            String path = ((TypeDefinitionsType.File)ref).getValue();
            String bade = new StringBuffer("< file>").append(path).append("< file>").toString();
            try {
              // File.toURI makes the path absolute, so a relative path resolves against the
              // current working directory.
              list.add(new File(path).toURI().toURL());
            } catch (MalformedURLException me) {
              throw new MDSConfigurationException("CONFIG_INVALID_TYPE_DEF",
                                                  new Object[] { bade});
            }
        } else {
          // Entry kinds other than url, classpath and file are logged as a warning and left out of
          // the list.
          MDSLogger.log(MDSLogger.WARNING,
                        "oracle.mds.exception.MDSResources",
                        "CONFIG_WARN_NOT_SUPPORTED",
                        new Object[] { ref.getClass().getName()});
        }
      }
    }
    mXSDs = (URL[])list.toArray(new URL[list.size()]);
  }


}
