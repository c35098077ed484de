/*
 * Holds one set of AND conditions plus a list of name-condition sets, which starts with the
 * constructor's set even when that set is null. getComplexNameList returns the internal list
 * itself.
 */
package oracle.mds.internal.persistence.file;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ComplexNameCondition
{
  public ComplexNameCondition( Set andList, Set nameList  )
  {
    mAndConditions = andList;
    mNameConditionLists.add( nameList );
  }
  public void addComplexNameList( Set nameList )
  {
    mNameConditionLists.add( nameList );
  }

  public Set getAndList()
  {
    return mAndConditions;
  }

  public List getComplexNameList()
  {
    return mNameConditionLists;
  }

  private List mNameConditionLists = new ArrayList();
  private Set mAndConditions;
}
