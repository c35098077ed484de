package oracle.mds.query;

import java.util.Iterator;
import java.util.List;

/**
   A cursor over the search results of one store.
 */
public interface QueryIterator extends Iterator
{
    /**
       Releases the store resources held by this cursor.
     */
    void close();

    /**
       Returns up to n further results; fewer only when the results are exhausted.
     */
    List fetch(int n);
}
