/*
 * Holds a list of AND-condition sets plus one set of name conditions. A null AND set is not added,
 * so the list can be empty, and getComplexAndList returns the internal list itself.
 */
package oracle.mds.internal.persistence.file;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ComplexCondition
{
  public ComplexCondition( Set andList, Set nameList )
  {
    if ( andList != null )
    {
      mAndConditionLists.add( andList );
    }
    mNameConditions = nameList;
  }

  public void addComplexAndList( Set andList )
  {
    mAndConditionLists.add( andList );
  }

  public List getComplexAndList()
  {
    return mAndConditionLists;
  }

  public Set getNameList()
  {
    return mNameConditions;
  }

  public void removeComplexAndList( Set andList )
  {
    mAndConditionLists.remove( andList );
  }

  private List mAndConditionLists = new ArrayList();
  private Set mNameConditions;
}
