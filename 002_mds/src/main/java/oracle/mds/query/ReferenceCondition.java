/*
 * Carries a condition's target reference, an optional element name and an optional attribute name;
 * the one-argument constructor leaves both names null. No constructor sets the element or
 * attribute namespaces, so they stay null until their setters are called.
 */
package oracle.mds.query;

import oracle.mds.core.MDSReference;

/**
   Matches documents that reference the target, optionally only through the
   given attribute of the given element.
 */
public class ReferenceCondition extends Condition
{
    public ReferenceCondition(MDSReference target)
    {
        // Passes null for both names, the same as calling the three-argument form with no element
        // or attribute given.
        this(target, null, null);
    }

    public ReferenceCondition(MDSReference target, String elementName, String attributeName)
    {
        mReference = target;
        mElementName = elementName;
        mAttributeName = attributeName;
    }

    public MDSReference getReference()
    {
        return mReference;
    }

    public String getAttributeName()
    {
        return mAttributeName;
    }

    public String getAttributeNS()
    {
        return mAttributeNS;
    }

    public void setAttributeNS(String namespace)
    {
        mAttributeNS = namespace;
    }

    public String getElementName()
    {
        return mElementName;
    }

    public String getElementNS()
    {
        return mElementNS;
    }

    public void setElementNS(String namespace)
    {
        mElementNS = namespace;
    }

    private MDSReference mReference;
    private String mAttributeName;
    private String mAttributeNS;
    private String mElementName;
    private String mElementNS;
}
