/*
 * Represents a location path that points at a text node. It accepts only "/text()", optionally
 * followed by a positive index in brackets, such as "/text()[2]". create and isValidReference both
 * rely on validateLocationPath, which tokenizes the trimmed string and walks a step counter
 * through the expected tokens, throwing on the first mismatch. The constructor stores the string
 * exactly as given, untrimmed, and equals and hashCode compare that stored value.
 */
package oracle.mds.core;

import java.util.StringTokenizer;

import oracle.mds.internal.util.StringUtil;

public final class LocationPath extends LocalReference 
{    
    static Class locationPathClass;

    public static LocationPath create(String mLocationPath) 
        throws InvalidReferenceTypeException, InvalidReferenceException
    {
        return new LocationPath(mLocationPath);
    } // create()
    
    
    /**
     * Both exception types thrown by validation extend ReferenceException, so every rejection
     * yields false here.
     */
    public static boolean isValidReference(String mLocationPath) 
    {
        try
        {
            LocationPath.validateLocationPath(mLocationPath);
            
            return true;
        }
        catch (ReferenceException e)
        {
            return false;
        }
    } // isValidReference()
    
    
    public String getLocalReferenceValue()
    {
        return mLocationPathValue;
    } // getLocalReferenceValue()

    public LocalReferenceType getLocalReferenceType()
    {
        return LocalReference.LOCATION_PATH;
    }
    
    public boolean isAttribute()
    {
        return false;
    }
    
    public boolean isElement()
    {
        return false;
    }
    
    public boolean isTextNode() 
    {
        // Validation accepts only text() steps, so a location path always targets a text node.
        return true;
    }

    public int hashCode() 
    {
        return getLocalReferenceValue().hashCode();
    }
    
    
    /**
     * Unlike Id.equals there is no identity shortcut. The runtime class must be exactly
     * LocationPath, looked up once and cached in locationPathClass. Two paths that differ only by
     * surrounding spaces both pass validation but are not equal.
     */
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        
        if (obj.getClass() != (locationPathClass == null ?
                               (locationPathClass = loadClass("oracle.mds.core.LocationPath")) :
                               locationPathClass))
        {
            return false;
        }
        
        LocationPath mOb = (LocationPath) obj;
        
        return this.mLocationPathValue.equals(mOb.mLocationPathValue);
    } // equals()
    
    
    static Class loadClass(String s) 
    {
        try
        {
            return Class.forName(s);
        } // try
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        } // catch    
    } // loadClass()

    
    
    private LocationPath( String mLocationPathValue ) 
        throws InvalidReferenceTypeException, InvalidReferenceException
    {       
        LocationPath.validateLocationPath(mLocationPathValue);
        this.mLocationPathValue = mLocationPathValue;
    } // LocationPath()
    
    
    
    private static void validateLocationPath( String mLocationPathValue ) 
        throws InvalidReferenceTypeException, InvalidReferenceException
    {        
        if ( StringUtil.isEmptyOrNull(mLocationPathValue) )
        {
            throw new InvalidReferenceException (mLocationPathValue, "EMPTY_REFERENCE");
        }
       
        // Validate the value without leading and trailing spaces.
        mLocationPathValue = mLocationPathValue.trim();

        // Delimiters are returned as tokens, so "/text()[3]" gives "/", "text()", "[", "3", "]";
        // "text()" contains no delimiter and stays one token.
        StringTokenizer stringtokenizer = new StringTokenizer(mLocationPathValue, "/ []", true);
        int n = 0;
        // flag records whether the tokens consumed so far form a complete path: it is true right
        // after "text()" and right after "]".
        boolean flag = false;
        
        while(stringtokenizer.hasMoreTokens()) 
        {
            String s = stringtokenizer.nextToken();
         
            // Skip spaces and do not increase the counter
            if (s.equals(" "))
            {
              // continue skips n++, so spaces between tokens do not count as steps.
              continue;	
            }

            // After the first step, a "/" token is an invalid entry.
            // Steps start at 0.
            if (n > 0 && s.equals("/"))
            {
                // Together with a missing leading separator, this is one of two rejections thrown
                // as InvalidReferenceTypeException; "/text()/text()" fails here.
                throw new InvalidReferenceTypeException(mLocationPathValue, "INVALID_LOCATION_PATH",
                                                        mLocationPathValue,
                                                        null,
                                                        null);
            }

            switch(n)
            {
                case 0: 
                // The string should start with "/", else throw an error
                if (!s.equals("/"))
                {
                    throw new InvalidReferenceTypeException(mLocationPathValue,"LOCATION_PATH_SHOULD_START_WITH_PATH_SEPR",
                                                            mLocationPathValue,
                                                            null,
                                                            null); 
                }
                break;
                
                case 1:
                // The next token has to be "text()". 
                if (!s.equals("text()")) 
                {
                    throw new InvalidReferenceException(mLocationPathValue, "INVALID_LOCATION_PATH",
                                                        mLocationPathValue,
                                                        null,
                                                        null);	
                }
                flag = true;
                break;

                case 2:
                // The following or next token has to be "[", Spaces should be ignored
                if (!s.equals("[")) 
                {
                    throw new InvalidReferenceException(mLocationPathValue, "INVALID_LOCATION_PATH",
                                                        mLocationPathValue,
                                                        null,
                                                        null);	
                }
                flag = false;
                break;

                case 3: 
                // The next token has to be a positive integer, node indexes start at 1.
                try 
                {
                    // An index such as "0" or "-1" is rejected with its own message key, and that
                    // exception escapes because the catch below handles only
                    // NumberFormatException. A non-numeric token such as "x", or an overflowing
                    // number such as "99999999999", gives INVALID_LOCATION_PATH instead.
                    if (Integer.parseInt(s) <= 0) 
                    {
                        throw new InvalidReferenceException(mLocationPathValue,"NODE_INDEX_STARTS_AT_ONE",
                                                            mLocationPathValue,
                                                            null,
                                                            null);	
                    }
                }
                catch (NumberFormatException nfe) // non numeric value in Location Path
                {
                    throw new InvalidReferenceException(mLocationPathValue, "INVALID_LOCATION_PATH",
                                                        mLocationPathValue,
                                                        null,
                                                        null);	
                }
                flag = false;
                break;

                case 4:
                // The next token should be "]", Spaces should be ignored
                if (!s.equals("]")) 
                {
                    throw new InvalidReferenceException(mLocationPathValue, "INVALID_LOCATION_PATH",
                                                        mLocationPathValue,
                                                        null,
                                                        null);
                }
                flag = true;
                break;

                default:
                // Any token after "]" resets flag, so "/text()[1]x" ends incomplete and is
                // rejected below.
                flag = false; 
            } // switch n
            
            n++;
        } // while
        
        // Catches paths that stop partway, such as "/", "/text()[" or "/text()[2", and input that
        // is blank after trimming, where the loop never runs and flag stays false.
        if(!flag) 
        {
            throw new InvalidReferenceException(mLocationPathValue, "INVALID_LOCATION_PATH",
                                                mLocationPathValue,
                                                null,
                                                null);
        }
    } // validateLocationPath()

    
    
    private String mLocationPathValue;

    
    public static final String TEXT = "text()";

    
    public static final String OPENING_SQR_BRACKET = "[";

    
    public static final String CLOSING_SQR_BRACKET = "]";
    
}
