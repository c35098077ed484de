package oracle.mds.internal.persistence.xdb;

import java.util.Map;

import oracle.mds.exception.MDSException;
import oracle.mds.persistence.MetadataStoreConnection;
import oracle.mds.persistence.stores.db.DBMetadataStore;

/**
 * A metadata store keeping documents as resources of the vendor database's XML
 * repository. It takes the connection properties of DBMetadataStore.
 */
public class XDBReposMetadataStore extends DBMetadataStore
{
    public XDBReposMetadataStore(Map connectInfo) throws MDSException
    {
        super(connectInfo);
    }

    public MetadataStoreConnection getConnection()
    {
        return new XDBReposMSConnection(this, getDatabaseContext());
    }

    protected void checkRepositoryCompatibility() throws MDSException
    {
        XDBReposMSConnection con = (XDBReposMSConnection) getConnection();
        try {
            con.checkRepositoryCompatibility();
        } finally {
            con.close();
        }
    }
}
