/*
 * Collects matching documents for a file-store query in a single thread. simpleSearch and
 * complexSearch ask findFiles for candidate file names, then pass them with the condition to
 * parse. writeFile and addSearchResult put results into mFileResultSet, and addToResultSet moves
 * them one at a time into the caller's list. mFileReadSet records every result already handed out,
 * so none is returned twice. createFileLists must run before any of these, because it creates both
 * sets.
 */
package oracle.mds.internal.persistence.file;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import oracle.mds.internal.persistence.MetadataStoreQuery;
import oracle.mds.internal.query.SearchResultImpl;
import oracle.mds.persistence.MetadataStoreConnection;
import oracle.mds.query.SearchResult;

/**
  * Implements the query search for a file metadata store in basic mode.
  */
public class BasicQueryStrategy
  extends QueryStrategy
{

  BasicQueryStrategy( MetadataStoreQuery query, MetadataStoreConnection storeConnection,
                      SearchStrategy strategy )
  {
    super( query, storeConnection, strategy );
  }

  void addMatchingFile( Set files, String value )
  {
    files.add( value );
  }

  void addSearchResult( SearchResult result )
  {
    mFileResultSet.add( result );
  }

  void addToList( Set fileSet, Set nameList )
  {
    fileSet.addAll( nameList );
  }

  /**
   * Callers must make sure mFileResultSet is not empty, because iterator().next() throws
   * NoSuchElementException on an empty set; the element taken is removed even when it is not
   * delivered.
   */
  void addToResultSet( List resultList )
  {
      SearchResult result = (SearchResult)mFileResultSet.iterator().next();
      mFileResultSet.remove( result );
      if ( result != null && !mFileReadSet.contains( result ) )
      {
        resultList.add( result );
        mFileReadSet.add( result );
      }
  }

  /**
   * Initiates the parsing of files against complex conditions.
   */
  void complexSearch( List fileSets, ComplexCondition cc )
  {
    // files and allFiles live across all name sets, and allFiles keeps a name from being queued
    // twice. For example, if the first set finds {a, b} and the second finds {b, c}, only c is
    // added on the second pass.
    SortedSet files = new TreeSet();
    Iterator iter = fileSets.iterator();
    Set allFiles = new TreeSet();

    while ( iter.hasNext() )
    {
      Set set = new TreeSet();
      List nameSet = new ArrayList( (Set) iter.next() );

      findFiles( nameSet, set );
      set.removeAll( allFiles );
      allFiles.addAll( set );
      files.addAll( set );
      parse( files, cc );
    }
  }

  void createFileLists()
  {
    // With order-by attributes, results sort through ResultComparator; without them, a HashSet
    // gives no order.
    if ( super.getOrderByAttributes() != null )
    {
      ResultComparator comp = new ResultComparator( super.getOrderByAttributes(), super.isDocumentSearch() );
      mFileResultSet = new TreeSet( comp );
    }
    else
    {
      mFileResultSet = new HashSet();
    }

    // The read set always uses a comparator without order-by attributes, so its contains checks
    // compare results through that comparator and not through equals.
    ResultComparator comp = new ResultComparator( null, super.isDocumentSearch() );
    mFileReadSet = new TreeSet( comp );
  }

  Set getFileReadSet()
  {
    return mFileReadSet;
  }

  Set getFileResultSet()
  {
    return mFileResultSet;
  }

  /**
   * Takes the smallest name in sort order out of files and returns it, or returns null when files
   * is empty.
   */
  String getFileToParse( SortedSet files )
  {
    String filename = null;

    QueryStrategy.getPContext();
    int size = files.size();
    if ( size > 0 )
    {
      filename = (String) files.first();
      files.remove( filename );
    }

    return filename;
  }

  void simpleSearch( Set nameConditions, ComplexCondition cc )
  {
    TreeSet set = new TreeSet();
    List nameSet = new ArrayList( nameConditions );

    findFiles( nameSet, set );
    parse( set, cc );
  }

  void writeFile( String file )
  {
    SearchResultImpl result = new SearchResultImpl( file );

    // A file already handed out, as judged by mFileReadSet's comparator, is not queued again.
    if ( !mFileReadSet.contains( result ) )
      mFileResultSet.add( result );
  }

  private SortedSet mFileReadSet;
  private Set mFileResultSet;
}
