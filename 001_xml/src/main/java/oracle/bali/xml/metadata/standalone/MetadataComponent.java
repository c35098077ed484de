package oracle.bali.xml.metadata.standalone;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.metadata.util.MetadataProviderUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The metadata items of one XML location in a standalone metadata file: the child elements of
 * its element, except those of the metadata namespace that structure the file (element,
 * attribute, pseudoElement, fixedAttribute, sharedElementMetadata, sharedAttributeMetadata).
 */
public class MetadataComponent
{
  public MetadataComponent(Element element)
  {
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeType() == Node.ELEMENT_NODE && getStructureName(child) == null)
        MetadataProviderUtils.addMetadataToMap(_metadataMap, (Element)child);
    }
  }

  /**
   * @return the items, QualifiedName to trimmed text
   */
  public Map getMetadataMap()
  {
    return _metadataMap;
  }

  /**
   * @return the local name of a structure element, or null for an item or other node
   */
  static String getStructureName(Node node)
  {
    if (node.getNodeType() == Node.ELEMENT_NODE && NAMESPACE.equals(node.getNamespaceURI()) &&
        _STRUCTURE_NAMES.contains(node.getLocalName()))
      return node.getLocalName();
    return null;
  }

  static final String NAMESPACE = "http://xmlns.oracle.com/bali/xml/metadata";

  private final Map _metadataMap = new HashMap();

  private static final List _STRUCTURE_NAMES =
    Arrays.asList(new String[] { "element", "attribute", "pseudoElement", "fixedAttribute",
                                 "sharedElementMetadata", "sharedAttributeMetadata" });
}
