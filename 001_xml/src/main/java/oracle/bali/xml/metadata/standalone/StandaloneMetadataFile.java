package oracle.bali.xml.metadata.standalone;

import org.w3c.dom.Element;

/**
 * A standalone metadata file: the metadata of one namespace kept apart from its schema. The root
 * element, md:metadata, names the namespace in its "namespace" attribute.
 */
public class StandaloneMetadataFile
{
  public StandaloneMetadataFile(Element root)
  {
    String namespace = root.getAttribute("namespace");
    _namespace = "".equals(namespace) ? null : namespace;
    _grammarMetadata = new GrammarMetadata(root);
  }

  public String getNamespace()
  {
    return _namespace;
  }

  public GrammarMetadata getGrammarMetadata()
  {
    return _grammarMetadata;
  }

  private final String _namespace;
  private final GrammarMetadata _grammarMetadata;
}
