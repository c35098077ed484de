package oracle.mds.internal.config.config_10_1_3_001;

/**
 * Content of the mds-config element: its type-config, persistence-config and cust-config sections.
 */
public interface MdsConfigType
{
  TypeConfigType getTypeConfig();

  void setTypeConfig(TypeConfigType value);

  PersistenceConfigType getPersistenceConfig();

  void setPersistenceConfig(PersistenceConfigType value);

  CustConfigType getCustConfig();

  void setCustConfig(CustConfigType value);
}
