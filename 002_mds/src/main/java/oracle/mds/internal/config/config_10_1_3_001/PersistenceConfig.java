package oracle.mds.internal.config.config_10_1_3_001;

import javax.xml.bind.Element;

/**
 * The persistence-config element.
 */
public interface PersistenceConfig extends PersistenceConfigType, Element
{
}
