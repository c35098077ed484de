package oracle.mds.internal.config.config_10_1_3_001;

/**
 * Content of the type-config element.
 */
public interface TypeConfigType
{
  TypeDefinitionsType getTypeDefinitions();

  void setTypeDefinitions(TypeDefinitionsType value);
}
