/*
 * Represents an element reference as a dotted identifier, checks its syntax when it is built, and
 * precomputes two derived Ids. The static create and isValidReference both go through validateId,
 * which rejects empty input, the path separator and ':' characters, and any sequence that does not
 * alternate XML names with single '.' separators. The private constructor then splits at the first
 * '.' to build the inherited child Id and the top-level ancestor Id; building the child recurses,
 * so each level is validated again. Equality and hashing both use only the Id string, so they stay
 * consistent.
 */
package oracle.mds.core;

import java.util.StringTokenizer;

import oracle.mds.internal.MDSConstants;
import oracle.mds.internal.util.StringUtil;
import oracle.xml.util.XMLUtil;

public final class Id extends LocalReference 
{    
    static Class idClass;

    public static Id create(String mId) 
        throws InvalidReferenceException
    {
        return new Id(mId);
    }
    
    
    /**
     * Turns validateId's exception into a boolean, so input such as "a..b" or null gives false
     * instead of throwing.
     */
    public static boolean isValidReference(String id) 
    {
        try
        {
            Id.validateId(id);
        }
        catch (InvalidReferenceException e)
        {
            return false;
        }
        
        return true;
    }
    
    public String getId()
    {
        return mId;
    }


    public String getLocalReferenceValue()
    {
        return getId();
    }
    
    public LocalReferenceType getLocalReferenceType()
    {
        return LocalReference.ID;
    }
    
    public boolean isAttribute()
    {
        return false;
    }
    
    public boolean isElement()
    {
        return true;
    }
    
    public boolean isTextNode() 
    {
        return false;
    }

    
    /**
     * Returns the Id made of the part of this Id after its first
     * separator, or null if this Id contains no separator.
     * 
     * e.g.
     * for "parent.child.grandchild" the inherited child Id is
     * "child.grandchild"
     */
    public Id getInheritedChildId() 
    {
        return mInheritedChildId;
    }

    public boolean isReferenceToInheritedChild()
    {
        // A separator in the Id marks a reference to an inherited child
        return this.mId.indexOf(CHILD_ID_SEPARATOR) != -1;
    }

    /**
     * For "parent.child" this is the Id "parent"; for an Id without a separator it is this same
     * object, never null.
     */
    public Id getTopLevelAncestorId()
    {
        return this.mTopLevelAncestorId;
    }
    
    
    public int hashCode() 
    {
        return getLocalReferenceValue().hashCode();
    }
    
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        
        if (obj == null)
        {
            return false;
        }
        
        // The Class object is looked up by name once and cached in idClass; the runtime class must
        // match exactly, so an object of any other class is never equal, even with the same
        // string.
        if (obj.getClass() != (idClass == null ? (idClass = loadClass("oracle.mds.core.Id")) : idClass))
        {
            return false;
        }
        
        Id mOb = (Id) obj;

        // The reference comparison is only a shortcut; string value equality decides, which
        // matches hashCode.
        return (this.mId == mOb.mId || this.mId.equals(mOb.mId));
    }
    
    
    /**
     * Converts a failed lookup into NoClassDefFoundError, which is unchecked, so equals needs no
     * throws clause.
     */
    static Class loadClass(String s) {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
    
    private Id(String mId) throws InvalidReferenceException {
        // Validation runs first, so the substring calls below never see leading, trailing or
        // doubled separators.
        Id.validateId(mId);
        
        this.mId = mId;
        String child = null;

        int firstDotIn_mID = this.mId.indexOf(CHILD_ID_SEPARATOR);

        if (firstDotIn_mID != -1) 
        {
            // For "a.b.c" the separator is at index 1, giving child "b.c"; creating that Id
            // recurses, so its own inherited child becomes "c".
            child = this.mId.substring(firstDotIn_mID + 1);
        }
        
        if (child != null) 
        {
            this.mInheritedChildId = Id.create(child);
        }
        
        int firtDotIn_mId = this.mId.indexOf(CHILD_ID_SEPARATOR);
        
        if (firtDotIn_mId != -1) 
        {
            String parentId = this.mId.substring(0, firtDotIn_mId);
            
            this.mTopLevelAncestorId = Id.create(parentId);
        }
        else
        {
            // A single-name Id is its own top-level ancestor, while mInheritedChildId stays null.
            this.mTopLevelAncestorId = this;
        }

    }
    
    
    private static void validateId(String id) throws InvalidReferenceException {
        if ( StringUtil.isEmptyOrNull(id) )
        {
            throw new InvalidReferenceException (id, "EMPTY_REFERENCE");
        }

        // Check for invalid characters in the Id
        for(int i = 0; i < Id.INVALID_CHARS.length; ++i)
        {
            if(id.indexOf(INVALID_CHARS[i]) != -1)
            {
                throw new InvalidReferenceException(id, 
                "SPECIFIC_INVALID_CHARACTER",
                   id, 
                   Character.toString(INVALID_CHARS[i]),
                   null);
            }
        }
        
        StringTokenizer s = null;
        int numTokens = 0;
            
        // Because delimiters are returned as tokens, "a.b" yields three tokens: "a", ".", "b".
        s = new StringTokenizer( id, CHILD_ID_SEPARATOR, true ); // delim also considered as a tokens
        numTokens = s.countTokens();
        int tokenNum = 1;
        String token = null;
        // Tokens must alternate between element names and separators,
        // starting and ending with an element name
        boolean shouldBeElementName = true;
        
        // Traces: ".a" fails on its first token, where a name is expected; "a..b" fails on its
        // third token for the same reason; "a." fails because its separator is the last of two
        // tokens.
        while(s.hasMoreTokens())
        {
            token = s.nextToken();
            
            if(shouldBeElementName)
            {
                if(!token.equals(CHILD_ID_SEPARATOR))
                {
                    // throw a exception with detailed error from XMLUtil.validateName
                    try
                    {
                        XMLUtil.validateName(token);
                    }
                    catch(Exception e)
                    {
                        // The XMLUtil failure is kept as the cause, and the offending token,
                        // rather than the whole Id, becomes the exception's reference.
                        throw new InvalidReferenceException (token, e,"GENERIC_INVALID_CHARACTER", new Object[] { id });
                    }
                }
                else
                {                
                    throw new InvalidReferenceException(   id, 
                                                           "SPECIFIC_INVALID_CHARACTER",
                                                           id, 
                                                           Character.toString('.'),
                                                           null);
                }
            }
            else
            {
                if(!token.equals(CHILD_ID_SEPARATOR))
                {
                    throw new InvalidReferenceException(   id, 
                                                           "SPECIFIC_INVALID_CHARACTER",
                                                           id, 
                                                           Character.toString('.'),
                                                           null);
                }
                else
                {
                    if(tokenNum == numTokens)
                    {
                        // the Id must not end with a separator
                        throw new InvalidReferenceException(   id, 
                                                               "SPECIFIC_INVALID_CHARACTER",
                                                               id, 
                                                               Character.toString('.'),
                                                               null);
                    }
                }                
            }
            shouldBeElementName = !shouldBeElementName;
            tokenNum++;
        }
    }
    

    /**
     * Characters rejected anywhere in an Id; they are checked before any tokenizing.
     */
    private static final char[] INVALID_CHARS = {MDSConstants.PATH_SEPARATOR_CHAR,':'};
    
    private static final String CHILD_ID_SEPARATOR = Character.toString('.');
    
    private String mId;
    private Id mInheritedChildId;        
    /**
     * Both derived Ids are fixed at construction; mInheritedChildId is null when the Id has no
     * separator.
     */
    private Id mTopLevelAncestorId;

}
