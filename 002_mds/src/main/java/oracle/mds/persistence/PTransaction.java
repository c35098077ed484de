package oracle.mds.persistence;

import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;

import oracle.mds.core.DocumentName;
import oracle.mds.internal.persistence.InternalPManager;

import org.w3c.dom.Document;

/**
  This class allows issuing transactions through a specific target <code>PManager</code>.
  <p>
  PTransactions use any connections it gets to complete a transaction, and 
  commit or rollback the transaction.  The set of connections is 
  used lazily, i.e. corresponding store connections are created as they are
  referenced within a PTransaction.
  <p>
  In any case, the connections are closed after the commit or rollback.
 */
public class PTransaction
{
  /**
   Create a transaction via the given <code>PManager</code>.
   @param pmanager The target <code>PManager</code> to use in subsequent operations.
   */
  public PTransaction( PManager pmanager )
  {
    // Throws ClassCastException for a PManager that is not an InternalPManager; PManager.create
    // always returns one.
    mPManager = (InternalPManager)pmanager;
  }

  /**
    Commit the transaction on all underlying stores.
    @throws oracle.mds.persistence.MDSIOException If a commit error occurs.
  */
  public void commit() throws MDSIOException
  {
    // HashMap iteration order is not defined, so the stores are committed in no fixed order.
    Iterator iter = mMetadataStores.values().iterator();

    while(iter.hasNext())
    {
      MetadataStoreConnection connection = (MetadataStoreConnection) iter.next();
      connection.commit();
      connection.close();
    }
    // Set the number of stores used back to zero.
    mMetadataStores.clear();
  }


  /**
     Create a new document in the back-end store and set its value.
     @param ctx The <code>PContext</code> in which this document is created.
     @param docName The input document name.
     @param data The input Reader for this document.
     @return The <code>PDocument</code> for this document.
    */
  public PDocument createDocument(PContext ctx, DocumentName docName, Reader data)
    throws MDSIOException
  {
    // All checks run before a connection is opened, so a rejected call adds nothing to the
    // transaction.
    MetadataStore store = mPManager.getWriteStore(docName);
    // If no store found, throw a MDSIOException
    if( store == null)
      throw new MDSIOException("PM_SAVE_NO_WRITE_STORE", docName, null);

    // If the target write store is Read-only, throw this particular exception
    if (store.isWritable() == false)
      throw new MDSIOException("PM_CREATE_FAILED_READONLY_STORE", docName, store.toString());


    // Get the connection
    MetadataStoreConnection ms = getConnection( store);
    // The connection stays in the map, open, until commit or rollback.
    return ms.createDocument(ctx, docName, data);
  }


  /**
     Create a new document in the back-end store and set its value.
     @param ctx The <code>PContext</code> in which this document is created.
     @param docName The input document name.
     @param data The input XML document for this document.
     @return The <code>PDocument</code> for this document.
     @throws oracle.mds.persistence.MDSIOException if no writable store is available
             or the store fails to create the document.
    */
  public PDocument createDocument(PContext ctx, DocumentName docName, Document data)
    throws MDSIOException
  {
    // Same checks, in the same order, as the Reader overload.
    MetadataStore store = mPManager.getWriteStore(docName);
    // If no store found, throw a MDSIOException
    if( store == null)
      throw new MDSIOException("PM_SAVE_NO_WRITE_STORE", docName, null);

    // If the target write store is Read-only, throw this particular exception
    if (store.isWritable() == false)
      throw new MDSIOException("PM_CREATE_FAILED_READONLY_STORE", docName, store.toString());

    // Get the connection
    MetadataStoreConnection ms = getConnection( store);
    return ms.createDocument(ctx, docName, data);
  }


  /**
     Deletes a metadata document from the write store configured for its name.
     @param doc The <code>PDocument</code> to be deleted.
              Note that all references to the target combination
              of <code>PContext</code>/<code>PDocument</code> should be treated as
              <i>dangling references</i>, rendering any following
              invocations inoperative.

     @throws oracle.mds.persistence.MDSIOException When there is no writable write store,
             the document belongs to another store, or the document cannot be deleted.
   */
  public void deleteDocument( PDocument doc) throws MDSIOException
  {
    // Three checks run before any connection is opened: a write store exists, it is writable, and
    // it equals the document's own store. For delegating stores, equality compares delegatees
    // only.
    MetadataStore store = mPManager.getWriteStore(doc.getDocumentName());
    // If no store found, throw a MDSIOException
    if( store == null)
      throw new MDSIOException("PM_DEL_NO_WRITE_STORE", doc.getDocumentName(), null);

    // If the target write store is Read-only, throw this particular exception
    if (store.isWritable() == false)
      throw new MDSIOException("PM_DEL_FAILED_READONLY_STORE", doc.getDocumentName(), store.toString());

    // If the write document's store is not the same as the target write store, throw an exception
    if (store.equals(doc.getMetadataStore()) == false)
      throw new MDSIOException("PM_DEL_PARENT_WRITESTORE_CONFL", doc.getDocumentName());

    // Get the connection
    MetadataStoreConnection ms = getConnection( store);
    ms.deleteDocument(doc);
  }


  /**
    Rollback the transaction on all underlying stores.
    @throws oracle.mds.persistence.MDSIOException If rolling back any store fails.
  */
  public void rollback() throws MDSIOException
  {
    // Only the last failure is kept, and it is thrown wrapped once more.
    MDSIOException toThrow = null;
    Iterator iter = mMetadataStores.values().iterator();

    while(iter.hasNext())
    {
      MetadataStoreConnection connection = (MetadataStoreConnection) iter.next();
      try
      {
        // The finally block closes every connection, whether or not its rollback failed.
        connection.rollback();
      }
      catch (MDSIOException e)
      {
        // We need to continue to close the other connections, even if rollback fails.
        toThrow = new MDSIOException(e);
      }
      finally
      {
        connection.close();
      }
    }
    // Set the number of stores used back to zero.
    mMetadataStores.clear();

    // And throw the last error, if any.
    if( toThrow != null)
      throw toThrow;
  }


  /**
     Writes the document content to the back-end store.
     @param ctx The <code>PContext</code> in which to save the document changes.
     @param doc The <code>PDocument</code> to which the <code>newValue</code> will be set.
              The old value will be discarded.
     @param newValue the new XML document to be set for this document
   */
  public PDocument saveDocument(PContext ctx, PDocument doc, Reader newValue)
    throws MDSIOException
  {
    // Unlike deleteDocument, there is no check that doc belongs to the write store.
    MetadataStore store = mPManager.getWriteStore(doc.getDocumentName());
    // If no store found, throw a MDSIOException
    if( store == null)
      throw new MDSIOException("PM_SAVE_NO_WRITE_STORE", doc.getDocumentName(), null);

    // If the target write store is Read-only, throw this particular exception
    if (store.isWritable() == false)
      throw new MDSIOException("PM_SAVE_FAILED_READONLY_STORE",
                               doc.getDocumentName(), store.toString());

    // Get the connection
    MetadataStoreConnection ms = getConnection( store);
    return ms.saveDocument(ctx, doc, newValue);
  }


  /**
     Writes the XML document to the back-end store.
     @param ctx The <code>PContext</code> in which to save the document changes.
     @param doc The <code>PDocument</code> to which the <code>newValue</code> will be set.
              The old value will be discarded.
     @param newValue the new XML document to be set for this document
   */
  public PDocument saveDocument(PContext ctx, PDocument doc, Document newValue)
    throws MDSIOException
  {
    MetadataStore store = mPManager.getWriteStore(doc.getDocumentName());
    // If no store found, throw a MDSIOException
    if( store == null)
      throw new MDSIOException("PM_SAVE_NO_WRITE_STORE", doc.getDocumentName(), null);

    // If the target write store is Read-only, throw this particular exception
    if (store.isWritable() == false)
      throw new MDSIOException("PM_SAVE_FAILED_READONLY_STORE",
                               doc.getDocumentName(), store.toString());

    // Get the connection
    MetadataStoreConnection ms = getConnection( store);
    return ms.saveDocument(ctx, doc, newValue);
  }

  
  
  /**
     Returns the <code>MetadataStoreConnection</code> for the metadata store from
     the cached connection if any.  If no connection exists for this store then
     a new connection gets created on the store and returned.
     @param store The metadata store.
     @return The <code>MetadataStoreConnection</code> for the param metadata store.
   */
  private MetadataStoreConnection getConnection( MetadataStore store)
    throws MDSIOException
  {
    // Keyed by store equals and hashCode, so equal stores share one connection for the whole
    // transaction.
    MetadataStoreConnection ms = (MetadataStoreConnection) mMetadataStores.get(store);
    if( ms==null)
    {
      ms = store.getConnection();
      // Cached connections are closed only by commit or rollback; a transaction ended by neither
      // leaves them open.
      mMetadataStores.put( store, ms);
    }
    return ms;
  }

  // Map of Stores, one is put in the map when invoking getConnection method.
  // This collection keeps open connections. They get closed either upon
  // commit() or rollback().
  private HashMap mMetadataStores = new HashMap(1);
  // The persistence manager used to find write stores.
  private InternalPManager mPManager;
}
