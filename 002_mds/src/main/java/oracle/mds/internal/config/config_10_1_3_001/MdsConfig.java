package oracle.mds.internal.config.config_10_1_3_001;

import javax.xml.bind.Element;

/**
 * The mds-config element.
 */
public interface MdsConfig extends MdsConfigType, Element
{
}
