package oracle.mds.internal.persistence;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.mds.config.MDSConfigurationException;
import oracle.mds.config.PConfig;
import oracle.mds.core.DocumentName;
import oracle.mds.persistence.DelegatingMetadataStore;
import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.PManager;
import oracle.mds.type.TypeManager;

/**
 * The persistence manager MDS creates, with the look-ups of stores that
 * transactions, queries and the database stores need.
 */
public class InternalPManager extends PManager
{
    public InternalPManager(PConfig config) throws MDSConfigurationException
    {
        super(config);
    }

    /**
     * The store new and changed documents of this name go to, or null.
     */
    public MetadataStore getWriteStore(DocumentName dn)
    {
        MetadataStoreMapping mapping =
            (MetadataStoreMapping)getNamespaceStoreMap().findMapping(dn.getAbsoluteName());
        return mapping == null ? null : mapping.getWriteStore();
    }

    public List getReadStores(DocumentName dn)
    {
        return super.getReadStores(dn);
    }

    /**
     * The read and write stores of every mapping that covers the package.
     */
    public Set getAllReadStores(String pkg)
    {
        return getStores(pkg, true);
    }

    /**
     * The write stores of every mapping that covers the package.
     */
    public Set getAllWriteStores(String pkg)
    {
        return getStores(pkg, false);
    }

    /**
     * The registered store equal to the given one, or the registered delegating
     * store over it; else the store itself.
     */
    public MetadataStore getMetadataStore(MetadataStore store)
    {
        for (Iterator i = getMetadataStoreList().iterator(); i.hasNext();)
        {
            MetadataStore ms = (MetadataStore)i.next();
            if (ms.equals(store) ||
                (ms instanceof DelegatingMetadataStore &&
                 ((DelegatingMetadataStore)ms).getDelegatee().equals(store)))
                return ms;
        }
        return store;
    }

    public TypeManager getTypeManager()
    {
        return mTypeManager;
    }

    public void setTypeManager(TypeManager typeManager)
    {
        mTypeManager = typeManager;
    }

    private Set getStores(String pkg, boolean read)
    {
        Set stores = new HashSet();
        List mappings = getNamespaceStoreMap().findAnyMapping(pkg);
        for (Iterator i = mappings.iterator(); i.hasNext();)
        {
            MetadataStoreMapping mapping = (MetadataStoreMapping)i.next();
            if (mapping.getWriteStore() != null)
                stores.add(mapping.getWriteStore());
            if (read && mapping.getReadStore() != null)
                stores.add(mapping.getReadStore());
        }
        return stores;
    }

    private TypeManager mTypeManager;
}
