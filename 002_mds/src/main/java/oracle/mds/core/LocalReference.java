package oracle.mds.core;

import oracle.mds.internal.MDSConstants;
import oracle.mds.internal.util.NamingUtil;
import oracle.mds.internal.util.StringUtil;

/**
 * Base for Id, LocationPath and composite local references. Subclasses report their kind and which
 * sort of node they address.
 */
public abstract class LocalReference 
{

    /**
     * The constructor is package-private, so the constants below are the only instances outside
     * this package and can be compared by identity.
     */
    public static final class LocalReferenceType
    {
        public String toString()
        {
            return mDesc;
        }
        
        LocalReferenceType(String desc)
        {
            mDesc = desc;
        }
        
        private String mDesc;
    }


    public static final LocalReferenceType ID = new LocalReferenceType("Id");
    
    public static final LocalReferenceType LOCATION_PATH = 
        new LocalReferenceType("LocationPath");

    public static final LocalReferenceType COMPOSITE_LOCAL_REFERENCE =
        new LocalReferenceType("CompositeLocalReference");
    
    /**
     * Internal codes used only by getLocalReferenceClassType and the switches that consume it.
     */
    private static final int ID_TYPE = 0x01;

    private static final int LOCATION_PATH_TYPE = 0x02;

    private static final int COMPOSITE_REF_TYPE = 0x04;



    public abstract LocalReferenceType getLocalReferenceType();

    
    public abstract String getLocalReferenceValue();
    
    public abstract boolean isElement();
    
    public abstract boolean isAttribute();

    public abstract boolean isTextNode();

    /**
     * Creates a local reference from the specified reference string. A reference without a 
     * path separator becomes an {@link Id}, a reference starting with a path separator becomes 
     * a {@link LocationPath}, and any other reference becomes a composite local reference.
     * 
     * @param reference the reference to convert into a {@code LocalReference} object
     *     
     * @return the {@code LocalReference} object converted from the specified reference 
     *
     * @throws InvalidReferenceTypeException if the reference is not of the expected type
     * 
     * @throws InvalidReferenceException if the reference is null, an empty string, or invalid
     */
    public static LocalReference createLocalReference(String mReference) 
    throws InvalidReferenceTypeException, InvalidReferenceException
    {
        LocalReference mLocRef = null;
        
        if ( StringUtil.isEmptyOrNull(mReference) )
        {
            throw new InvalidReferenceException (mReference, "EMPTY_REFERENCE");
        }

        // This step only picks the kind from where the first path separator sits. Full validation
        // is left to the factory chosen below.
        int localRefType = getLocalReferenceClassType(mReference);
        
        switch(localRefType)
        {                
            case ID_TYPE:
            {
                mLocRef = Id.create(mReference);
                break;
            }
            
            case COMPOSITE_REF_TYPE:
            {
                // Part 0 and part 1 are passed to CompositeLocalReference.create in that order.
                String[] composite = NamingUtil.splitCompositeLocalRef(mReference);
                
                mLocRef = CompositeLocalReference.create(composite[0], composite[1]);
                
                break;
            }
            
            case LOCATION_PATH_TYPE:
            {
                mLocRef = LocationPath.create(mReference);
                
                break;
            }
            
            // getLocalReferenceClassType returns only the three codes above, so this is reached
            // only if a new code is added without a case here.
            default:
            {
                throw new InvalidReferenceException(mReference,
                                                    "INVALID_REFERENCE",
                                                    mReference,
                                                    null,
                                                    null);
            }
        } // switch localRefType
        
        return mLocRef;

    } // createLocalReference()

    

    
    /**
     * This method validates an mLocalReference. It analyses the format on mLocalReference
     * and calls the corresponding validation method. It shall call:
     * <me>Id.isValidReference</me> when mLocalReference is ID
     * <me>LocationPath.isValidReference</me> when mLocalReference is LocationPath
     * <me>Id.isValidReference</me> and <me>LocationPath.isValidReference</me>
     * when it is a composite reference.
     *
     * @param mLocalReference mLocalReference to be validated 
     * @return boolean value true if it is a valid MDS object reference, false otherwise 
     */
    public static boolean isValidReference(String mLocalReference) 
    {
        // Null and empty strings give false instead of an exception.
        if (StringUtil.isEmptyOrNull(mLocalReference))
        {
            return false;
        }
    
        int localRefType = getLocalReferenceClassType(mLocalReference);
        
        switch(localRefType) 
        {
            case ID_TYPE:
            {
                return Id.isValidReference(mLocalReference);
            } // case ID 
            
            
            case LOCATION_PATH_TYPE:
            {
                return LocationPath.isValidReference(mLocalReference);
            } // case LOCATION_PATH_TYPE 
            
            
            case COMPOSITE_REF_TYPE:
            {
                try
                {
                    // The first part is an Id, the second a location path
                    String[] split = NamingUtil.splitCompositeLocalRef(mLocalReference);
                    
                    return (Id.isValidReference(split[0]) && 
                            LocationPath.isValidReference(split[1]));
                } // try 
                catch(ReferenceException re)
                {   // splitting the composite reference can throw
                    // a ReferenceException
                    return false;
                } // catch 
            } // case COMPOSITE_REF_TYPE
        } // switch
        
        // Reached only if getLocalReferenceClassType returns a code with no case above.
        throw new IllegalArgumentException( "Argument not valid." );

    } // isValidReference( mLocalReference )
    
    
    
    /**
     * With no path separator the reference is an Id. A separator at index 0 makes it a location
     * path, and one later in the string makes it a composite. The argument must be non-null; both
     * callers check that first.
     */
    private static int getLocalReferenceClassType(String referenceStr) {
        int returnType;
        int firstTokenIndex = referenceStr.indexOf(MDSConstants.PATH_SEPARATOR_CHAR);

        if (firstTokenIndex == -1) {// If no Path separator is found, 
                                    // it can only mean that it can only be an Id
            returnType = LocalReference.ID_TYPE;
        }
        else if(firstTokenIndex == 0)
        {   // When the mLocalReference starts with "/" 
            // it can only mean that its a Location Path   
            returnType = LocalReference.LOCATION_PATH_TYPE;    
        }
        else 
        {
            returnType = LocalReference.COMPOSITE_REF_TYPE;
        }
        
        return returnType;
    }
    
    
    /**
     * Returns the raw reference string.
     */
    public String toString()
    {
        return getLocalReferenceValue();
    }
}
