package oracle.mds.persistence;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.mds.config.MDSConfigurationException;
import oracle.mds.config.PConfig;
import oracle.mds.core.DocumentName;
import oracle.mds.internal.persistence.BufferedMetadataStore;
import oracle.mds.internal.persistence.InternalPManager;
import oracle.mds.internal.persistence.MetadataStoreMapping;
import oracle.mds.internal.util.NamespaceMap;
import oracle.mds.persistence.stores.db.DBMetadataStore;
import oracle.mds.persistence.stores.file.ClassPathMetadataStore;

/**
  This is the helper class to load and manage metadata stores.
  <p>
  Clients (and in particular MDS) need an instance of this class to state to which
  metadata store the request applies to.
*/
public class PManager
{

  /**
     Returns an instance of <code>PManager</code> according to the
     supplied configuration.
     @param config The configuration to apply to this persistent manager.
     @throws oracle.mds.config.MDSConfigurationException If a configuration exception occurs.
     @return a new <code>PManager</code>.
     @see oracle.mds.config.PConfig
   */
  public static PManager create(PConfig config) throws MDSConfigurationException
  {
    // A null config yields a PManager over a single ClassPathMetadataStore.
    if (config == null)
    {
      // Create the default config, which is ClassPath store
      ClassPathMetadataStore cpStore = new ClassPathMetadataStore();
      config = new PConfig(cpStore);
    }
    // Always an InternalPManager, which the PTransaction constructor casts to.
    return new InternalPManager(config);
  }


  /**
     Get the PDocument for the given <code>DocumentName</code>.
     <p>
     The persistence manager will select a MetadataStore to be used to
     provide service for the specified name. If this read fails or finds
     no document, the next MetadataStore configured for this name is tried.
     <p>
     May return null if there is no document by that name that the stores
     can identify.  Note that PDocuments returned by this method do not contain
     the document's contents; rather, these contents are obtained upon
     demand.
     @param pctx the persistent context to use when reading the document; may be null.
     @param dn The DocumentName for the requested document, which is a URI
                 (it must always begin with a /, i.e. be an absolute path).
     @see PDocument
     @see DocumentName
     @return A PDocument for the requested document
             (not it's contents).
   */
  public PDocument getDocument(PContext pctx, DocumentName dn)
  {
    // Get the list of stores to search, by DocumentName namespace

    PDocument doc = null;
    
    if (doc == null)
    {
      // Never null. An empty list skips the loop and the method returns null.
      List stores = getReadStores(dn);
      // If no stores found, return null
      int numStores = stores.size();
      // Loop for each store
      for (int istore = 0; istore < numStores; ++istore)
      {
        MetadataStore store = (MetadataStore) stores.get(istore);

        MetadataStoreConnection mb = null;
        // Only MDSIOException moves the search on to the next store. An unchecked exception from a
        // store ends the search.
        try
        {
          // Get the connection from the MetadataStore
          mb = store.getConnection();
          // Stores are tried in getReadStores order, write store first, and the first non-null
          // document wins.
          doc = mb.getDocument(pctx, dn);
          // If is now returned:
          if (doc != null)
            break;
        }
        catch (MDSIOException mioe)
        {
          // Do nothing, and continue to the next store
          continue;
        }
        finally
        // Close the connection to the store if we opened it
        {
          // Runs on break and continue too, so each store's connection is closed before the next
          // store is tried. The returned PDocument opens a new one when its content is read.
          if (mb != null)
            mb.close();

        }

      }
    }
    return doc;
  }


  /**
     Gets the PDocument for each given <code>DocumentName</code>.
     @param pctx the persistent context to use when reading the documents. may be null.
     @param dns The DocumentNames for which to return PDocuments.
     @return An array of PDocument objects corresponding to each element of dns.
              There may be not any valid PDocument; in this case, a <code>null</code>
              value is returned for this location in the output array.
     @see PDocument
     @see DocumentName
   */
  public PDocument[] getDocuments(PContext pctx, DocumentName[] dns)
  {
    // docs[ii] corresponds to dns[ii]; null means no store found that name.
    PDocument[] docs = new PDocument[dns.length];
    List[] storeLists = new List[docs.length];
    Map stores = null;
    List tmpList = null;
    Map docMap = new HashMap ();

    // Initialize storeLists and docMap
    for (int ii = 0; ii < docs.length; ii++)
    {
      docs[ii] = null;
      // For each dn, get the list of stores to search, in order, by DocumentName namespace
      storeLists[ii] = getReadStores(dns[ii]);
      // Maps each name to its position so batched results can be placed. This relies on
      // DocumentName equals and hashCode.
      docMap.put(dns[ii], new Integer(ii));
    }

    // For each storageNum, up to MAX_READ_STORES, inclusive
    //   partition stores according to next available storage.
    //   For each store, batch read all docs from that
    //   store.
    //   Update docs[ii] if it is still null, and
    //   docs[ii] returned from the store is
    //   not also null.
    for (int iread=0; iread<=MAX_READ_STORES; iread++)
    {
      // Set up partitions
      stores = new HashMap();
      // Pass iread takes the iread-th store of each name still unresolved. With MAX_READ_STORES at
      // 1 there are two passes, 0 and 1, matching the at most two stores getReadStores returns:
      // the write store, then a different read store.
      for (int ii=0; ii<storeLists.length; ii++)
      {
        int numStoreLists = storeLists[ii].size();
        // for each dn, if the associated docs[ii] is still null
        if (docs[ii]==null &&
            // ... and storeLists[ii] has more than iread stores for that dn
            numStoreLists > iread)
        {
          // obtain that access store and add to corresponding batch
          MetadataStore store =
             (MetadataStore) storeLists[ii].get (iread);

          // Grouping by store, through store equals and hashCode, gives one getDocuments call per
          // store per pass. For example, three names on the same store go out as one batch of
          // three.
          tmpList = (List)stores.get(store);
          if (tmpList == null)
          {
            tmpList = new ArrayList();
            stores.put (store, tmpList);
          }
          tmpList.add (dns[ii]);
        }
      }

      // For each store
      Iterator iter = stores.entrySet().iterator();

      while(iter.hasNext())
      {
         Map.Entry entry = (Map.Entry) iter.next();
         // obtain the batched set
         MetadataStore store = (MetadataStore) entry.getKey();
         List batchedList = (List)entry.getValue();
         DocumentName[] batchedNames =
                (DocumentName[])batchedList.toArray( new DocumentName[] {});
         // and connect to the batch
         MetadataStoreConnection mb = null;
         PDocument []batchedDocs = null;
         try
         {
           // On MDSIOException the batch is skipped and its names stay null, so the next pass can
           // try their next store. The finally block still closes the connection.
           mb = store.getConnection();
           batchedDocs = mb.getDocuments(pctx, batchedNames);
         }
         catch (MDSIOException mioe)
         {
           // Do nothing, and continue to the next store
           continue;
         }
         finally
         // Close the connection to the store if we opened it
         {
           if (mb != null) mb.close();
         }

         // batch-read
         // For each doc read by the batched read
         for (int idoc=0; idoc<batchedDocs.length; idoc++)
         {
           // use the batched name to determine the index ii to docNames/docs
           int ii =
             ((Integer) docMap.get( batchedNames[idoc])).intValue();

           // if( the currentDoc is not null)
           //    if (docs[ii] is still null)
           //      docs[ii] = currentDoc
           if( batchedDocs[idoc] != null &&
               docs[ii] == null )
           {
             // A document found in an earlier pass is never replaced.
             docs[ii] = batchedDocs[idoc];
           }
         } // end for each doc read by the batched read
      }
    } // end for each storageNumber up to MAX_READ_STORES
    // A name given at several positions shares the document placed at its mapped position.
    for (int ii = 0; ii < docs.length; ii++)
    {
      if (docs[ii] == null)
        docs[ii] = docs[((Integer) docMap.get(dns[ii])).intValue()];
    }
    return docs;
  }


  /**
     Returns the document's name based on a URL (typically
     a URL pointing to an <b>mds</b> protocol handler).
     @param url A URL to be resolved to a document name
     @return The document name associated with the URL, or
     <code>null</code> if no MDS document was found at the corresponding URL.
     @see MetadataStore.getDocumentName
    */
  public DocumentName getDocumentName(URL url)
  {
    // The first store returning non-null wins, in registration order. With the base
    // getDocumentName, any store accepts any mds URL.
    int numStores = mMetadataStoreList.size();
    for (int i = 0; i < numStores; i++)
    {
      MetadataStore store = (MetadataStore) mMetadataStoreList.get(i);

      DocumentName docName = store.getDocumentName(url);

      if (docName != null)
        return docName;
    }
    return null;
  }


  /**
     Returns the NamespaceMap of name spaces to metadata stores for this
     PManager.
     @return The <code>NamespaceMap</code> of name spaces to metadata stores.
   */
  protected NamespaceMap getNamespaceStoreMap()
  {
    return mNamespaceStoreMap;
  }


  /**
     Returns a List consisting of the unique set of all metadata stores
     assigned to this PManager by addMapping.  Note that this method does
     not return a copy of the list.
     @return The <code>List</code> of unique metadata stores for this
              PManager.  This List is live
              and should be treated as read-only.
   */
  protected List getMetadataStoreList()
  {
    return mMetadataStoreList;
  }


  /**
     Constructs a new <code>PManager</code> according to the supplied configuration.
     <p>
     This is a protected constructor, used by MDS.
     @param config The configuration to apply to this persistent manager.
     @throws oracle.mds.config.MDSConfigurationException If a configuration exception occurs.
   */
  protected PManager(PConfig config) throws MDSConfigurationException
  {
    // Only one MetadatStore.
    MetadataStore[] mstores = config.getMetadataStores();
    // Only the first configured store is used; further entries in the array are ignored.
    MetadataStore mstoreSingle = mstores[0];

    // For partition with Db use the BufferedMetadataStore
    MetadataStore mstoreBuffered = null;
    // A DBMetadataStore is wrapped in a BufferedMetadataStore; every other store is used as given.
    if( mstoreSingle instanceof  DBMetadataStore)
      mstoreBuffered = new BufferedMetadataStore(mstoreSingle);
    else
      mstoreBuffered = mstoreSingle;

    // Assign the mapping
    MetadataStoreMapping mapping = new MetadataStoreMapping( "/", mstoreBuffered, mstoreBuffered);
    // The single mapping "/" covers every document name, with the same store for reading and
    // writing, so getReadStores yields a one-element list.
    addMapping( mapping);

  }


  /**
     Returns an ordered list of MetadataStores to search for the read
     stores based on a specified document name.  The sequence is based on
     the namespace map.
     @param dn The DocumentName for the requested document.
     @return The ordered <code>List</code> of MetadataStores
              for this DocumentName; the return value is never null.
   */
  protected List getReadStores(DocumentName dn)
  {
    MetadataStoreMapping mapping = (MetadataStoreMapping)mNamespaceStoreMap.findMapping(dn.getAbsoluteName());

    List storesList = new ArrayList();

    // Get the ordered list of stores to search, by DocumentName namespace
    if( mapping != null)
    {
      // First the write store
      MetadataStore mstore = mapping.getWriteStore();
      if( mstore != null)
        storesList.add( mstore);

      mstore= mapping.getReadStore();
      if( mstore != null)
      {
        // contains uses equals, so a read store equal to the write store is listed once. This
        // includes a delegating store with the same delegatee.
        if( storesList.contains( mstore) == false)
          storesList.add(mstore);
      }
    }
    return storesList;
  }


  private void addMapping(MetadataStoreMapping mapping)
    throws MDSConfigurationException
  {
    MetadataStore write = mapping.getWriteStore();
    MetadataStore read = mapping.getReadStore();
    String name = mapping.getNamePattern();
    // A mapping needs at least one store, and either one may be null.
    if (write==null && read==null)
      throw new MDSConfigurationException("PM_NS_STORE_MAPPING_NOSTORES", new Object[] {name});

    mNamespaceStoreMap.registerMapping( name, mapping);
    // Register the stores
    registerStore( write);
    registerStore( read);
  }

  /**
   * Every registered store is given this PManager, and the list never holds two equal stores.
   */
  private void registerStore( MetadataStore mstore)
  {
    // Null stores are skipped, which lets a mapping with only one store register.
    if( mstore != null)
    {
      // Associate the store with this PManager
      mstore.setPManager( this);

      // Add to the list of unique stores if necessary
      if( !mMetadataStoreList.contains(mstore))
        mMetadataStoreList.add( mstore);
    }
  }

  // The namespace map.
  private NamespaceMap mNamespaceStoreMap = new NamespaceMap();

  // List of unique MetadataStores for this PManager
  private List mMetadataStoreList = new ArrayList(2);

  // Index of the last read store searched by getDocuments
  private static final int MAX_READ_STORES = 1;
}
