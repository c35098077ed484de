/*
 * Builds the top-level metadata configuration from a URL, a DOM element or ready-made parts, and
 * exposes its type, customization and persistence sections. A URL is parsed to a DOM, the element
 * is unmarshalled to a JAXB bean, and the bean is turned into the three section objects, each
 * built only if its part is present. The static helpers are shared with the section classes:
 * getBeanFromElement picks the JAXB package from the element's namespace, and getURI names the
 * source document in error logs. Errors are logged with the document URI and then rethrown.
 */
package oracle.mds.config;

import java.io.IOException;
import java.net.URL;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.config.config_10_1_3_001.CustConfigType;
import oracle.mds.internal.config.config_10_1_3_001.MdsConfigImpl;
import oracle.mds.internal.config.config_10_1_3_001.MdsConfigType;
import oracle.mds.internal.config.config_10_1_3_001.PersistenceConfigType;
import oracle.mds.internal.config.config_10_1_3_001.TypeConfigType;
import oracle.mds.internal.util.MDSLogger;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MDSConfig
{
  /**
   * Any section may be passed as null, and its getter then returns null.
   */
  public MDSConfig(TypeConfig typeConfig, PConfig pConfig, CustConfig custConfig)
  {
    this.mTypeConfig = typeConfig;
    this.mPConfig = pConfig;
    this.mCustConfig = custConfig;
  }

  public MDSConfig(Element element)
    throws MDSException, MDSConfigurationException
  {
    if (element == null) throw new MDSConfigurationException("CONFIG_NULL_INIT_PARAM", new Object[] { MDSConfig.class.getName() });
    loadFromElement((XMLElement)element);
  }

  public MDSConfig(URL url)
    throws MDSException, MDSConfigurationException
  {
    if (url == null) throw new MDSConfigurationException("CONFIG_INIT_NULL_URL", new Object[] { MDSConfig.class.getName() });
    try
    {
      DOMParser parser = new DOMParser();
      XMLElement configElement = null;
      XMLDocument document = null;
      NodeList nodeList = null;

      // Whitespace-only text nodes are not kept, and parser diagnostics are written to standard
      // error.
      parser.setPreserveWhitespace(false);
      parser.setErrorStream(System.err);

      parser.parse(url);
      document = parser.getDocument();

      if (document != null) {
        // The search covers the whole document, so the first mds-config element at any depth is
        // used, not only the root element.
        nodeList = document.getElementsByTagName("mds-config");
      }

      if ((nodeList != null) && (nodeList.getLength() > 0)) {
        configElement = (XMLElement)nodeList.item(0);
      }

      if (configElement == null) {
        MDSLogger.log(MDSLogger.ERROR, "oracle.mds.exception.MDSResources", "CONFIG_MISSING_ELEMENT2", new Object[] { url.toString() });

        // The log entry names the source URL, while the thrown exception names only the missing
        // tag.
        throw new MDSConfigurationException("CONFIG_MISSING_ELEMENT", new Object[] { "mds-config" });
      }

      loadFromElement(configElement);
    } catch (SAXException e) {
      MDSLogger.log(MDSLogger.ERROR, "oracle.mds.exception.MDSResources", "CONFIG_INVALID_DOCUMENT", new Object[] { url.toString() });

      // Parse failures and read failures share one log key and one message key, and the original
      // exception is kept as the cause.
      throw new MDSConfigurationException(e, "CONFIG_INVALID_DOCUMENT0", null);
    } catch (IOException e) {
      MDSLogger.log(MDSLogger.ERROR, "oracle.mds.exception.MDSResources", "CONFIG_INVALID_DOCUMENT", new Object[] { url.toString() });

      throw new MDSConfigurationException(e, "CONFIG_INVALID_DOCUMENT0", null);
    }
  }

  public CustConfig getCustConfig()
  {
    return this.mCustConfig;
  }
  public PConfig getPConfig() {
    return this.mPConfig;
  }

  public TypeConfig getTypeConfig()
  {
    return this.mTypeConfig;
  }

  static String getNamespaceURI()
  {
    return BEAN_NSURI;
  }

  /**
   * Returns null for a null element. Otherwise a null unmarshal result is a checked error, while a
   * JAXB failure becomes the unchecked MDSRuntimeException, which the section constructors catch
   * and log separately.
   */
  static Object getBeanFromElement(XMLElement element) throws MDSConfigurationException
  {
    Object bean = null;
    try
    {
      if (element != null)
      {
        // A new JAXB context is built on every call, from the package derived from the element's
        // namespace URI.
        JAXBContext context = JAXBContext.newInstance(getPackageName(element));

        Unmarshaller unmarshaller = context.createUnmarshaller();

        bean = unmarshaller.unmarshal(element);

        if (bean == null)
          throw new MDSConfigurationException("CONFIG_INVALID_ELEMENT", new Object[] { element.getQName() });
      }
    }
    catch (JAXBException e) {
      throw new MDSRuntimeException(e, "CONFIG_INVALID_ELEMENT", new Object[] { element.getQName() });
    }

    return bean;
  }

  /**
   * Returns null when the element is not a parser XMLElement or has no owning document, so a log
   * entry may carry a null URI.
   */
  static String getURI(Element element)
  {
    String uri = null;

    if ((element != null) && (element instanceof XMLElement))
    {
      XMLDocument document = ((XMLElement)element).getDocument();

      if (document != null) {
        uri = document.getDocumentURI();
      }
    }

    return uri;
  }

  private static String getPackageName(Class clazz)
  {
    String className = clazz.getName();
    // Keeps everything before the last dot, so a class name a.b.C yields a.b.
    String packageName = className.substring(0, className.lastIndexOf("."));

    return packageName;
  }

  private static String getLastPackageName(String packageName)
  {
    // With no dot, lastIndexOf gives -1 and the whole string is returned.
    String lastName = packageName.substring(packageName.lastIndexOf(".") + 1);

    return lastName;
  }

  // Maps the element's namespace to the sibling bean package named by the namespace's last path segment.
  private static String getPackageName(XMLElement element)
  {
    String packageName = null;

    if (element == null) return packageName;

    String namespaceURI = element.getNamespaceURI();

    if ((namespaceURI == null) || (namespaceURI.length() <= 0)) return packageName;

    int slashIndex = namespaceURI.lastIndexOf("/");

    if (slashIndex >= 0)
    {
      // For a namespace ending in /abc, the result is the bean package's parent plus .abc; a
      // namespace with no slash yields null.
      packageName = new StringBuffer(String.valueOf(getParentPackageName(BEAN_PACKAGE_NAME))).append(".").append(namespaceURI.substring(slashIndex + 1)).toString();
    }

    return packageName;
  }

  private static String getParentPackageName(String packageName)
  {
    String parentName = null;

    if ((packageName != null) && (packageName.length() > 0)) {
      int dotIndex = packageName.lastIndexOf(".");
      // A dot at index 0, or no dot at all, yields null rather than an empty parent.
      if (dotIndex > 0) {
        parentName = packageName.substring(0, dotIndex);
      }
    }

    return parentName;
  }

  private void loadFromBean(MdsConfigType mdsConfigType)
    throws MDSException, MDSConfigurationException
  {
    // Each section is optional and an absent one leaves its field null. Sections are built in the
    // order type, customization, persistence, and an exception from any of them aborts
    // construction.
    TypeConfigType typeConfigType = mdsConfigType.getTypeConfig();

    if (typeConfigType != null) this.mTypeConfig = new TypeConfig(typeConfigType);

    CustConfigType custConfigType = mdsConfigType.getCustConfig();
    if (custConfigType != null) this.mCustConfig = new CustConfig(custConfigType);

    PersistenceConfigType persistenceConfigType = mdsConfigType.getPersistenceConfig();
    if (persistenceConfigType != null) this.mPConfig = new PConfig(persistenceConfigType);
  }

  private void loadFromElement(XMLElement element)
    throws MDSException, MDSConfigurationException
  {
    Object bean = null;
    try {
      bean = getBeanFromElement(element);
      if ((bean == null) || (!(bean instanceof MdsConfigType)))
      {
        if (bean != null) throw new MDSConfigurationException("CONFIG_INVALID_DATA", new Object[] { bean.getClass().getName(), MDSConfig.class.getName() });
        throw new MDSConfigurationException("CONFIG_INVALID_ELEMENT2", new Object[] { element.getQName(), MDSConfig.class.getName() });
      }

      loadFromBean((MdsConfigType)bean);
    }
    catch (RuntimeException e) {
      MDSLogger.log(MDSLogger.ERROR, "oracle.mds.exception.MDSResources", "CONFIG_INVALID_DOCUMENT", new Object[] { getURI(element) });

      throw e;
    } catch (MDSException e) {
      MDSLogger.log(MDSLogger.ERROR, "oracle.mds.exception.MDSResources", "CONFIG_INVALID_DOCUMENT", new Object[] { getURI(element) });

      throw e;
    }
  }

  private TypeConfig mTypeConfig;
  private PConfig mPConfig;
  private CustConfig mCustConfig;
  private static final String MDS_CONFIG_TAG = "mds-config";
  /**
   * Static fields initialize in textual order, so BEAN_PACKAGE_NAME must stay above BEAN_VERSION
   * and BEAN_NSURI, which are derived from it.
   */
  private static final String BEAN_PACKAGE_NAME = getPackageName(MdsConfigImpl.class);
  private static final String BEAN_VERSION = getLastPackageName(BEAN_PACKAGE_NAME);
  /**
   * The namespace is a fixed prefix followed by the last segment of the bean package, which is the
   * same segment getPackageName maps back to that package.
   */
  private static final String BEAN_NSURI = new StringBuffer("http://xmlns.oracle.com/mds/").append(BEAN_VERSION).toString();
}
