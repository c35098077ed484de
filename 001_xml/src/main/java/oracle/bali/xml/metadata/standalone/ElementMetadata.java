package oracle.bali.xml.metadata.standalone;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.util.MetadataProviderUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The metadata of an element in a standalone metadata file: what GrammarMetadata reads for a
 * namespace, for its child elements and attributes, and the metadata of its pseudo-elements by
 * identifier and of its fixed-attribute variants.
 */
public class ElementMetadata extends GrammarMetadata
{
  public ElementMetadata(Element element)
  {
    super(element);
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      String structure = getStructureName(child);
      if ("pseudoElement".equals(structure))
        _pseudoElements.put(((Element)child).getAttribute("identifier"),
                            new MetadataComponent((Element)child).getMetadataMap());
      else if ("fixedAttribute".equals(structure))
        _fixedAttributes.putAll(MetadataProviderUtils.processFixedAttributeElement((Element)child));
    }
  }

  /**
   * @return the items of the pseudo-element, or null
   */
  public Map getPseudoXmlKeyMetadataMap(String identifier)
  {
    return (Map)_pseudoElements.get(identifier);
  }

  /**
   * @return the identifiers of the pseudo-elements, in file order; never null
   */
  public Collection getPseudoXmlKeyIdentifiers()
  {
    return _pseudoElements.keySet();
  }

  /**
   * @return the items of the variant with that attribute value, or null
   */
  public Map getFixedAttributeMetadataMap(String attrNamespace, String attrName, String attrValue)
  {
    Map values = (Map)_fixedAttributes.get(QualifiedName.getQualifiedName(attrNamespace, attrName));
    return (values != null) ? (Map)values.get(attrValue) : null;
  }

  private final Map _pseudoElements = new LinkedHashMap();
  private final Map _fixedAttributes = new HashMap();
}
