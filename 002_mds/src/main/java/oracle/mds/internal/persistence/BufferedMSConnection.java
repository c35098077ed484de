/*
 * Wraps a metadata store connection so that document lookups are served from a cache shared by
 * every connection of the same store, and so that store changes reach that cache only when the
 * connection commits. Reads go to the cache first and fall back to the delegate, caching the
 * outcome at once, including a marker for absent documents. Creates, saves and deletes queue
 * document names or results in two per-connection lists. Commit applies those lists to the cache,
 * and rollback discards them. The caches sit in one static list and are matched to a store by
 * equality with the connection's store.
 */
package oracle.mds.internal.persistence;

import EDU.oswego.cs.dl.util.concurrent.CopyOnWriteArrayList;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import oracle.mds.core.DocumentName;
import oracle.mds.internal.cache.SimpleCache;
import oracle.mds.internal.persistence.db.DBPDocument;
import oracle.mds.persistence.DelegatingMetadataStoreConnection;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;

import org.w3c.dom.Document;

public class BufferedMSConnection extends DelegatingMetadataStoreConnection {

    public BufferedMSConnection(BufferedMetadataStore bms) {
        super(bms);
    }

    @Override
    public PDocument createDocument(
        PContext context, DocumentName docname, Document doc) 
        throws MDSIOException {
        PDocument pdoc = null;

        try {
            pdoc = super.createDocument(context, docname, doc);
        } finally {
            // Runs even when the delegate throws, so pdoc is then null and the name is queued for
            // removal; the cache itself changes only at commit.
            updateState(pdoc, docname);
        }
        return pdoc;
    }

    @Override
    public PDocument createDocument(
        PContext context, DocumentName docname, Reader rdr) 
        throws MDSIOException {

        PDocument pdoc = null;

        try {
            pdoc = super.createDocument(context, docname, rdr);
        } finally {
            updateState(pdoc, docname);
        }
        return pdoc;
    }

    @Override
    public PDocument getDocument(PContext context, DocumentName docname) {
        // A null here means either no cache exists for the store or the name is not cached;
        // NULL_OBJECT means the store was asked before and had no such document.
        Object result = get(docname);

        if (result == null) {
            result = super.getDocument(context, docname);
            Object cached = result;
            if (cached == null) {
                cached = NULL_OBJECT;
            }
            // Read results are cached immediately, not deferred to commit; e.g. a first lookup of
            // a missing name stores NULL_OBJECT, so a second lookup returns null without calling
            // the store.
            put(docname, cached);
        } else {
            /*
             * If result is NULL_OBJECT, then the document is not present
             * in the store.
             */
            if (result == NULL_OBJECT) {
                return null;
            }
        }
        return (PDocument)result;
    }

    @Override
    protected void commit() throws MDSIOException {
        // If the delegate commit throws, the catch clears both lists before the finally block
        // runs, so updateCache finds nothing and the cache stays unchanged; on success the pending
        // changes are applied, and the lists are reset either way.
        try {
            super.commit();
        } catch (MDSIOException ex) {
            mAddList = null;
            mRemoveList = null;
            throw ex;
        } finally {
           updateCache();
           mAddList = null;
           mRemoveList = null;
        }
    }

    @Override
    protected void deleteDocument(PDocument pdoc) throws MDSIOException {
        try {
            super.deleteDocument(pdoc);
        } finally {
            if (mRemoveList == null) {
                mRemoveList = new ArrayList(5);
            }
            // The name is queued even when the delegate delete throws.
            mRemoveList.add(pdoc.getDocumentName());
        }
        return;
    }

    @Override
    protected Reader readDocument(PDocument pdoc) throws MDSIOException {
        return super.readDocument(pdoc);
    }

    @Override
    protected void rollback() throws MDSIOException {
        try {
            // Only the pending lists are dropped; entries that getDocument cached during the
            // transaction remain.
            super.rollback();
        } finally {
            mRemoveList = null;
            mAddList = null;
        }
    }

    @Override
    protected PDocument saveDocument(
        PContext context, PDocument pdoc, Document doc) 
        throws MDSIOException {
        PDocument result = null;
        
        try {
            result = super.saveDocument(context, pdoc, doc);
        } finally {
            updateState(result, pdoc.getDocumentName());
        }
        return result;
    }

    @Override
    protected PDocument saveDocument(
        PContext context, PDocument pdoc, Reader rdr) 
        throws MDSIOException {
        PDocument result = null;

        try {
            result = super.saveDocument(context, pdoc, rdr);
        } finally {
            updateState(result, pdoc.getDocumentName());
        }
        return result;
    }

    private Object get(DocumentName dname) {
        MetadataStore ms = getMetadataStore();

        // Scans from the newest cache back and uses the first one whose store equals this
        // connection's store.
        for (int i = sCaches.size(); i > 0; i--) {
            PDCache cache = (PDCache)sCaches.get(i-1);

            if (ms.equals(cache.getAssociatedStore())) {
                return cache.get(dname);
            }
        }
        return null;
    }

    private void put(DocumentName dname, Object pdoc) {
        PDCache cache;

        if (pdoc instanceof DBPDocument) {
            System.out.println("xxx");
        }

        MetadataStore ms = getMetadataStore();

        // See if a cache exists for the store.
        for (int i = sCaches.size(); i > 0; i--) {
            cache = (PDCache)sCaches.get(i-1);
            if (ms.equals(cache.getAssociatedStore())) {
                cache.put(dname, pdoc);
                return;
            }
        }
        /*
         * If we are here, this is the first time for the connection's
         * store; need to create a cache.
         */
        cache = new PDCache(CACHE_INITIAL_SIZE, ms);
        cache.put(dname, pdoc);
        sCaches.add(cache);
    }

    private void remove(DocumentName dname) {
        MetadataStore ms = getMetadataStore();

        for (int i = sCaches.size(); i > 0; i--) {
            PDCache cache = (PDCache)sCaches.get(i-1);

            if (ms.equals(cache.getAssociatedStore())) {
                cache.remove(dname);
                return;
            }
        }
        return;
    }

    private void updateCache() {
        if (mAddList != null) {
            // Additions are applied before removals, so a name queued in both lists ends up
            // removed from the cache.
            for (int i = 0, size = mAddList.size(); i < size; i++) {
                PDocument pdoc = (PDocument)mAddList.get(i);
                put(pdoc.getDocumentName(), pdoc);
            }
        }

        if (mRemoveList != null) {
            for (int i = 0, size = mRemoveList.size(); i < size; i++) {
               remove((DocumentName)mRemoveList.get(i));
            }
        }
    }

    private void updateState(PDocument pdoc, DocumentName dname) {
        // A null result means the operation failed or produced no document.
        if (pdoc == null) {
            // No resulting document; drop the name from the cache.
            if (mRemoveList == null) {
                mRemoveList = new ArrayList(5);
            }
            mRemoveList.add(dname);
        } else {
            if (mAddList == null) {
                mAddList = new ArrayList(5);
            }
            mAddList.add(pdoc);
        }
    }
    
    /*
     * Cache of PDocuments read or commited.
     *
     * Each cache is associated with a metadata store. All connections
     * created from the same metadata store share the same underlying cache.
     */
    private static List sCaches = new CopyOnWriteArrayList();

    /**
     * Inner class, so each instance also holds a reference to the connection that created it.
     */
    private class PDCache extends SimpleCache {

        public PDCache(int initialSize, MetadataStore store) {
            super(initialSize);
            mStore = store;
        }

        public MetadataStore getAssociatedStore() {
            return mStore;
        }

        public void remove(Object obj) {
            // Once the cache holds 2000 or more entries, a single removal clears the whole cache
            // instead; e.g. removing one name from a cache of 2000 leaves it empty.
            if (size() >= PURGE_THRESHOLD) {
                clear();
                return;
            }
            super.remove(obj);
        }

        private MetadataStore mStore;
        private static final int PURGE_THRESHOLD = 2000;
    }

    /**
     * Created on first use by updateState and reset to null after commit or rollback, so null
     * means nothing is pending.
     */
    private List mAddList;
    private List mRemoveList;

    // Object to be stored in cache for non existent PDocuments.
    private static final Object NULL_OBJECT = new Object();
    /**
     * Starting capacity passed to each new per-store cache.
     */
    private static final int CACHE_INITIAL_SIZE = 32;
}
