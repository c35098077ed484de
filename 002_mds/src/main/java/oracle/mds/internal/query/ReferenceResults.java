/*
 * Reads document results from QueryResults and turns each one into a metadata object reference,
 * skipping the rest.
 */
package oracle.mds.internal.query;

import java.util.HashSet;
import java.util.Set;

import oracle.mds.core.DocumentName;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.ReferenceException;
import oracle.mds.query.SearchResult;

/**
 * Presents the document results of the queries as references to their metadata
 * objects. Documents that are not metadata objects, and repeats, are skipped.
 */
public class ReferenceResults extends QueryResults
{
    public ReferenceResults(int pSize, MDSInstance mds)
    {
        super(pSize);
        mMDSInstance = mds;
    }

    public boolean hasNext()
    {
        // The loop keeps consuming raw results until one yields a reference. Because the found
        // reference is cached in mNext, calling hasNext again does not consume anything more.
        while (mNext == null && super.hasNext())
        {
            DocumentName name = ((SearchResult)super.next()).getDocumentName();
            // mSeen.add returns false for an absolute name already returned, which drops repeats.
            if (name == null || !name.isMetadataObjectName() ||
                !mSeen.add(name.getAbsoluteName()))
                continue;
            try
            {
                mNext = mMDSInstance.getMOReference(name.getAbsoluteName());
            }
            catch (ReferenceException e)
            {
                // A name that cannot be resolved is skipped, and the loop continues.
                mNext = null;
            }
        }
        return mNext != null;
    }

    public Object next()
    {
        // When the results are exhausted, this returns null instead of throwing.
        if (!hasNext())
            return null;
        Object next = mNext;
        mNext = null;
        return next;
    }

    private MDSInstance mMDSInstance;
    private Object      mNext;
    private Set         mSeen = new HashSet();
}
