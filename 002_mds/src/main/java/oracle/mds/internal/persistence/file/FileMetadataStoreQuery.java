package oracle.mds.internal.persistence.file;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

import oracle.mds.internal.persistence.MetadataStoreQuery;
import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.MetadataStoreConnection;
import oracle.mds.query.Condition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.OrderByAttribute;
import oracle.mds.query.QueryAttribute;

public class FileMetadataStoreQuery extends MetadataStoreQuery {
  private static final String QAPI_ONE_THREAD = "oracle.mds.query.singlethreaded";
  
  /**
   * Constructor.
   * - creates an instance of the <code>FileMetadataStoreQuery</code>,
   * - creates an instance of the default <code>QueryStrategy</code>,
   *
   * @param mstore The file-based metadata store associated with this connection.
   * @param pconn The metadata store connection used for this query.
   */
  protected FileMetadataStoreQuery(MetadataStore mstore,
                                   MetadataStoreConnection pconn) {
    this(mstore, pconn, new FileSearchStrategy(mstore, pconn));

  }

  /**
   * Constructor.
   * - creates an instance of the <code>FileMetadataStoreQuery</code>,
   * - creates an instance of the default <code>QueryStrategy</code>,
   *
   * @param mstore The file-based metadata store associated with this connection.
   * @param pconn The metadata store connection used for this query.
   * @param searchStrategy The search strategy used for this query.
   */
  protected FileMetadataStoreQuery(MetadataStore mstore,
                                   MetadataStoreConnection pconn,
                                   SearchStrategy searchStrategy) {
    super(mstore, pconn);
    mStoreConnection = pconn;
    
    // Only the value "false" (any case) selects ConcurrentQueryStrategy. An unset property or any
    // other value selects BasicQueryStrategy.
    if (System.getProperty(QAPI_ONE_THREAD) == null  || 
        (!System.getProperty(QAPI_ONE_THREAD).equalsIgnoreCase("false"))) {
      mQueryStrategy = new BasicQueryStrategy(this, pconn, searchStrategy);
    } else {
      mQueryStrategy = new ConcurrentQueryStrategy(this, pconn, searchStrategy);
    }
    
    // Package search stays off unless processPackage turns it on.
    mQueryStrategy.setPackageSearch(false);
    // Gives the search strategy a back-reference to the query strategy it feeds.
    searchStrategy.setQueryStrategy(mQueryStrategy);
  }

  /**
   * Creates an instance of FileMetadataStoreQuery
   *
   * @param mstore The file-based metadata store associated with this connection.
   * @param pconn The metadata store connection used for this query.
   *
   * @return the file-based metadata store query instance
   */
  public static MetadataStoreQuery create(MetadataStore mstore,
                                          MetadataStoreConnection pconn) {
    return new FileMetadataStoreQuery(mstore, pconn);
  }

  /**
   * Closes the Query and the <code>MetadataStoreConnection</code>.
   */
  public void close() {
    // Clearing the field makes repeated close calls do nothing.
    if (mStoreConnection != null) {
      mStoreConnection.close();
      mStoreConnection = null;
    }
  }

  /**
   * Fetch a number of nodes from the Query Result and return a <code>List</code> of <code>DocumentName</code>.
   *
   * @param size The number of nodes that should be fetched.
   *
   * @return A List of Documentnames that is matching the query condition
   */
  public List fetch(int size) {
    // Returns fewer than size names once execution has finished and the result set is empty. A
    // size of 0 returns an empty list, and a negative size makes the Vector constructor throw
    // IllegalArgumentException.
    List documentName = new Vector(size);
    while (documentName.size() < size) {
      if (mQueryStrategy.isQueryExecuting() == false &&
          mQueryStrategy.getFileResultSet().size() <= 0) {
        break; // nothing more to retrieve
      }
      // With order-by attributes, results are taken only after execution finishes so the full set
      // can be ordered. Without them, results are taken as soon as they arrive. The loop repeats
      // with no wait until one of these applies.
      if (mQueryStrategy.getFileResultSet().size() > 0 && 
          (mQueryStrategy.isQueryExecuting() ==false || mOrderByAttributes == null)) {
        mQueryStrategy.addToResultSet(documentName);
      }

    }
    return documentName;
  }

  List getOrderByAttributes() {
    return mOrderByAttributes;
  }

  /**
   * Get current metadata store connection
   * @return The metadata connection used for this query
   */
  public MetadataStoreConnection getStoreConnection() {
    return super.getStoreConnection();
  }

  /**
   * Execute the file query.
   */
  protected void execute() { 
    // File lists must exist before any search starts. The three condition kinds then run in this
    // order: basic, complex-and, complex-name.
    mQueryStrategy.createFileLists();
    List basicList = mCondition.getBasicList();
    if (basicList.size() > 0) {
      startBasicQuery(basicList);
    }

    List complexAndList = mCondition.getComplexAndList();
    if (complexAndList.size() > 0) {
      startComplexAndQuery(complexAndList);
    }

    List complexNameList = mCondition.getComplexNameList();
    if (complexNameList.size() > 0) {
      startComplexNameQuery(complexNameList);
    }
  }

  /**
   * Prepare for query execution
   * @param condition The condition passed as argument to the Query API
   * @return  <code>true if </code> condition contains valid conditions else returns <code>false</code>
   */
  protected boolean processCondition(Condition condition) {
    mCondition = InternalCondition.create(condition);
    // True when at least one of the three lists from flattening has an entry.
    if (!(mCondition.getBasicList() == null || mCondition.getBasicList().size() <= 0) ||
        !(mCondition.getComplexAndList() == null || mCondition.getComplexAndList().size() <= 0) ||
        !(mCondition.getComplexNameList() == null || mCondition.getComplexNameList().size() <= 0)) {
      return true;
    } else
      return false;
  }

  /**
   * Records the order by attributes and adds them to the retrieved attributes.
   * @param orderByAttribute list of order by attributes
   */
  protected void processOrderByAttributes(List orderByAttribute) {
    if (orderByAttribute.size() > 0) {

      mOrderByAttributes = orderByAttribute;
      // Each order-by attribute that is not retrieved already is added to the retrieved
      // attributes, so that every result records the values it is sorted on. This relies on
      // processRetrievedAttributes having run first.
      for (Iterator i = orderByAttribute.iterator(); i.hasNext(); ) {
        OrderByAttribute obj = (OrderByAttribute)i.next();

        boolean isFound = false;
        if (mRetrievedAttributes != null) {
          int size = mRetrievedAttributes.size();
          for (int ii = 0; ii < size; ii++) {
            QueryAttribute obj1 = (QueryAttribute)mRetrievedAttributes.get(ii);
            if (obj1.getQueryAttribute().equals(obj.getOrderByAttribute()) &&
                Objects.equals(obj1.getQueryAttributeNS(), obj.getOrderByAttributeNS())) {
              isFound = true;
            }
          }
          if (!isFound) {
            QueryAttribute qObj = 
              new QueryAttribute(obj.getOrderByAttribute(), obj.getOrderByAttributeNS());
            mRetrievedAttributes.add(qObj);
          }
        }
      }
    }
  }

  /**
   * Prepare for package search
   * @param nameCondition The condition passed as argument to the Query API
   * @return <code>true</code> if nameCondition contains valid conditions else returns <code>false</code>
   */
  protected boolean processPackage(NameCondition nameCondition) {
    mCondition = InternalCondition.create(nameCondition);
    // Package search is switched on before the emptiness check, so it stays on even when false is
    // returned.
    mQueryStrategy.setPackageSearch(true);
    if (mCondition.getBasicList().size() > 0)
      return true;
    else
      return false;
  }

  protected void processRetrievedAttributes(List retrievedAttributes) {

    mRetrievedAttributes = retrievedAttributes;
  }

  protected void setDocumentSearch(boolean searchRepository) {

    mQueryStrategy.setDocumentSearch(searchRepository);
  }
  
  /**
   * Execute the basic file query.
   * 
   * @param basicList  list of basic conditions
   */
  protected void startBasicQuery(List basicList) {
    Iterator bli = basicList.iterator();

    while (bli.hasNext()) {
      // Each entry is [name-condition set] or [name-condition set, remaining-condition set]. The
      // second is passed wrapped in a ComplexCondition, or as null when absent.
      List basicCondition = (LinkedList)bli.next();
      Set andCondition = (Set)basicCondition.get(0);
      Set orCondition = null;
      if (basicCondition.size() > 1)
        orCondition = (Set)basicCondition.get(1);

      ComplexCondition complexCondition =
        new ComplexCondition(orCondition, null);

      mQueryStrategy.simpleSearch(andCondition, complexCondition);
    }
  }

  /**
   * Execute  complex file query.
   * 
   * @param complexAndList list of complex and conditions
   */
  protected void startComplexAndQuery(List complexAndList) {

    Iterator nli = complexAndList.iterator();
    while (nli.hasNext()) {

      ComplexCondition complexCondition = (ComplexCondition)nli.next();
      Set nameCondition = complexCondition.getNameList();
      mQueryStrategy.simpleSearch(nameCondition,
                                  complexCondition); 

    }
  }

  /**
   * Execute the complex file query.
   * 
   * @param complexNameList list of complex name conditions
   */
  protected void startComplexNameQuery(List complexNameList) {

    Iterator nli = complexNameList.iterator();
    while (nli.hasNext()) {
      ComplexNameCondition complexNameCondition = (ComplexNameCondition)nli.next();
      Set andList = complexNameCondition.getAndList();
      ComplexCondition andCondition = 
        new ComplexCondition(andList,null);

      // The search uses the grouped name-condition sets, with this group's and-list as the shared
      // condition.
      List subCondition = complexNameCondition.getComplexNameList();
      ComplexCondition subComplexNameCondition = 
        new ComplexCondition(andList, null);
      mQueryStrategy.complexSearch(subCondition, subComplexNameCondition);
    }
  }

  // internal file query condition for file based query processing
  private InternalCondition mCondition;
  //sorting order sequence
  private List mOrderByAttributes;
  //retrieved attributes
  private List mRetrievedAttributes;
  //Query Strategy used to execute the query
  private QueryStrategy mQueryStrategy;

  private MetadataStoreConnection mStoreConnection;
}
