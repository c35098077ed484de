/*
 * Records the attribute to sort query results by, its namespace and its direction. The name and
 * direction are fixed at construction; the namespace can still be replaced.
 */
package oracle.mds.query;

/**
   An attribute by whose value the results are ordered.
 */
public class OrderByAttribute
{
    public OrderByAttribute(String name, String namespace, boolean ascending)
    {
        mName = name;
        mNamespace = namespace;
        mAscending = ascending;
    }

    public String getOrderByAttribute()
    {
        return mName;
    }

    public String getOrderByAttributeNS()
    {
        return mNamespace;
    }

    /**
     * Overwrites the namespace passed to the constructor.
     */
    public void setOrderByAttributeNS(String namespace)
    {
        mNamespace = namespace;
    }

    public boolean isAscending()
    {
        return mAscending;
    }

    private String mName;
    private String mNamespace;
    private boolean mAscending;
}
