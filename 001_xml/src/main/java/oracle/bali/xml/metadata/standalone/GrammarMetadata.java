package oracle.bali.xml.metadata.standalone;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The metadata of a namespace in a standalone metadata file: its items, its global elements and
 * attributes by local name, and the items shared by all its elements and by all its attributes.
 */
public class GrammarMetadata extends MetadataComponent
{
  public GrammarMetadata(Element element)
  {
    super(element);
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      String structure = getStructureName(child);
      if (structure == null)
        continue;
      Element e = (Element)child;
      if ("element".equals(structure))
        _elements.put(e.getAttribute("name"), new ElementMetadata(e));
      else if ("attribute".equals(structure))
        _attributes.put(e.getAttribute("name"), new MetadataComponent(e));
      else if ("sharedElementMetadata".equals(structure))
        _sharedElementMetadata = new MetadataComponent(e).getMetadataMap();
      else if ("sharedAttributeMetadata".equals(structure))
        _sharedAttributeMetadata = new MetadataComponent(e).getMetadataMap();
    }
  }

  public ElementMetadata getElementMetadataByName(String localName)
  {
    return (ElementMetadata)_elements.get(localName);
  }

  public MetadataComponent getAttributeMetadataByName(String localName)
  {
    return (MetadataComponent)_attributes.get(localName);
  }

  /**
   * @return the items every element of the namespace has; never null
   */
  public Map getSharedElementMetadata()
  {
    return _sharedElementMetadata;
  }

  /**
   * @return the items every attribute of the namespace has; never null
   */
  public Map getSharedAttributeMetadata()
  {
    return _sharedAttributeMetadata;
  }

  private final Map _elements = new HashMap();
  private final Map _attributes = new HashMap();
  private Map _sharedElementMetadata = Collections.EMPTY_MAP;
  private Map _sharedAttributeMetadata = Collections.EMPTY_MAP;
}
