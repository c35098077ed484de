package oracle.mds.core;

import oracle.mds.exception.MDSException;

/**
 * A metadata object to be created already exists.
 */
public class MetadataExistsException extends MDSException
{
  public MetadataExistsException(MDSReference ref)
  {
    super("METADATA_EXISTS", new Object[] { ref });
    mReference = ref;
  }

  public MDSReference getReference()
  {
    return mReference;
  }

  private final MDSReference mReference;
}
