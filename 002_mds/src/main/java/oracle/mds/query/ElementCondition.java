/*
 * Holds an element name and an optional namespace for a query condition. The namespace can be set
 * at construction or later; the name is fixed.
 */
package oracle.mds.query;

/**
   Matches documents, or elements, having an element of the given name.
 */
public class ElementCondition extends Condition
{
    public ElementCondition(String elementName)
    {
        this(elementName, null);
    }

    public ElementCondition(String elementName, String namespace)
    {
        mElementName = elementName;
        mNamespace = namespace;
    }

    public String getElementName()
    {
        return mElementName;
    }

    public String getNamespace()
    {
        return mNamespace;
    }

    /**
     * Replaces any namespace given to the constructor.
     */
    public void setNamespace(String namespace)
    {
        mNamespace = namespace;
    }

    private String mElementName;
    private String mNamespace;
}
