package oracle.mds.internal.persistence;

import oracle.mds.persistence.DelegatingMetadataStore;
import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.MetadataStoreConnection;

/**
 * Wraps a store so that its documents are looked up through a cache shared by
 * all connections to the store.
 */
public class BufferedMetadataStore extends DelegatingMetadataStore
{
    public BufferedMetadataStore(MetadataStore delegatee)
    {
        super(delegatee);
    }

    public MetadataStoreConnection getConnection()
    {
        return new BufferedMSConnection(this);
    }
}
