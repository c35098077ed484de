/*
 * Builds throwaway MDS instances over a single metadata store and turns document lists or package
 * queries into transfer units. createMDSInstance overloads funnel into the four-argument form,
 * which draws a fresh number from a shared counter so that each instance is registered under its
 * own name. findDocuments collects document names from a query's package listing.
 * createTransferUnitList wraps each name as a TransferUnit, resolving metadata object names
 * against the target instance first.
 */
package oracle.mds.internal.transfer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.mds.config.CustClassListMapping;
import oracle.mds.config.CustConfig;
import oracle.mds.config.MDSConfig;
import oracle.mds.config.PConfig;
import oracle.mds.config.TypeConfig;
import oracle.mds.core.DocumentName;
import oracle.mds.core.MDSInstance;
import oracle.mds.exception.MDSException;
import oracle.mds.internal.util.MDSLogger;
import oracle.mds.persistence.MetadataStore;
import oracle.mds.query.Query;
import oracle.mds.query.SearchResult;
import oracle.mds.transfer.TransferOptions;
import oracle.mds.transfer.TransferUnit;
import oracle.mds.transfer.TransferUnitList;

public final class TransferUtil {

    /**
     * With no type config, the call falls through to the three-argument form, which adds an empty
     * customization config.
     */
    public static MDSInstance createMDSInstance(MetadataStore readStore, MetadataStore writeStore) 
                                               throws MDSException {
        return createMDSInstance(null, readStore, writeStore);
    }

    public static MDSInstance createMDSInstance(TypeConfig typeConfig, MetadataStore readStore, 
                                                MetadataStore writeStore) throws MDSException {
        return createMDSInstance(typeConfig, new CustConfig((CustClassListMapping[])null), readStore, 
                                 writeStore);
    }

    public static MDSInstance createMDSInstance(TypeConfig typeConfig, CustConfig cConfig, 
                                                MetadataStore readStore, MetadataStore writeStore) 
                                               throws MDSException {
        long instanceNum;
        // The lock on the class object makes concurrent callers each get a distinct number. The
        // counter is bumped before the store check, so a rejected call still uses up a number.
        synchronized (TransferUtil.class) {
            instanceNum = ++sMDSInstanceCount;
        }

        // Only one store may be given; whichever one is non-null backs the PConfig.
        if (readStore != null && writeStore != null)
        {
          throw new MDSException("ERROR_BOTH_READ_WRITE_STORE_UNSUPP");
        }
        
        MetadataStore mds = (writeStore != null) ? writeStore : readStore;
        PConfig pconfig = new PConfig(mds);
        MDSConfig mdsConfig = new MDSConfig(typeConfig, pconfig, cConfig);
        
        // Each created MDSInstance gets its own application name.
        return MDSInstance.getOrCreateInstance(TransferUtil.NOAPP + MDSInstance.class.getName() + 
                                               instanceNum, mdsConfig);
    }
    
    /**
     * Elements of documentList must be DocumentName instances, or the cast fails. An empty list
     * gives an empty TransferUnitList.
     */
    public static TransferUnitList createTransferUnitList(MDSInstance targetMDSInstance, 
                                                          List         documentList, 
                                                          TransferOptions options, 
                                                          boolean append) {
        Iterator docToTransferIter = documentList.iterator();
        TransferUnitList newTUList = TransferUnitList.create();
        
        while (docToTransferIter.hasNext()) {
            DocumentName docToTransfer = (DocumentName) docToTransferIter.next();
            TransferUnit newTU;
            
            // Metadata object names are resolved through the target instance. If the lookup
            // throws, a warning is logged and that document is left out, while the remaining
            // documents are still processed.
            if (docToTransfer.isMetadataObjectName()) {
                try {
                    String moName  = docToTransfer.getAbsoluteName();
                    newTU = TransferUnit.create(targetMDSInstance.getMOReference(moName), options, append);
                    newTUList.add(newTU);
                } catch (MDSException e) {
                   
                   MDSLogger.log(MDSLogger.WARNING, null, 
                                    e.getErrorMessage(), null);
                } 
            } 
            else {
                // Other document names become units directly, without touching the target
                // instance.
                newTU = TransferUnit.create(docToTransfer, options, append);
            
                newTUList.add(newTU);
            }
        }
        
        return newTUList;
    }

    public static List findDocuments(Query docQuery) {
        List docList = new ArrayList();

        try {
            Iterator searchListIt = docQuery.listPackageContents();

            while (searchListIt.hasNext()) {
              SearchResult result = (SearchResult)searchListIt.next();

              // Only entries that are documents are collected; any other search result in the
              // package is skipped.
              if (result.isDocument())
              {
                // Found a document in this package - add to the list of documents
                docList.add(result.getDocumentName());
              }
            }
        } finally {
                // The close runs in finally, so the query is released even if iterating the
                // listing throws.
                if (docQuery != null)
                {
                   docQuery.close();
                   docQuery = null;
                }
           }
    
        return docList;
    }
    
    // -------------------------------------------------------------------------
    // private constructors
    // -------------------------------------------------------------------------
    private TransferUtil()
    {
        
    }

    // -------------------------------------------------------------------------
    // Private members
    // -------------------------------------------------------------------------
    
    private static long sMDSInstanceCount;

    /**
     * Prefixes generated instance names; with the class name appended, counter value 3 gives
     * "NOAPP_oracle.mds.core.MDSInstance3".
     */
    private final static String NOAPP = "NOAPP_";
    
}
