package oracle.mds.query;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import oracle.mds.core.DocumentName;
import oracle.mds.core.InvalidReferenceException;
import oracle.mds.core.InvalidReferenceTypeException;
import oracle.mds.core.MDSInstance;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.persistence.InternalPManager;
import oracle.mds.internal.query.Logical;
import oracle.mds.internal.query.QueryResults;
import oracle.mds.internal.query.ReferenceResults;
import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.MetadataStoreConnection;

/**
   This class allows the user to perform a metadata query based on the
   contents of the metadata artifacts. This class also allows the user to
   perform a range of metadata queries.
*/
public final class Query {

    /**
       Creates a Query for the specified MDSInstance.
       @param mds The metadata business logic instance.
       @param query The <code>Condition</code> object that defines the search
              criteria for the metadata artifacts.
       @return The <code>Query</code> object.
       @see Condition       
     */
    public static Query create(MDSInstance mds, Condition query)
    {
        return new Query(mds, query);
    }

    /**
       Creates a Query for the specified MDSInstance.
       @param mds The metadata business logic instance.
       @param query The <code>Condition</code> object that defines the search
              criteria for the metadata artifacts.
       @param store The metadata store to search.
       @return The <code>Query</code> object.
       @see Condition
     */
    public static Query create(MDSInstance mds, Condition query, MetadataStore store)
        
    {
        return new Query(mds, query, store);
    }

    /**
       Creates a Query for the specified MDSInstance.
       @param mds The metadata business logic instance.
       @param query The <code>Condition</code> object that defines the search
              criteria for the metadata artifacts.
       @param writable If true, the metadata artifacts are modifiable.
       @return A <code>Query</code> object that can be used to modify the metadata artifacts.
       @see Condition
     */
    public static Query create(MDSInstance mds, Condition query, boolean writable)
    {
        return new Query(mds, query, writable);
    }

    /**
       Adds an <code>ORDER BY</code> clause to the XPath query based on the supplied
       plain <code>String</code> attribute.
       
       @param orderByAttrName The name of the attribute to use to order the results
              from the metadata query.
       @param isAscending If true, the results are ordered by
              ascending value.  If false, descending.
     */
    public void addOrdering(String orderByAttrName, boolean isAscending)
    {
        // Stores the default namespace in effect at this call. If none is set,
        // setDefaultNamespaces fills it in at listing time from the default then current.
        this.addOrdering(orderByAttrName, mDefaultNamespace, isAscending);
    }

    /**
       Adds an <code>ORDER BY</code> clause to the XPath query based on the supplied
       qualified name (<code>QNames</code>).
       
       @param orderByAttrName The qualified <code>String</code> name of the attribute to use to order
              the results from the metadata query.
       @param isAscending If true, the results are ordered by
              ascending value.  If false, descending.
       @param namespaceURI The namespace name.
     */
    public void addOrdering(String orderByAttrName, String namespaceURI, boolean isAscending)
    {
        mOrderByAttributes.add(
                new OrderByAttribute(orderByAttrName, namespaceURI, isAscending));
    }

    /**
       Adds a query attribute.
       
       @param queryAttrName The name of the attribute to include in the
       result set from the query.
     */
    public void addRetrievedAttribute(String queryAttrName)
    {
        this.addRetrievedAttribute(queryAttrName, mDefaultNamespace);
    }

    /**
       Adds a query attribute.
       
       @param queryAttrName The name of the attribute to include in the result set
              from the query.
       @param namespaceURI The namespace name.
     */
    public void addRetrievedAttribute(String queryAttrName, String namespaceURI)
    {
        mRetrievedAttributes.add(new QueryAttribute(queryAttrName, namespaceURI));
    }

    /** Clears the default namespace from the query. */
    public void clearDefaultNamespace()
    {
        // Attributes already added with the previous default namespace keep it.
        mDefaultNamespace = null;
    }

    /** Closes the iterator (that is, the iterator returned by the <code>listDocuments</code>,
                            <code>listElements</code>, and <code>listObjects</code> methods) and releases any resources
        associated with it immediately instead of waiting for those
        resources to be automatically released (when the metadata
        server removes the session data when the session end time has
        been reached). Applications must explicitly close a result set
        once they no longer need to use it.
    */
    public void close()
    {
        // nothing to close if no results were listed yet
        if (mQueryResults == null)
            return;
        // Reaches only the iterators of the most recent listing, because each list call replaces
        // mQueryResults.
        List queries = mQueryResults.getStoreQueries();
        for (Iterator i = queries.iterator(); i.hasNext();) {
            QueryIterator q = (QueryIterator)i.next();
            q.close();
        }
    }

    /**
       Returns an iterator of all metadata artifacts (PDocuments) that matched
       the metadata query. Alternatives are listElements and listObjects, which
       return iterators of <code>TElement</code> objects that matched the query, and references
       pointing to the metadata artifacts, respectively.
       @return An <code>Iterator</code> of metadata artifacts. See the
       <code>Iterator.next</code> method for more information.
       @see TElement
       @see Reference
       @see Iterator
     */
    public Iterator listDocuments()
    {
        mQueryResults = new QueryResults(mArraySize);
        return listResults(true);
    }

    /**
       Returns an iterator of all (TElement) objects within the metadata
       artifacts (PDocuments) that matched the metadata query. Alternatives
       are listDocuments and listObjects, which return iterators of metadata 
       artifacts that matched the query and references pointing to the metadata
       artifacts, respectively.
       @return An <code>Iterator</code> of <code>TElement</code> objects within the metadata artifacts (PDocuments)
               that have matched the metadata query. See the <code>Iterator.next</code> method for more information.
       @see TElement
       @see Reference
       @see Iterator
     */
    public Iterator listElements()
    {
        mQueryResults = new QueryResults(mArraySize);
        return listResults(false);
    }

    /**
       Returns an iterator of references to all metadata artifacts (PDocuments)
       containing (TElement) objects that matched the metadata query. 
       Alternatives are listDocuments and listElements, which return iterators of
       PDocuments and TElement objects that matched the query.
       @return An <code>Iterator</code> of references to metadata artifacts containing (TElement) objects that
               matched the query. See the <code>Iterator.next</code> method for more information.
       @see TElement
       @see Reference
       @see Iterator
     */
    public Iterator listObjects()
    {
        // References are produced from document matches, so isDocuments is true here.
        mQueryResults = new ReferenceResults(mArraySize, mMDSInstance);
        return listResults(true);
    }

    /**
       This <code>Iterator</code> returns an iterator of all metadata artifacts (PDocuments)
       based on the contents of the package reference. The <code>Iterator</code>
       instance returned will not contain the full list of all metadata
       artifacts packaged but will contain a subset that matched the query
       search criteria. The query will take the form refName:filename.%.xml, a
       metadata is stored only if a package is specified for the metadata
       artifacts. The conditions that can be used in this call are a subset of
       the conditions supported by the other database query methods.
       @return An <code>Iterator</code> of metadata artifacts based on the contents
               of the package reference.
       @see Iterator
     */
    public Iterator listPackageContents()
    {
        // The top-level condition must itself be a NameCondition. A composite is rejected even if
        // it contains one.
        if (!(mCondition instanceof NameCondition))
            throw new MDSRuntimeException("QAPI_NEED_NAMECONDITION", null); // NOPMD

        // Only store lists matter here; default namespaces are not applied to ordering or
        // retrieved attributes.
        setConditionDetails();
        // Assigned before any store is queried, so close() in the catch blocks can close the
        // iterators already added.
        mQueryResults = new QueryResults(mArraySize);
        // if mStore not set, we must search every store in storeList list.
        if (mStore == null) {
            mMDSInstance.getPersistenceManager();
            Set storeList = mCondition.getStoreList();
            Iterator storeIter = storeList.iterator();
            while (storeIter.hasNext()) {
                QueryIterator qIter = null;
                MetadataStore store = (MetadataStore) storeIter.next();
                MetadataStoreConnection con = null;
                try {
                    con = store.getConnection();
                    qIter = con.createQuery((NameCondition)mCondition);
                }
                catch (Exception e) {
                    if (con != null) {
                        con.close();
                    }
                    // On failure, the failing connection and every iterator opened so far are
                    // closed, then the error is rethrown wrapped in MDSRuntimeException.
                    close();
                    throw new MDSRuntimeException(e);
                }
                // A store that yields no iterator is skipped.
                if (qIter != null)
                    mQueryResults.addStoreQuery(qIter);
            }
        }
        else {
            QueryIterator qIter = null;
            MetadataStoreConnection con = null;
            try {
                con = mStore.getConnection();
                qIter = con.createQuery((NameCondition)mCondition);
            }
            catch (Exception e) {
                if (con != null) {
                    con.close();
                }
                close();
                throw new MDSRuntimeException(e);
            }
            if (qIter != null)
                mQueryResults.addStoreQuery(qIter);
        }
        return mQueryResults;
    }

    /**
       Removes the ordering from the query.
     */
    public void removeOrdering()
    {
        mOrderByAttributes.clear();
    }

    /**
       Removes the retrieved attributes from the query.
     */
    public void removeRetrievedAttributes()
    {
        mRetrievedAttributes.clear();
    }

    /**
       Sets the maximum number of metadata artifact paths that this query
       iterator should return at a time.
       @param cacheSize The maximum number of rows to retrieve from the metadata
              server.
     */
    public void setArraySize(int cacheSize)
    {
        // Zero and negative sizes are rejected; the previous size is kept.
        if (cacheSize > 0) {
            mArraySize = cacheSize;
        }
        else {
            throw new MDSRuntimeException("QAPI_INVALID_ARRAYSIZE", null);
        }
    }

    /**
       Specifies the search criteria for the query.
       @param condition The search criteria for the metadata artifacts.
     */
    public void setCondition(Condition condition)
    {
        // A null condition is ignored and the previous one stays in force.
        if (condition != null)
            mCondition = condition;
    }

    /**
       Sets a default namespace that will be used for all attributes and
       elements in the query.
       @param namespaceURI The target namespace.
     */
    public void setDefaultNamespace(String namespaceURI)
    {
        mDefaultNamespace = namespaceURI;
    }

    /**
       Finalizes the query object.
       @throws Throwable If an error occurs during the finalization of the
               object.
     */
    protected void finalize() throws Throwable
    {
        try {
            // Releases store iterators at garbage collection if the caller never closed them.
            // super.finalize runs even when close throws.
            close();
        }
        finally {
            super.finalize();
        }
    }

    private Query(MDSInstance mds, Condition condition)
    {
        // Queries created without a store or flag look up read stores.
        this(mds, condition, false);
    }

    /**
     * mWritable stays false here, so store lists are computed from read stores.
     */
    private Query(MDSInstance mds, Condition condition, MetadataStore store)
    {
        mMDSInstance = mds;
        mCondition = condition;
        mStore = store;
    }

    private Query(MDSInstance mds, Condition condition, boolean writable)
    {
        mMDSInstance = mds;
        mCondition = condition;
        mWritable = writable;
    }

    private Iterator listResults(boolean isDocuments)
    {
        // Store lists must be computed before mCondition.getStoreList is read below.
        setConditionDetails();
        setDefaultNamespaces();

        // If mStore not set, we must search every connection in mStoreList
        if (mStore == null) {
            mMDSInstance.getPersistenceManager();
            mStoreList = mCondition.getStoreList();
            // Null means no NameCondition restricted the stores. Examples are a query of only
            // attribute conditions, or an OR with an unrestricted side.
            if (mStoreList == null) { // we don't know the mStoreList
                // match every document below the root package
                NameCondition condition = new NameCondition("/", "%", true);
                // ANDing with a recursive "%" name under "/" yields the store list for the root
                // package, since intersecting with null returns the other side. mCondition keeps
                // this extra clause for later listings.
                mCondition = mCondition.and(condition);
                // Recomputed because the new AND node and its NameCondition have no store list
                // yet.
                setConditionDetails();
                mStoreList = mCondition.getStoreList();
            }
            Iterator storeIter = mStoreList.iterator();
            while(storeIter.hasNext()) {
                QueryIterator qIter = null;
                MetadataStore store = (MetadataStore) storeIter.next();
                MetadataStoreConnection con = null;
                try {
                    // Null entries in the store list are skipped.
                    if (store != null) {
                        con = store.getConnection();
                        qIter = 
                            con.createQuery(mCondition, isDocuments, 
                                            mOrderByAttributes, mRetrievedAttributes);
                    }
                } catch (Exception e) {
                    if (con != null) {
                        con.close();
                    }
                    close();
                    throw new MDSRuntimeException(e);                    
                }
                if (qIter != null)
                    mQueryResults.addStoreQuery(qIter);
            }
        } else {
               QueryIterator qIter = null;
               MetadataStoreConnection con = null;            
               try {
                // Only mStore is searched. The computed store lists still run but do not pick the
                // store.
                con = mStore.getConnection();
                qIter = con.createQuery(mCondition, isDocuments, mOrderByAttributes,
                                        mRetrievedAttributes);
            }
            catch (Exception e) {
                if (con != null) {
                    con.close();
                }
                close();
                throw new MDSRuntimeException(e);
            }
            if (qIter != null)
                mQueryResults.addStoreQuery(qIter);
        }

        return mQueryResults;
    }

    private void setConditionDetails()
    {
        // Works on a copy so that mCondition's own queue is not consumed.
        LinkedList conditionQueue = new LinkedList();
        conditionQueue.addAll(mCondition.getConditionQueue());

        // set all storelists and default namespaces in the queue
        while (conditionQueue.size() > 0) {
            // Children are dequeued before their parent, so an AND/OR node always finds its
            // children's store lists already set.
            Condition currentCondition = (Condition) conditionQueue.removeFirst();
            // NameCondition gets its store list; Attribute, Element, Reference
            // and TopLevelElement conditions get the default namespace
            if (currentCondition instanceof NameCondition) {
                // now find out which stores are relevant
                NameCondition nameCondition = (NameCondition) currentCondition;
                boolean isRecursive = nameCondition.getRecursive();
                String packagePath = nameCondition.getPackagePath();
                String documentID = nameCondition.getDocumentName();

                // if we have a package, name and no wildcards
                // then we only need to search one metadata store
                DocumentName docName = null;                
                // Only an exact package and name without "%" narrows the search to one document's
                // stores.
                if ((documentID != null) &&
                    (packagePath != null) &&
                    (!(documentID.indexOf("%") >= 0)) &&
                    (!(packagePath.indexOf("%") >= 0))) {
                    try {
                        // A name DocumentName rejects leaves docName null and falls back to every
                        // store for the package.
                        docName = DocumentName.create(packagePath, documentID);
                    }
                    catch (InvalidReferenceTypeException irte) {
                        docName = null;
                    }
                    catch (InvalidReferenceException ire) {
                        docName = null;
                    }
                }

                InternalPManager pManager = 
                    (InternalPManager) mMDSInstance.getPersistenceManager();
                // An empty set restricts the condition to no store, unlike null, which places no
                // restriction.
                Set ml = new HashSet();

                // if writing
                if (mWritable) {
                    if (isRecursive ||
                        (docName == null)) {
                        ml = pManager.getAllWriteStores(packagePath);
                    }
                    else {
                        // A null write store leaves the set empty, so no store is searched for
                        // this condition.
                        MetadataStore write_store = pManager.getWriteStore(docName);
                        if (write_store != null)
                            ml.add(write_store);
                    }
                }
                // else reading
                else {
                    if (isRecursive ||
                        (docName == null)) {
                        // find all stores for the package
                        ml = pManager.getAllReadStores(packagePath);
                    }
                    else {
                        // not recursive and pkg and name specified:
                        // just get the read stores of this document
                        ml.addAll(pManager.getReadStores(docName));
                    }
                }
                currentCondition.setStoreList(ml);
            }
            else if (currentCondition instanceof AttributeCondition) {
                // now set default namespace
                AttributeCondition attrCondition = (AttributeCondition) currentCondition;
                // Explicit namespaces are kept; only null ones take the default.
                if (mDefaultNamespace != null) {
                    if (attrCondition.getNamespace() == null)
                        attrCondition.setNamespace(mDefaultNamespace);
                }
            }
            else if (currentCondition instanceof ElementCondition) {
                // now set default namespace
                ElementCondition elementCondition = (ElementCondition) currentCondition;
                if (mDefaultNamespace != null) {
                    if (elementCondition.getNamespace() == null)
                        elementCondition.setNamespace(mDefaultNamespace);
                }
            }
            else if (currentCondition instanceof ReferenceCondition) {
                // now set default namespace
                ReferenceCondition referenceCondition = (ReferenceCondition) currentCondition;
                if (mDefaultNamespace != null) {
                    if (referenceCondition.getElementNS() == null)
                        referenceCondition.setElementNS(mDefaultNamespace);
                }
                // Element and attribute namespaces are filled independently of each other.
                if (mDefaultNamespace != null) {
                    if (referenceCondition.getAttributeNS() == null)
                        referenceCondition.setAttributeNS(mDefaultNamespace);
                }
            }
            else if (currentCondition instanceof TopLevelElementCondition) {
                // now set default namespace
                TopLevelElementCondition tpCondition = (TopLevelElementCondition) currentCondition;
                if (mDefaultNamespace != null) {
                    if (tpCondition.getNamespace() == null)
                        tpCondition.setNamespace(mDefaultNamespace);
                }
            }
            // if AND or OR, calculate intersect, union storeLists.
            else if (currentCondition.getLogical() != null) {
                Set storeList1 = currentCondition.getFirstCondition().getStoreList();
                Set storeList2 = currentCondition.getSecondCondition().getStoreList();

                // For example, {A,B} AND {B,C} gives {B}, while {A,B} OR {B,C} gives {A,B,C}.
                if (((Logical) currentCondition.getLogicalOp()).equals(Logical.AND))
                    currentCondition.setStoreList(intersectStoreList(storeList1, storeList2));
                else
                    currentCondition.setStoreList(unionStoreList(storeList1, storeList2));
            }
        }
    }

    private void setDefaultNamespaces()
    {
        // Fills only attributes whose namespace is still null. Ones added while a default was set
        // already carry it.
        if (mDefaultNamespace != null) {
            for (Iterator i = mOrderByAttributes.iterator(); i.hasNext();) {
                OrderByAttribute ordAttr = (OrderByAttribute)i.next();
                if (ordAttr.getOrderByAttributeNS() == null)
                    ordAttr.setOrderByAttributeNS(mDefaultNamespace);
            }
            for (Iterator i = mRetrievedAttributes.iterator(); i.hasNext();) {
                QueryAttribute retAttr = (QueryAttribute)i.next();
                if (retAttr.getQueryAttributeNS() == null)
                    retAttr.setQueryAttributeNS(mDefaultNamespace);
            }

        }
    }

    /**
     * Null places no restriction, so intersecting with null returns the other side. For example,
     * {A} with null gives {A}, and {A} with an empty set gives an empty set.
     */
    private Set intersectStoreList(Set store1, Set store2)
    {
        // a null store list places no restriction
        if (store1 == null && store2 == null)
            return null;

        if (store1 == null)
            return store2;

        if (store2 == null)
            return store1;
            
        Set intersect = new HashSet(store1);
        intersect.retainAll(store2);
        return intersect;
    }

    private Set unionStoreList(Set store1, Set store2)
    {
        // An unrestricted side makes the union unrestricted, so {A} OR null gives null.
        if (store1 == null || store2 == null)
            return null;
        Set union = new HashSet(store1);
        union.addAll(store2);
        return union;
    }

    public static final int DEFAULT_ARRAYSIZE = 50;
    private List mRetrievedAttributes = new LinkedList();
    private List mOrderByAttributes = new LinkedList();
    private Condition mCondition;

    private QueryResults mQueryResults;
    private String mDefaultNamespace;

    private MDSInstance mMDSInstance;
    private MetadataStore mStore;
    // list of metadata stores to search
    private Set mStoreList;
    private int mArraySize = DEFAULT_ARRAYSIZE;
    // to differentiate between query and update APIs
    private boolean mWritable;
}
