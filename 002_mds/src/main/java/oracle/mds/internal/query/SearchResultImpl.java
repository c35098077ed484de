package oracle.mds.internal.query;

import java.util.List;

import oracle.mds.core.DocumentName;
import oracle.mds.core.MDSReference;
import oracle.mds.query.SearchResult;

/**
 * One class covers document, element and package results. Which fields are set depends on the
 * constructor used; getters for fields that were not set return null.
 */
public class SearchResultImpl extends SearchResult
{
    private MDSReference  mMDSReference;      // Set when a document search result
    private String        mPackagePath;       // Set when a package search result
    private String        mElementName;       // Set when a document search result for an element
    private DocumentName   mSpecialDocument;   // Set when the result is identified only by its DocumentName
    /**
     * Only the MDSReference, element-name and DocumentName constructors set this to true; the
     * package and element-with-attributes constructors leave it false.
     */
    private boolean       mDocument;          // Set when this result is for a document
    private String        mRootElementName;   // Set when document search result and root element info is requested
    private String        mRootElementNS;     // Set when document search result and root element info is requested
    private List          mRetrievedAttributes; // Attributes to include in search results

    /**
     * Constructor for document search result 
     * 
     * @param pMDSReference     MDS Reference for the document 
     */
    public SearchResultImpl(MDSReference pMDSReference)
    {
        super();
        
        mMDSReference = pMDSReference;
        mDocument = true;
    }
    
    /**
     * Constructor for document search result with root element information
     * 
     * @param pMDSReference     MDS Reference for the document 
     * @param pAttributes       root element name followed by its namespace
     */
    public SearchResultImpl(MDSReference pMDSReference, List pAttributes)
    {
        this(pMDSReference);
       
        // pAttributes must hold at least two entries: the root element name at index 0 and its
        // namespace at index 1. A shorter list throws IndexOutOfBoundsException.
        mRootElementName = (String)pAttributes.get(0);
        mRootElementNS = (String)pAttributes.get(1);
    }
    
    /**
     * Constructor for package search result 
     * 
     * @param pPackagePath     name of the package 
     */
    public SearchResultImpl(String pPackagePath)
    {
        super();
        
        mPackagePath = pPackagePath;
        mDocument = false;
    }
    
    public SearchResultImpl(MDSReference pMDSRef, String pElementName)
    {
        super();
        
        mMDSReference = pMDSRef;
        mDocument = true;
        mElementName = pElementName;
    }
    
    public SearchResultImpl(MDSReference pMDSRef, String pElementName, List pAttributes)
    {
        super();
        
        mMDSReference = pMDSRef;
        mElementName = pElementName;
        // The list must contain QueryAttributeValue objects, because getAttributeValue casts each
        // entry. It is kept as passed, not copied.
        mRetrievedAttributes = pAttributes;
    }

    public SearchResultImpl(DocumentName pMO)
    {
        super();

        mSpecialDocument = pMO;
        mDocument = true;
    }

    /**
     * Returns whether this search result is a document or package
     * 
     * @return true if this search result is a document
     */
    public boolean isDocument()
    {
        return mDocument;
    }
    
    /**
     * Returns whether this search result is a package
     * 
     * @return true if this search result is a package
     */
    public boolean isPackage()
    {
        // Being a package depends only on mPackagePath, not on mDocument.
        if (mPackagePath != null)
        {
            return true;
        }
        return false;
    }
    
    
    /**
     * Returns the DocumentName for this search result
     *
     * @return  DocumentName of this search result
     */
    public DocumentName getDocumentName()
    {
        // The reference takes precedence over mSpecialDocument. A package result has neither, so
        // it yields null.
        if (mMDSReference!= null)
        {
            return mMDSReference.getMOName();
        }
        else if (mSpecialDocument != null)
        {
            return mSpecialDocument;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Returns the MDSReference for this search result
     * 
     * @return <code>MDSReference</code> for this search result
     */
    public MDSReference getMDSReference()
    {
        return mMDSReference;
    }
    
    /**
     * Returns the package name for this search result
     * 
     * @return  name of the package
     */
    public String getPackageName()
    {
        if (isPackage())
        {
            return mPackagePath;
        }
        // Non-package results take the package from their DocumentName, whether it comes from
        // mMDSReference or was set directly.
        return getDocumentName().getPackageName();
    }
    
    /**
     * Returns the Root Element Name for this search result
     * 
     * @return  name of the root element
     */
    public String getRootElementName()
    {
        return mRootElementName;
    }
    
    /**
     * Returns the Root Element Name Namespace for this search result
     * 
     * @return  namespace of the root element
     */
    public String getRootElementNameNS()
    {
        return mRootElementNS;
    }

    /**
     * Returns the Element name if the search was for an element
     *
     * @return String name of the Element
     */
    public String getElementName()
    {
        return mElementName;
    }
    
    /**
     * Returns value of requested attribute, matching the name case-insensitively
     *
     * @return String value of queried attribute for this Element
     */
    public String getAttributeValue(String lNS)
    {
        String lRetVal = null;
        
        if (mRetrievedAttributes !=null)
        {
            int lCount = mRetrievedAttributes.size();
            
            for (int i=0; i < lCount; i++)
            {
                QueryAttributeValue lAttrVal = (QueryAttributeValue)mRetrievedAttributes.get(i);
                
                // The first attribute whose name matches, ignoring case, wins. The namespace is
                // not considered, so equal names in different namespaces cannot be told apart
                // here.
                if (lAttrVal.getQueryAttribute().equalsIgnoreCase(lNS))
                {
                   lRetVal =  lAttrVal.getQueryAttributeValue();
                   break;
                }
            }
        }
        return lRetVal;
    }
    
    /**
     * Returns value of requested attribute in the given namespace
     *
     * @return String value of queried attribute for this Element
     */
    public String getAttributeValue(String name, String namespace)
    {
        String lRetVal = null;
        
        if (mRetrievedAttributes != null)
        {
            int lCount = mRetrievedAttributes.size();
            
            for (int i=0; i < lCount; i++)
            {
                QueryAttributeValue lAttrVal = (QueryAttributeValue)mRetrievedAttributes.get(i);
                
                // The name is compared without regard to case, but the namespace must match
                // exactly, including case.
                if (lAttrVal.getQueryAttribute().equalsIgnoreCase(name) &&
                    lAttrVal.getQueryAttributeNS().equals(namespace))
                {
                   lRetVal =  lAttrVal.getQueryAttributeValue();
                   break;
                }
            }
        }
        return lRetVal;
    }
 }
