/*
 * Signals a reference string that fails validation, carrying the reference, an optional cause, a
 * message key and substitution parameters. Every constructor funnels into the four-argument one,
 * which hands all four to ReferenceException.
 */
package oracle.mds.core;

public class InvalidReferenceException extends ReferenceException
{
    public InvalidReferenceException(String reference, 
    								 String messageKey)
	{
		// Passes a null cause and a null parameter array, not an empty array.
		this(reference, null, messageKey, null);
	} // InvalidReferenceException( reference, messageKey ) 

	

	public InvalidReferenceException(String reference, 
		                             String messageKey, 
		                             Object substitutionParam1, 
		                             Object substitutionParam2,
		                             Object substitutionParam3 ) 
	{
		// The three parameters become a three-element array with null entries kept, as in
		// Id.validateId, which passes null as the third parameter.
		this(reference, null, messageKey, new Object[] { substitutionParam1,
                                                         substitutionParam2,
                                                         substitutionParam3 });
	} // InvalidReferenceException( reference, messageKey, param1, param2, param3 ) 
    


    public InvalidReferenceException(String reference, 
                                     String messageKey, 
                                     Object[] substitutionParams)
    {
        this(reference, null, messageKey, substitutionParams);
    }
    
	

	public InvalidReferenceException(String reference, 
		                             Throwable cause, 
		                             String messageKey,
									 Object[] substitutionParams) 
    {
		super( reference, cause, messageKey, substitutionParams );
	} // InvalidReferenceException( reference, cause, messageKey, substitutionParams ) 

}
