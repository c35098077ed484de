package oracle.mds.internal.config.config_10_1_3_001;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * CustConfigImpl class.
 */
public class CustConfigImpl extends CustConfigTypeImpl implements CustConfig
{
    /**
     * Constructor.
     * @param owner owner
     */
    public CustConfigImpl(XMLDocument owner)
    {
        // Root element "cust-config" in the config namespace. The type class's own constructor
        // uses "cust-config-type" instead.
        super("cust-config", "http://xmlns.oracle.com/mds/config_10_1_3_001", owner);
    }

    /**
     * Constructor.
     * @param l l
     * @param s s
     * @param owner owner
     */
    public CustConfigImpl(String l, String s, XMLDocument owner)
    {
        super(l, s, owner);
    }

    /**
     * Constructor.
     * @param n n
     */
    public CustConfigImpl(XMLElement n)
    {
        super(n);
    }
}
