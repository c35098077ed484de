package oracle.mds.internal.config.config_10_1_3_001;

import javax.xml.bind.Element;

/**
 * The type-config element.
 */
public interface TypeConfig extends TypeConfigType, Element
{
}
