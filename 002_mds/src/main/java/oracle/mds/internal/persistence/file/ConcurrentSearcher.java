/*
 * A worker thread that fills a shared SyncSortedSet with file names for a ConcurrentQueryStrategy.
 * The constructor used sets the mode. With a list of name-condition sets, each set is searched in
 * turn and its new names are added under the set's writer lock. With a single set, findFiles
 * writes straight into the shared set. In both modes run ends by calling takeAwayFileSearcher,
 * even when a search throws.
 */
package oracle.mds.internal.persistence.file;

import EDU.oswego.cs.dl.util.concurrent.Sync;
import EDU.oswego.cs.dl.util.concurrent.SyncSortedSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.mds.exception.MDSRuntimeException;

/**
  * A thread that searches the file system for metadata objects.
  */
public class ConcurrentSearcher
   extends Thread
{
  public ConcurrentSearcher( List set, Set result, ConcurrentQueryStrategy strategy )
  {
    mNameLists = set;
    // The result must be a SyncSortedSet, or construction throws ClassCastException.
    mFilesFound = (SyncSortedSet) result;
    mQueryStrategy = strategy;
  }

  public ConcurrentSearcher( Set set, Set result, ConcurrentQueryStrategy strategy )
  {
    mNameConditions = set;
    mFilesFound = (SyncSortedSet) result;
    mQueryStrategy = strategy;
  }

  public synchronized void run()
  {
    try
    {
      Sync writeLock = null;
      if ( mNameConditions == null )
      {
        Iterator iter = mNameLists.iterator();
        Set allFiles = new TreeSet();
        while ( iter.hasNext() )
        {
          Set set = new TreeSet();
          List nameSet = new ArrayList( (Set) iter.next() );

          mQueryStrategy.findFiles( nameSet, set );
          // Names already found by an earlier set are dropped, so each name is added once.
          set.removeAll( allFiles );
          allFiles.addAll( set );
          writeLock = null;
          Sync sync = mFilesFound.writerSync();
          try
          {
            sync.acquire();
            // writeLock is set only after acquire succeeds, so the finally block releases only a
            // lock that is held; an interrupt while waiting becomes an MDSRuntimeException.
            writeLock = sync;
            mFilesFound.addAll( set );
          }
          catch ( InterruptedException ie )
          {
            throw new MDSRuntimeException( ie );
          }
          finally
          {
            if ( writeLock != null )
            {
              writeLock.release();
            }
          }
        }
      }
      else
      {
        List nameSet = new ArrayList( mNameConditions );
        mQueryStrategy.findFiles( nameSet, mFilesFound );
      }
    }
    finally
    {
      mQueryStrategy.takeAwayFileSearcher();
    }
  }

  private List mNameLists;
  private Set mNameConditions;
  private SyncSortedSet mFilesFound;
  private ConcurrentQueryStrategy mQueryStrategy;
}
