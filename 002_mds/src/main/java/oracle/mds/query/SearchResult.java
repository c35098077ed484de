package oracle.mds.query;

import oracle.mds.core.DocumentName;
import oracle.mds.core.MDSReference;

/**
   One result of a query: a document, an element of a document, or a package.
 */
public abstract class SearchResult
{
    protected SearchResult()
    {
    }

    public abstract boolean isDocument();

    public abstract boolean isPackage();

    public abstract DocumentName getDocumentName();

    public abstract MDSReference getMDSReference();

    public abstract String getPackageName();

    public abstract String getElementName();

    public abstract String getAttributeValue(String name);

    public abstract String getAttributeValue(String name, String namespace);

    public abstract String getRootElementName();

    public abstract String getRootElementNameNS();
}
