package oracle.mds.internal.config.config_10_1_3_001;

import javax.xml.bind.Element;

/**
 * The metadata-store element.
 */
public interface MetadataStore extends MetadataStoreType, Element
{
}
