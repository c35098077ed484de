/*
 * Adds to QueryAttribute's name and namespace the string value read for one result. The value is
 * stored exactly as given, including null.
 */
package oracle.mds.internal.query;

import oracle.mds.query.QueryAttribute;

/**
 * A retrieved attribute's value on one search result.
 */
public class QueryAttributeValue extends QueryAttribute
{
    public QueryAttributeValue(String name, String namespace, String value)
    {
        super(name, namespace);
        mValue = value;
    }

    public String getQueryAttributeValue()
    {
        return mValue;
    }

    private String mValue;
}
