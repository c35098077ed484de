package oracle.mds.internal.config.config_10_1_3_001;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * MdsConfigImpl class.
 */
public class MdsConfigImpl extends MdsConfigTypeImpl implements MdsConfig
{

    /**
     * Constructor.
     * @param owner owner
     */
    public MdsConfigImpl(XMLDocument owner)
    {
        // Root element "mds-config" in the config namespace. The type class's own constructor uses
        // "mds-config-type".
        super("mds-config", "http://xmlns.oracle.com/mds/config_10_1_3_001", owner);
    }

    /**
     * Constructor.
     * @param l l
     * @param s s
     * @param owner owner
     */
    public MdsConfigImpl(String l, String s, XMLDocument owner)
    {
        super(l, s, owner);
    }

    /**
     * Constructor.
     * @param n n
     */
    public MdsConfigImpl(XMLElement n)
    {
        super(n);
    }
}
