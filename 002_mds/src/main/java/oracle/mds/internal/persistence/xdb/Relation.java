package oracle.mds.internal.persistence.xdb;

import oracle.mds.core.LocalReference;
import oracle.mds.core.MDSReference;

/**
 * A reference from an attribute of a document's component to another metadata
 * object: one row of the relations table.
 */
public class Relation
{
    public Relation(String srcAttrNS, String srcAttrLocalName, LocalReference srcComponentRef,
                    MDSReference target)
    {
        mSourceAttributeNS = srcAttrNS;
        mSourceAttributeLocalName = srcAttrLocalName;
        mSourceComponentRef = srcComponentRef;
        mReference = target;
    }

    public String getSourceAttributeNS()
    {
        return mSourceAttributeNS;
    }

    public String getSourceAttributeLocalName()
    {
        return mSourceAttributeLocalName;
    }

    /**
     * The id of the component holding the attribute, or null.
     */
    public LocalReference getSourceComponentRef()
    {
        return mSourceComponentRef;
    }

    public MDSReference getReference()
    {
        return mReference;
    }

    private String mSourceAttributeNS;
    private String mSourceAttributeLocalName;
    private LocalReference mSourceComponentRef;
    private MDSReference mReference;
}
