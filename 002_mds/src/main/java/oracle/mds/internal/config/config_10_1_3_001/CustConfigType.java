package oracle.mds.internal.config.config_10_1_3_001;

import java.util.List;

/**
 * Content of the cust-config element.
 */
public interface CustConfigType
{
  /**
   * The match children, each a MatchType.
   */
  List getMatch();
}
