package oracle.mds.core;

/**
 * Public handle of a metadata object: its MOName, with no local reference.
 */
public final class MOReference
{
  public MOReference(MOName moName)
  {
    mMOName = moName;
  }

  public MOName getMOName()
  {
    return mMOName;
  }

  /**
   * The absolute name of the metadata object, e.g. "/a/page.xml".
   */
  public String getName()
  {
    return mMOName.getAbsoluteName();
  }

  public boolean equals(Object obj)
  {
    return (obj instanceof MOReference) && mMOName.equals(((MOReference)obj).mMOName);
  }

  public int hashCode()
  {
    return mMOName.hashCode();
  }

  public String toString()
  {
    return getName();
  }

  private final MOName mMOName;
}
