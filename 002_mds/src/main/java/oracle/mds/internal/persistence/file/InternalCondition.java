package oracle.mds.internal.persistence.file;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import oracle.mds.internal.query.Logical;
import oracle.mds.query.Condition;
import oracle.mds.query.NameCondition;

/**
 * Flattens a query condition into disjunctive normal form, then groups terms that share parts into
 * the complex lists.
 */
public final class InternalCondition {
  /**
   * Constructor.
   * - initializes a new instance of the InternalCondition class,
   *
   *
   * @param condition query condition
   */
  private InternalCondition(Condition condition) {
    mCondition = condition;
    flatten();
  }

  /**
   * Creates an instance of the InternalCondition class.
   *
   * @param condition query condition
   *
   * @return new instance of the InternalCondition class
   */
  public static InternalCondition create(Condition condition) {

    return new InternalCondition(condition);
  }

  /**
   * Returns the list of basic query called at the time of DNF flattening
   *
   * @return list of  basic query
   */
  public List getBasicList() {
    return mBasicList;
  }

  /**
   * Returns the list of complex attribute condition. This is called, if more
   * than one And condition is given for same attribute in the query string
   *
   * @return list of  complex attribute condition
   */
  public List getComplexAndList() {
    return mComplexAndList;
  }

  /**
   * Returns the list of duplicate query Names. If the query name string is inserted
   * with the same document name, then these list will contain such query condition
   *
   * @return List of query names
   */
  public List getComplexNameList() {
    return mComplexNameList;
  }

  private void flatten() {

    List conditions = new ArrayList();

    // Starts with one empty conjunction. For example, (A OR B) AND C ends as the two terms {A,C}
    // and {B,C}.
    conditions.add(new LinkedHashSet());
    flattenCondition(mCondition, conditions);

    List<List<Set>> basicList = new ArrayList();
    int size = conditions.size();

    for (int i = 0; i < size; i++) {
      // The cast holds because every term is a LinkedHashSet, which extends HashSet.
      Set condition = (HashSet)conditions.get(i);

      List<Set> orAndList = new LinkedList();
      // getNameConditions removes the name conditions from condition, so the size check below sees
      // only what is left. A term with nothing left has no second set.
      orAndList.add(getNameConditions(condition));
      if (condition.size() > 0)
          orAndList.add(condition);
      basicList.add(orAndList);
    }

    // The order matters: subsumed terms are dropped first, then terms with equal remaining sets
    // are grouped, then terms with equal name sets. Each step needs at least two terms.
    if (basicList.size() > 1)
      removeDuplicateConditions(basicList);

    if (basicList.size() > 1)
      removeDuplicateAndConditions(basicList);

    if (basicList.size() > 1)
      removeDuplicateNameConditions(basicList);

    mBasicList = basicList;
  }

  private void flattenCondition(Condition condition, List conditions) {

    Logical logicalOp = (Logical)condition.getLogicalOp();
    // A leaf condition is added to every current conjunction.
    if (logicalOp == null) {
      int size = conditions.size();
      for (int i = 0; i < size; i++)
        ((Set)conditions.get(i)).add(condition);

      return;
    }

    if (logicalOp.equals(Logical.OR)) {
      // OR duplicates every term: the first branch goes into the originals, the second into the
      // copies, and the copies are appended. For example, 2 terms become 4. Operators other than
      // OR and AND add nothing.
      List copyConditions = new Vector();

      int size = conditions.size();

      for (int i = 0; i < size; i++) {
        Set condition1 = (Set)conditions.get(i);
        copyConditions.add(new LinkedHashSet(condition1));
      }
      flattenCondition(condition.getFirstCondition(), conditions);
      flattenCondition(condition.getSecondCondition(), copyConditions);
      conditions.addAll(copyConditions);

    } else if (logicalOp.equals(Logical.AND)) {
      flattenCondition(condition.getFirstCondition(), conditions);
      flattenCondition(condition.getSecondCondition(), conditions);
    }
  }

  private Set getNameConditions(Set conditions) {
    Set andCondition = new HashSet();
    for (Iterator conditionIterator = conditions.iterator();
         conditionIterator.hasNext(); ) {
      Condition condition = (Condition)conditionIterator.next();
      if (condition instanceof NameCondition)
        andCondition.add(condition);
    }

    // This changes the argument: the name conditions are moved out of it into the returned set.
    conditions.removeAll(andCondition);
    return andCondition;
  }

  private void removeDuplicateAndConditions(List basicList) {
    Set deleteList = new HashSet();
    int size = basicList.size();
    for (int i = 0; i < size - 1; i++) {
      List<Set> iCondition = (List<Set>)basicList.get(i);
      Set orAndList = null;
      Set andList = iCondition.get(0);
      if (iCondition.size() > 1)
        orAndList = iCondition.get(1);

      ComplexNameCondition complexNameCondition =
        new ComplexNameCondition(orAndList, andList);

      for (int j = i + 1; j < size; j++) {
        List<Set> jCondition = (List<Set>)basicList.get(j);
        Set orAndList2 = null;
        if (jCondition.size() > 1)
          orAndList2 = jCondition.get(1);

        // Terms match when their remaining sets are equal, or when both lack one. A term already
        // in deleteList is skipped, so it joins one group only.
        if (!deleteList.contains(jCondition) &&
            ((orAndList != null && orAndList2 != null &&
             orAndList.containsAll(orAndList2) &&
             orAndList2.containsAll(orAndList)) ||
            (orAndList == null && orAndList2 == null))) {
          deleteList.add(jCondition);
          complexNameCondition.addComplexNameList((Set)jCondition.get(0));
        }
      }

      // Term i is removed too when its group holds more than one name list, and the group goes to
      // mComplexNameList.
      if (complexNameCondition.getComplexNameList().size() > 1) {
          deleteList.add(iCondition);
          mComplexNameList.add(complexNameCondition);
      }
    }

    for (Iterator condition = deleteList.iterator(); condition.hasNext(); )
      basicList.remove(condition.next());
  }

  private void removeDuplicateConditions(List basicList) {
    Set deleteList = new HashSet();
    int size = basicList.size();

    for (int i = 0; i < size - 1; i++) {
      List<Set> iCondition = (List<Set>)basicList.get(i);
      Set andList = iCondition.get(0);
      Set orAndList = null;

      if (iCondition.size() > 1)
        orAndList = iCondition.get(1);

      for (int j = i + 1; j < size; j++) {
        List<Set> jCondition = (List<Set>)basicList.get(j);
        Set andList2 = jCondition.get(0);
        Set orAndList2 = null;

        if (jCondition.size() > 1)
          orAndList2 = jCondition.get(1);

        // A term is marked only when both terms have a remaining set and one term's name and
        // remaining sets contain all of the other's. That narrower term is marked, so the broader
        // one is kept.
        if (andList.containsAll(andList2) && orAndList != null &&
            orAndList2 != null && orAndList.containsAll(orAndList2))
          deleteList.add(iCondition);
        else if (andList2.containsAll(andList) && orAndList2 != null &&
                 orAndList != null && orAndList2.containsAll(orAndList))
          deleteList.add(jCondition);
      }
    }

    for (Iterator iCondition = deleteList.iterator(); iCondition.hasNext(); )
      basicList.remove(iCondition.next());
  }

  private void removeDuplicateNameConditions(List basicList) {
    Set deleteList = new HashSet();

    int size = basicList.size();
    for (int i = 0; i < size - 1; i++) {
      List<Set> iCondition = (List<Set>)basicList.get(i);
      Set andList = iCondition.get(0);
      Set orAndList = null;

      if (iCondition.size() > 1)
        orAndList = iCondition.get(1);

      ComplexCondition condition =
        new ComplexCondition(orAndList, andList);

      for (int j = i + 1; j < size; j++) {
        List<Set> jCondition = (List<Set>)basicList.get(j);
        Set andList2 = jCondition.get(0);

        // Terms with equal name sets are grouped by their remaining sets, and the group goes to
        // mComplexAndList.
        if (jCondition.size() > 1 && !deleteList.contains(jCondition) &&
            andList.containsAll(andList2) && andList2.containsAll(andList)) {
          deleteList.add(jCondition);
          condition.addComplexAndList((Set)jCondition.get(1));
        }
      }

      if (condition.getComplexAndList().size() > 1) {
          deleteList.add(iCondition);
          mComplexAndList.add(condition);
      }
    }

    for (Iterator iCondition = deleteList.iterator(); iCondition.hasNext(); )
      basicList.remove(iCondition.next());
  }

  // Levels in the file-based metadata store.
  private static final int NAME_LEVEL = 0;
  private static final int TOP_ELEMENT_LEVEL = 1;
  private static final int ELEMENT_LEVEL = 2;
  private static final int ATTRIBUTE_LEVEL = 3;
  private static final int TEXT_LEVEL = 4;

  // 1st Level search
  private List mBasicList = new LinkedList();
  // 2nd Level search
  private List mComplexAndList = new LinkedList();
  // 3rd Level search
  private List mComplexNameList = new LinkedList();
  private Condition mCondition;
}
