package oracle.mds.internal.config.config_10_1_3_001;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * MetadataStoreImpl class.
 */
public class MetadataStoreImpl extends MetadataStoreTypeImpl implements MetadataStore
{
    /**
     * Constructor.
     * @param owner owner
     */
    public MetadataStoreImpl(XMLDocument owner)
    {
        // Root element "metadata-store" in the config namespace. The type class's own constructor
        // uses "metadata-store-type".
        super("metadata-store", "http://xmlns.oracle.com/mds/config_10_1_3_001", owner);
    }

    /**
     * Constructor.
     * @param l l
     * @param s s
     * @param owner owner
     */
    public MetadataStoreImpl(String l, String s, XMLDocument owner)
    {
        super(l, s, owner);
    }

    /**
     * Constructor.
     * @param n n
     */
    public MetadataStoreImpl(XMLElement n)
    {
        super(n);
    }
}
