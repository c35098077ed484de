package oracle.mds.internal.persistence;

import java.util.List;
import java.util.Vector;

import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.MetadataStoreConnection;
import oracle.mds.query.Condition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryIterator;

/**
 * Base for store-specific queries. Subclasses translate the condition, execute it and fetch
 * results in batches, and this class presents those batches as an iterator.
 */
public abstract class MetadataStoreQuery implements QueryIterator {

    /**
     * Protected constructor to avoid user from instantiating.
     */
    protected MetadataStoreQuery(
        MetadataStore store, MetadataStoreConnection conn) {

        mStore = store;
        mStoreConnection = conn;
    }

    /**
     * Creates a search query for a metadata store given a condition.
     *
     * @return A boolean value indicating the status of the query creation.
     */
    public final boolean createQuery(
        Condition condition, boolean isResource, List orderByAttribs, 
        List attributes) {

        boolean conditionApplied = false;

        // Must run before processCondition so the subclass knows whether it is translating a
        // document or a package search.
        setDocumentSearch(isResource);
        mAttributes = attributes;

        if (processCondition(condition)) {
            // Retrieved and order-by attributes are processed only for package searches. They are
            // still stored in mAttributes either way.
            if (!isResource) {
                if (attributes != null) {
                    processRetrievedAttributes(attributes);
                }
                if (orderByAttribs != null) {
                    processOrderByAttributes(orderByAttribs);
                }
            }
            // Runs only when the subclass accepts the condition; otherwise nothing executes and
            // false is returned.
            execute();
            conditionApplied = true;
        }
        return conditionApplied;
    }

    /**
     * Creates a document search query for a metadata store given a name
     * condition.
     *
     * @return A boolean value indicating the status of the query creation.
     */
    public boolean createQuery(NameCondition nameCondition) {
        boolean conditionApplied = false;
        setDocumentSearch(true);

        if (processPackage(nameCondition)) {
            execute();
            conditionApplied = true;
        }
        return conditionApplied;
    }

    /**
     * Closes a metadata store query.
     * Subclasses should override this method to release any resources.
     */
    public abstract void close();

    /**
     * Fetches the specified number of elements from the metadata store.
     */
    public abstract List fetch(int nelements);

    public List getAttributes() {
        return mAttributes;
    }

    public MetadataStore getMetadataStore() {
        return mStore;
    }

    public MetadataStoreConnection getStoreConnection() {
        return mStoreConnection;
    }

    public boolean hasNext() {
        // Fetches the next batch of 50 only when the buffer is drained. An empty batch means the
        // results are exhausted, so resources are released.
        if (mResult.size() == 0) {
            mResult = fetch(FETCH_SIZE);
        }
        if (mResult.size() == 0) {
            // No more results are available.
            close();
            return false;
        }
        return true;
    }

    public Object next() {
        if (mResult.size() == 0) {
            mResult = fetch(FETCH_SIZE);
        }
        if (mResult.size() == 0) {
            close();
        }
        // Callers should check hasNext first. With nothing left, close runs and Vector.remove(0)
        // throws ArrayIndexOutOfBoundsException.
        return mResult.remove(0);
    }

    /**
     * Unsupported.
     *
     * @throws MDSRuntimeException always.
     */
    public void remove() {
        throw new MDSRuntimeException("QAPI_UNSUPPORTED_OP", null);
    }

    protected boolean conditionApplies(Condition condition) {
        boolean result = false;

        // Check if this metadata store is in the condition store list.
        if ((condition.getStoreList() == null) ||
            (condition.getStoreList().contains(mStore))) {
            result = true;
        }

        return result;
    }

    /**
     * Executes a search query.
     */
    protected abstract void execute();

    protected void finalize() throws Throwable {
        // Can run after a normal close as well, so subclasses must allow close to be called more
        // than once.
        close();
        mStoreConnection = null;
    }

    /**
     * Retrieves the originating store object.
     */
    protected MetadataStore getStore() {
        return mStore;
    }

    /**
     * Checks if a sub-condition is supported by this metadata store
     *
     * @return true if the condition is supported.
     */
    protected abstract boolean processCondition(Condition condition);

    /**
     * Executes a set of order by attributes on a search query.
     */
    protected abstract void processOrderByAttributes(List orderByAttribs);

    /**
     * Checks if a package is supported by this metadata store
     *
     * @return true if any documents in the package will satisfy the query.
     */
    protected abstract boolean processPackage(NameCondition condition);

    /**
     * Executes a set of retrieved attributes on a search query.
     */
    protected abstract void processRetrievedAttributes(List attributes);

    /**
     * Indicates to the query instance that the search condition, is for
     * documents (true) or packages (false).
     */
    protected abstract void setDocumentSearch(boolean searchForDocuments);

    /**
     * Fetched results not yet returned by next().
     */
    private List mResult = new Vector();
    private MetadataStore mStore;
    private MetadataStoreConnection mStoreConnection;
    private List mAttributes;

    private static final int FETCH_SIZE = 50;
}
