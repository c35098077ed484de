/*
 * Reports that no metadata object exists at a reference, under the key METADATA_NOT_FOUND, and
 * keeps that reference for callers.
 */
package oracle.mds.core;

import oracle.mds.exception.MDSException;

/**
 * No metadata object exists at the reference.
 */
public class MetadataNotFoundException extends MDSException
{
  public MetadataNotFoundException(MDSReference ref)
  {
    super("METADATA_NOT_FOUND", new Object[] { ref });
    mReference = ref;
  }

  public MDSReference getReference()
  {
    return mReference;
  }

  private final MDSReference mReference;
}
