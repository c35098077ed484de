package oracle.mds.core;

/**
 * Thrown when a method that requires a reference to be of a particular type is passed a reference 
 * that is of a different type.
 */
public class InvalidReferenceTypeException extends ReferenceException 
{
    public InvalidReferenceTypeException( String reference, 
                                          String messageKey )
    {
        // No cause and a null parameter array.
        this(reference, null, messageKey, null);
    } // InvalidReferenceTypeException( reference, messageKey ) 
    
    
    
    public InvalidReferenceTypeException( String reference, 
                                          String messageKey, 
                                          Object substitutionParam1, 
                                          Object substitutionParam2,
                                          Object substitutionParam3 )
    {
        // The three parameters are packed into an array in order, and null values stay as entries.
        this(reference, null, messageKey, new Object[] { substitutionParam1,
                                                         substitutionParam2,
                                                         substitutionParam3 });
    } // InvalidReferenceTypeException( reference, messageKey, param1, param2, param3 ) 
    
    
    
    public InvalidReferenceTypeException( String reference, 
                                          String messageKey, 
                                          Object[] substitutionParams )
    {
        this(reference, null, messageKey, substitutionParams);
    } // InvalidReferenceTypeException( reference, messageKey, substitutionParams ) 
    
    
    
    /**
     * resourceBundleMsgKey plays the role that messageKey plays in the other constructors. All
     * other constructors delegate here.
     */
    public InvalidReferenceTypeException( String reference, 
                                          Throwable cause, 
                                          String resourceBundleMsgKey, 
                                          Object[] substitutionParams)
    {
        super( reference, cause, resourceBundleMsgKey, substitutionParams );
    } // InvalidReferenceTypeException( reference, cause, messageKey, substitutionParams )
    
} // public class InvalidReferenceTypeException
