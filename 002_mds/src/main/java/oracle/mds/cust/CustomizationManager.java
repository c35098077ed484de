package oracle.mds.cust;

import oracle.mds.config.CustConfig;
import oracle.mds.core.MetadataObject;

/**
 * Chooses the customization classes of a metadata object from the cust-config.
 */
public class CustomizationManager
{
  public CustomizationManager(CustConfig custConfig)
  {
    mCustConfig = custConfig;
  }

  /**
   * Uses the session's cust-config when it has one, else the instance's. Returns null when no
   * match of the config covers the object's name and type.
   */
  public CustClassList getCustClassList(CustConfig sessionConfig, MetadataObject baseMO)
  {
    CustConfig config = (sessionConfig != null) ? sessionConfig : mCustConfig;
    return config.findMapping(baseMO.getName(), baseMO.getTypeNamespaceURI(),
                              baseMO.getTypeQName());
  }

  private final CustConfig mCustConfig;
}
