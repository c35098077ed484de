/*
 * Static helpers that read metadata XML into maps and into a function registry, keeping no state
 * of their own. addMetadataToMap maps one element's qualified name to its trimmed text.
 * processFixedAttributeElement applies addMetadataToMap to the children of each fixedValue
 * element, giving a map from attribute name to a map from fixed value to metadata.
 * processFunctionsElement walks function declarations and registers or unregisters each one.
 */
package oracle.bali.xml.metadata.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.MetadataFunctionRegistry;
import oracle.bali.xml.metadata.XmlKey;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MetadataProviderUtils
{

  /**
   * Add a piece of metadata from an XML element to a map.
   *
   * @param metadataMap the map to add the metadata to
   * @param metadataItem the DOM element that represents the metadata
   */
  public static void addMetadataToMap(Map metadataMap,
                                      Element metadataItem)
  {
    QualifiedName itemName = QualifiedName.getQualifiedName(metadataItem.getNamespaceURI(), metadataItem.getLocalName());

    String itemText = null;

    Node itemChild = metadataItem.getFirstChild();

    // Each text child overwrites itemText, so when text is split by a comment or element only the
    // last piece is kept: <a>x<!--c-->y</a> yields "y". CDATA sections are a different node type
    // and are not read.
    while (itemChild != null)
    {
      if (itemChild.getNodeType() == Node.TEXT_NODE)
      {
        itemText = itemChild.getNodeValue();
      }

      itemChild = itemChild.getNextSibling();
    }

    // Don't add keys with null values to the map
    if (itemName != null && itemText != null)
    {
      // An existing entry under the same name is replaced.
      metadataMap.put(itemName, itemText.trim());
    }
  }


  /**
   * Builds a map with exactly one entry, from the attribute's qualified name to an inner map keyed
   * by each fixedValue child's value attribute. Example: for name "mode" and fixedValue children
   * with values "on" and "off", the result is {mode -> {on -> {...}, off -> {...}}}, where each
   * innermost map comes from addMetadataToMap.
   */
  public static Map processFixedAttributeElement(Element fixedAttrElement)
  {
    Map outerMap = new HashMap(5);

    // get basic information about the element
    String attrNS = fixedAttrElement.getAttributeNS(null, _NAMESPACE_ATTR);
    String attrName = fixedAttrElement.getAttributeNS(null, _NAME_ATTR);

    // handle the null namespace
    if ("".equals(attrNS))
    {
      attrNS = null;
    }

    QualifiedName attrQName = QualifiedName.getQualifiedName(attrNS, attrName);

    Map innerMap = new HashMap();
    outerMap.put(attrQName, innerMap);

    Node currentChild = fixedAttrElement.getFirstChild();

    while (currentChild != null)
    {
      // Text nodes, foreign elements and other metadata elements are skipped.
      if (currentChild.getNodeType() == Node.ELEMENT_NODE &&
          _METADATA_NAMESPACE.equals(currentChild.getNamespaceURI()) &&
          _FIXED_VALUE.equals(DomUtils.getLocalName(currentChild)))
      {
        Element fixedValue = (Element) currentChild;
        String value = fixedValue.getAttributeNS(null, _VALUE_ATTR);

        if (value != null)
        {
          HashMap metadataItemMap = new HashMap();
          Node metadataItem = currentChild.getFirstChild();

          while (metadataItem != null)
          {
            if (metadataItem.getNodeType() == Node.ELEMENT_NODE)
            {
              addMetadataToMap(metadataItemMap, (Element) metadataItem);
            }

            metadataItem = metadataItem.getNextSibling();
          }

          // A repeated value replaces the earlier entry for it.
          innerMap.put(value, metadataItemMap);
        }
      }

      currentChild = currentChild.getNextSibling();
    }

    return outerMap;
  }


  /**
   * Each element child in the metadata namespace is one declaration, identified by its name
   * attribute within namespace. With add true, "method" registers a method and "instance" an
   * instance function, and other local names are ignored. With add false, every such child is
   * unregistered by name, whatever its local name.
   */
  public static void processFunctionsElement(String namespace, Node functionsElement, MetadataFunctionRegistry registry, boolean add)
  {
    Node child = functionsElement.getFirstChild();

    while (child != null)
    {
      if (child.getNodeType() == Node.ELEMENT_NODE &&
          "http://xmlns.oracle.com/bali/xml/metadata".equals(child.getNamespaceURI()))
      {
        Element function = (Element) child;

        String name = function.getAttribute("name");
        String className = function.getAttribute("class");

        if (add)
        {
          if ("method".equals(function.getLocalName()))
          {
            String nameAndSig = function.getAttribute("nameAndSig");
            String isMacroString = function.getAttribute("isMacro");

            boolean isMacro = false;

            // An absent or empty isMacro leaves the flag false; otherwise Boolean yields true only
            // for "true" in any letter case, so "yes" counts as false.
            if (isMacroString != null && !"".equals(isMacroString))
            {
              isMacro = new Boolean(isMacroString).booleanValue();
            }

            registry.registerMethod(namespace, name, className, nameAndSig, isMacro);
          }
          else if ("instance".equals(function.getLocalName()))
          {
            registry.registerInstanceFunction(namespace, name, className);
          }
        }
        else
        {
          registry.unregisterFunction(namespace, name);
        }
      }

      child = child.getNextSibling();
   }
  }


  /**
   * Returns parentKey's path with only its last step replaced by a variant that carries the
   * attribute namespace, name and value, e.g. [form, input] becomes [form, input with
   * attrName=attrValue]. The path is copied first so the parent key is left alone; an empty path
   * makes get(-1) throw.
   */
  private static XmlKey _createFixedAttributeVariantKey(XmlKey parentKey, String attrNamespace, String attrName, String attrValue)
  {
    // create a list so that we can change the contents
    ArrayList elementQNamePath = new ArrayList(parentKey.getElementQNamePath());

    // get the name of the child element
    int lastIndex = elementQNamePath.size() - 1;
    QualifiedName master = (QualifiedName) elementQNamePath.get(lastIndex);

    QualifiedName variant = QualifiedName.getQualifiedName(master.getNamespace(), master.getName(), attrNamespace, attrName, attrValue);
    elementQNamePath.set(lastIndex, variant);

    return ImmutableXmlKey.createElementKey(elementQNamePath);
  }


  /**
   * Sole constructor. This constructor is private since no instances should
   * be constructed of this class.
   */
  private MetadataProviderUtils()
  {
    super();
  }

  private static final String _METADATA_NAMESPACE = "http://xmlns.oracle.com/bali/xml/metadata";
  private static final String _NAME_ATTR = "name";
  private static final String _NAMESPACE_ATTR = "namespace";
  private static final String _VALUE_ATTR = "value";
  private static final String _FIXED_VALUE = "fixedValue";
}
