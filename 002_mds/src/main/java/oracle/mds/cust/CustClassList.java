package oracle.mds.cust;

import java.util.Arrays;

/**
 * An ordered, unchangeable list of customization classes: the layers applied to a metadata object,
 * first to last.
 */
public final class CustClassList
{
  public CustClassList(CustomizationClass[] custClasses)
  {
    mCustClasses = (custClasses != null) ? (CustomizationClass[])custClasses.clone()
                                         : new CustomizationClass[0];
  }

  public int size()
  {
    return mCustClasses.length;
  }

  public CustomizationClass item(int index)
  {
    return mCustClasses[index];
  }

  public boolean equals(Object obj)
  {
    return (obj instanceof CustClassList) &&
           Arrays.equals(mCustClasses, ((CustClassList)obj).mCustClasses);
  }

  public int hashCode()
  {
    return Arrays.hashCode(mCustClasses);
  }

  private final CustomizationClass[] mCustClasses;
}
