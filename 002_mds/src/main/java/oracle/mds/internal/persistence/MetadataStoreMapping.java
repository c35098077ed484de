package oracle.mds.internal.persistence;

import oracle.mds.persistence.MetadataStore;

/**
 * The stores that serve the documents under one package prefix. Either store
 * may be null, but not both.
 */
public class MetadataStoreMapping
{
    public MetadataStoreMapping(String namePattern, MetadataStore readStore,
                                MetadataStore writeStore)
    {
        mNamePattern = namePattern;
        mReadStore = readStore;
        mWriteStore = writeStore;
    }

    public String getNamePattern()
    {
        return mNamePattern;
    }

    public MetadataStore getReadStore()
    {
        return mReadStore;
    }

    public MetadataStore getWriteStore()
    {
        return mWriteStore;
    }

    private String mNamePattern;
    private MetadataStore mReadStore;
    private MetadataStore mWriteStore;
}
