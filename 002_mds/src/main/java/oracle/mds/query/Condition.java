package oracle.mds.query;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import oracle.mds.internal.query.Logical;

/**
   A base class that specifies the criteria for selecting metadata
   artifacts through a query statement.
 */
public class Condition {

    /**
     * A leaf condition's queue holds only itself.
     */
    Condition()
    {
        this.mConditionQueue.add(this);
    }

    /**
       Evaluates to true if at least one of the specified conditions are true
       @param condition The condition to test against
                        this condition
       @return A condition that is met if at least one of the supplied
               conditions are met
     */
    public Condition or(Condition condition)
    {
        return new Condition(this, Logical.OR, condition);
    }

    /**
       Evaluates to true if all the specified conditions are true.
       @param condition The condition to test against
                        this condition
       @return A condition that is met if all the supplied conditions are met.
     */
    public Condition and(Condition condition)
    {
        return new Condition(this, Logical.AND, condition);
    }

    /**
     * The queue lists c1's queue, then c2's, then this node, so every child comes before its
     * parent. For example, (A and B) or C gives [A, B, AND, C, OR]. Query depends on this order to
     * compute store lists bottom-up. The entries are copied now, so composing c1 or c2 later does
     * not change this queue.
     */
    Condition(Condition c1, Logical andOr, Condition c2)
    {
        mCondition1 = c1;
        mCondition2 = c2;
        mAndOr = andOr;

        List c1q = c1.getConditionQueue();
        List c2q = c2.getConditionQueue();

        if (c1q.size() != 0)
            mConditionQueue.addAll(c1q);

        if (c2q.size() != 0)
            mConditionQueue.addAll(c2q);

        mConditionQueue.add(this);
    }

    /**
       Get the first condition.
       @return A condition under an <code>AND</code> or <code>OR</code> condition.
     */
    public Condition getFirstCondition()
    { 
        return mCondition1; 
    }

    /**
       Get logical operator <code>AND</code> or <code>OR</code>.
     */
    public String getLogical()
    {
       // Null for leaf conditions. Query relies on this to tell AND/OR nodes from leaves.
       String logical = null;
       if (mAndOr == Logical.AND)
           logical = "AND";
       else if (mAndOr == Logical.OR)
           logical = "OR";
       return logical;
    }

    /**
       Get logical operator <code>AND</code> or <code>OR</code>
     */
    public Object getLogicalOp()
    { 
        return mAndOr; 
    }

    /**
       Get the second condition.
       @return A condition under an <code>AND</code> or <code>OR</code> condition.
     */
    public Condition getSecondCondition()
    {
        return mCondition2; 
    }

    /**
     * Null until Query sets it. Null means no store restriction, while an empty set means no store
     * at all.
     */
    public Set getStoreList()
    { 
        return mStoreList; 
    }

    List getConditionQueue()
    { 
        return mConditionQueue; 
    }

    void setStoreList(Set s)
    { 
        mStoreList = s; 
    }

    void setCondition(Condition c)
    { 
        mCondition1 = c; 
    }

    private List mConditionQueue = new LinkedList();
    private Logical mAndOr;
    private Condition mCondition1;
    private Condition mCondition2;
    private Set mStoreList;
}
