package oracle.mds.internal.config.config_10_1_3_001;

import javax.xml.bind.Element;

/**
 * The cust-config element.
 */
public interface CustConfig extends CustConfigType, Element
{
}
