package oracle.mds.internal.persistence.xdb;

import java.util.Map;

import oracle.mds.exception.MDSException;
import oracle.mds.persistence.MetadataStoreConnection;
import oracle.mds.persistence.stores.db.DBMetadataStore;

/**
 * A metadata store keeping each document whole in an XML table of the vendor
 * database, with its paths and relations. It takes the connection properties of
 * DBMetadataStore.
 */
public class XDBMetadataStore extends DBMetadataStore
{
    public XDBMetadataStore(Map connectInfo) throws MDSException
    {
        super(connectInfo);
    }

    public MetadataStoreConnection getConnection()
    {
        return new XDBMSConnection(this, getDatabaseContext());
    }

    protected void checkRepositoryCompatibility() throws MDSException
    {
        XDBMSConnection con = (XDBMSConnection) getConnection();
        try {
            con.checkRepositoryCompatibility();
        } finally {
            con.close();
        }
    }
}
