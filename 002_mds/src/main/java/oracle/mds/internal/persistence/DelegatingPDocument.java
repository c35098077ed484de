package oracle.mds.internal.persistence;

import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.PDocument;

/**
 * A document of a delegatee store handed out by a delegating store, so that it
 * is read and written through the delegating store.
 */
public class DelegatingPDocument extends PDocument
{
    public DelegatingPDocument(PDocument delegatee, MetadataStore store)
    {
        super(delegatee.getPContext(), delegatee.getDocumentName(), store);
        mDelegatee = delegatee;
    }

    public PDocument getDelegatee()
    {
        return mDelegatee;
    }

    private PDocument mDelegatee;
}
