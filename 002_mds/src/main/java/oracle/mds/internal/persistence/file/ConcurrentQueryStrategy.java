package oracle.mds.internal.persistence.file;

import EDU.oswego.cs.dl.util.concurrent.ReentrantWriterPreferenceReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.SyncSortedSet;

import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.persistence.MetadataStoreQuery;
import oracle.mds.persistence.MetadataStoreConnection;

/**
  * Implements the query search for a file metadata store with the file search
  * running in a ConcurrentSearcher thread while the files found are parsed.
  */
public class ConcurrentQueryStrategy
  extends BasicQueryStrategy
{
  ConcurrentQueryStrategy( MetadataStoreQuery query, MetadataStoreConnection storeConnection,
                           SearchStrategy strategy )
  {
    super( query, storeConnection, strategy );
  }

  void complexSearch( List fileSets, ComplexCondition cc )
  {
    SortedSet files = createFileSet();
    searchAndParse( new ConcurrentSearcher( fileSets, files, this ), files, cc );
  }

  void simpleSearch( Set nameConditions, ComplexCondition cc )
  {
    SortedSet files = createFileSet();
    searchAndParse( new ConcurrentSearcher( nameConditions, files, this ), files, cc );
  }

  synchronized boolean isQueryExecuting()
  {
    return mActiveSearchers > 0;
  }

  synchronized void takeAwayFileSearcher()
  {
    mActiveSearchers--;
  }

  private SortedSet createFileSet()
  {
    return new SyncSortedSet( new TreeSet(), new ReentrantWriterPreferenceReadWriteLock() );
  }

  /**
   * Parses the files as the searcher finds them, until it has ended and none is left.
   */
  private void searchAndParse( ConcurrentSearcher searcher, SortedSet files, ComplexCondition cc )
  {
    synchronized ( this )
    {
      mActiveSearchers++;
    }
    searcher.start();
    try
    {
      while ( searcher.isAlive() || files.size() > 0 )
      {
        parse( files, cc );
        searcher.join( 10 );
      }
    }
    catch ( InterruptedException e )
    {
      throw new MDSRuntimeException( e );
    }
  }

  private int mActiveSearchers;
}
