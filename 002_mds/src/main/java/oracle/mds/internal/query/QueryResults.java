package oracle.mds.internal.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.query.QueryIterator;

/**
 * Class to wrap all the results of the queries and present it to the client as an Iterator
 */
public class QueryResults implements Iterator
{
    /**
     * Queries are removed from this list as they run dry, so an empty list means every store has
     * delivered all its results.
     */
    private List    mStoreQueries = new Vector();   // List of queries to execute for a store.
    private int     mArraySize;
    private Iterator    mResultsIterator;

    /**
     * Basic constructor needs the number of results for each set of returned results.
     *
     * @param pSize          The number of items to use for each fetch, 0 for the default of 50.
     */
    public QueryResults(int pSize)
    {
        // A size of 0 selects the default batch of 50; any other value is used as given.
        if (pSize == 0)
        {
            mArraySize = 50;
        }
        else
        {
            mArraySize = pSize;
        }
    }

    /**
     * Adds a query to the list of queries to execute for a store.
     *
     * @param pStoreQuery The query for a store. It was created by the store and QueryResults is opaque about
     *                    it.
     */
    public void addStoreQuery(QueryIterator pStoreQuery)
    {
        mStoreQueries.add(pStoreQuery);
    }

    /**
     * List of queries.
     *
     * @return the list of queries to execute.
     */
    public List getStoreQueries()
    {
        return mStoreQueries;
    }

    /**
     * Returns true if there are more elements in the iteration.
     *
     * @see java.util.Iterator#hasNext()
     *
     * @return true if the iterator has more elements.
     */
    public boolean hasNext()
    {
        if (mResultsIterator != null && mResultsIterator.hasNext())
        {
            return true;
        }
        else
        {
            // Calling hasNext may fetch the next batch from the stores and close queries that are
            // exhausted, so it is not free of side effects.
            return getNextResultSet();
        }
    }

    /**
     * Returns the next element in the iteration.
     *
     * @see java.util.Iterator#next()
     *
     * @return the next element in the iteration, or null if there is none.
     */
    public Object next()
    {
        if (mResultsIterator != null && mResultsIterator.hasNext())
        {
            return mResultsIterator.next();
        }
        else
        {
            if (getNextResultSet())
            {
                return mResultsIterator.next();
            }
            else
            {
                // Once all stores are drained this returns null rather than throwing
                // NoSuchElementException.
                return null;
            }
        }
    }

    /**
     *
     * Removes from the underlying collection the last element returned by the iterator.
     *
     * @see java.util.Iterator#remove()
     *
     */
    public void remove()
    {
        // removal is not supported
        throw new MDSRuntimeException("QAPI_UNSUPPORTED_OP", null);
    }

    /**
     * Find next result set. Returns true if further results were found
     *
     * @return                 True if there are more results
     */
    protected boolean getNextResultSet()
    {
        int     lTotalQueries = mStoreQueries.size();
        List    lResults = new ArrayList();

        Iterator lQueries = mStoreQueries.iterator();

        // Fills one batch of up to mArraySize results across stores. For example, with size 50, if
        // the first store returns 20 of 50 requested, the next store is asked for the remaining
        // 30.
        while (lQueries.hasNext() && lResults.size() < mArraySize)
        {   
            // fetch only as many results as still fit into this result set; a query that
            // returns fewer than requested is exhausted and is removed.
            int                 lLimitedNo = mArraySize - lResults.size();
            QueryIterator  lQueryObj = (QueryIterator) lQueries.next();
            List                lLimitedResults = lQueryObj.fetch(lLimitedNo);
            // A store that returns fewer rows than requested has no more rows, so it is closed and
            // never asked again.
            if (lLimitedResults.size() < lLimitedNo)
            {
                mStoreQueries.remove(lQueryObj);
                lQueryObj.close();
                // The loop restarts from the head because the old Vector iterator would fail after
                // a remove. Every query ahead of the removed one was already removed, because a
                // query that fills its request ends the loop, so the new head is the next unasked
                // query.
                lQueries = mStoreQueries.iterator();    // reset the iterator.
            } 
            if (lLimitedResults.size() > 0)
            {
                lResults.addAll(lLimitedResults);
            }
        }  
            
        // This replaces the previous batch, which hasNext and next only allow once that batch is
        // fully consumed.
        mResultsIterator = lResults.iterator();
        return mResultsIterator.hasNext();
    }

    /**
     * Returns an iterator on the results of the queries.
     *
     * @return an iterator on the current set of results of the queries.
     */
    protected Iterator getResultsIterator()
    {
        return mResultsIterator;
    }
}
