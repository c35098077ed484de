/*
 * Holds the name and namespace of an attribute to return with each found element; only the
 * namespace can be changed after construction, not the name.
 */
package oracle.mds.query;

/**
   An attribute whose value is returned with each element found.
 */
public class QueryAttribute
{
    public QueryAttribute(String name, String namespace)
    {
        mName = name;
        mNamespace = namespace;
    }

    public String getQueryAttribute()
    {
        return mName;
    }

    public String getQueryAttributeNS()
    {
        return mNamespace;
    }

    public void setQueryAttributeNS(String namespace)
    {
        mNamespace = namespace;
    }

    private String mName;
    private String mNamespace;
}
