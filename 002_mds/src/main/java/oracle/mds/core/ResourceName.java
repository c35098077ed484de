package oracle.mds.core;

import java.util.StringTokenizer;

import oracle.mds.internal.MDSConstants;
import oracle.mds.internal.util.NamingUtil;
import oracle.mds.internal.util.StringUtil;

/** 
 *     A class representing an Resource's Name. This could either be a <b>Package Name or 
 *     a Metadata Object Name</b>.
 *
 *     A ResourceName object has 4 details
 *     <UL>
 *       <LI> Absolute Name  [mandatory]
 *       <LI> local Name [optional]
 *       <LI> package Name 
 *       <LI> type of resource : customization, translation, metametadata, special
 *     </UL>
 * 
 *     It provides methods to give out the names and the type of the resource.
 */
public abstract class ResourceName{
        
    /**************************************************************
     * Declaring constants
     **************************************************************/
    /**
     * Resource type constant defining a regular metadata object. 
     **/
    final static int                                        MO_RES  = 1;
    /**
     * Resource type constant defining a special metadata object.
     **/
    final static int                                       SPECIAL_RES  = MO_RES << 1;
    /**
     * Resource type constant defining a customization metadata object. 
     **/
    final static int                                       CUSTOMIZATION_RES = MO_RES << 2;
    /**
     * Resource type constant defining a translation. 
     **/
    final static int                                       TRANSLATION_RES = MO_RES << 3;
    /**
     * Resource type constant defining a cust-translation. 
     **/
    final static int                                       CUST_TRANSLATION_RES = MO_RES << 4;
    /**
     * Resource type constant defining a metametadata object (under /mdssys/mdx/).
     **/
    final static int                                       METAMETADATA_RES = MO_RES << 5;
 
    /**
     * for validating package name. For now, this will only be a '-'
     */
    final static char[] ACCEPTED_CHARS_IN_PKG_NAME      = {'-'};
    /**
     * for validating local name. The document separator and '-'.
     */
    private static final char[] ACCEPTED_CHARS_IN_LOC_NAME     = 
                                                        {MDSConstants.DOCUMENT_SEPARATOR_CHAR,
                                                         '-'};


    /**************************************************************
     * Instance variables.
     **************************************************************/
    private String                            mAbsoluteName;
    private String                            mLocalName;
    private String                            mPackageName;
    private int                               mResourceType;
    

    /**************************************************************
     * Constructors
     **************************************************************/

    ResourceName( String packageName, String localName ) throws InvalidReferenceTypeException,
                                            InvalidReferenceException
    {
        /*
         * Check that the package name exists and does not have trailing 
         * Document or Path Separator.
         * It can e.g. be "oracle.testpkg" or "oracle.testpkg/subdir/" or ""
         */
        validateNameParts( packageName, localName, true);

        // The trailing separator is stripped only for the stored package name. The absolute name
        // below is still built from the argument as given.
        mPackageName = StringUtil.stripTrailingPackageSeparator( packageName );

        // keep a copy of local name
        mLocalName =  localName;

        // An empty or null local name means the resource is the package itself, so its absolute
        // name is the stripped package name.
        if (StringUtil.isEmptyOrNull(localName))
        {
            mAbsoluteName = mPackageName;
        }
        else
        {
            mAbsoluteName =  NamingUtil.getAbsoluteName( packageName, localName );
        }

        // This must run after mAbsoluteName is set, because the type is derived from the absolute
        // name through the getter.
        mResourceType =  getResourceType( getAbsoluteName() );
    }

    /**************************************************************
     * Public Instance Methods
     **************************************************************/
    /**
     * Returns the Absolute Name of the resource.
     *
     * @return the absolute name of the MDObject. 
     */
    public String getAbsoluteName()
    {
        return mAbsoluteName;
    }


    /**
     * Returns the Package Name of the resource.
     *
     * @return the package name of the MDObject.
     */
    public String getPackageName()
    {
        return mPackageName;
    }


    /**
     * Returns the Local Name of the resource.
     *
     * @return the local name of the MDObject.
     */
    public String getLocalName()
    {
        return mLocalName;
    }

     
    /**
     * Method to check if the name represents an object which is
     * a customization (of a MetadataObject or a package).
     *
     * @return the boolean value stating if the resource is a 
     * Customization
     */
    public boolean isCustomizationName()
    {
        // Types are bit flags, and one name can carry several. For example,
        // "/a/mdssys/cust/x/mdssys/trans/y" gets SPECIAL_RES (2), TRANSLATION_RES (8) and
        // CUST_TRANSLATION_RES (16), a total of 26. So it is a translation and cust-trans name,
        // but not a customization name.
        return ((getResourceType() & CUSTOMIZATION_RES) == CUSTOMIZATION_RES);
    }  
    
    /**
     * Method to check if the name represents an object which is
     * an cust-trans (of a MetadataObject or a package).
     *
     * @return the boolean value stating if the resource is a 
     * cust-trans
     */
    public boolean isCustTranslationName()
    {
        return ((getResourceType() & CUST_TRANSLATION_RES) == CUST_TRANSLATION_RES);
    }  
    
    /**
     * Method to check if the name represents an object which is
     * a metametadata (of a MetadataObject or a package).
     *
     * @return the boolean value stating if the resource is a 
     * metametadata
     */
    public boolean isMDXName()
    {
        return ((getResourceType() & METAMETADATA_RES) == METAMETADATA_RES);
    }  
     
    /**
     * Method to check if the name represents an object which is NOT
     * just a regular metadata.
     *
     * @return the boolean value stating if the resource is a special resource.
     */
    public boolean isSpecialName()
    {
        // This is true for every name under /mdssys/, including customizations, translations and
        // metametadata. Such names never carry MO_RES.
        return ((getResourceType() & SPECIAL_RES) == SPECIAL_RES);
    }   

    /**
     * Method to check if the name represents an object which is
     * a translation (of a MetadataObject or a package).
     *
     * @return the boolean value stating if the resource is a 
     * Translation
     */
    public boolean isTranslationName()
    {
        return ((getResourceType() & TRANSLATION_RES) == TRANSLATION_RES);
    }   
   
    /**************************************************************
     * Package Access Instance Methods
     **************************************************************/
     /**
     * Method to get what type of resource this object represents
     * The types are defined as ints
     *
     * @return the int value representing the resource type
     */
    int getResourceType()
    {
        return mResourceType;
    }   

    /**************************************************************
     * Package Access Methods
     **************************************************************/
    /** 
     *  validate the name parts such as package name and local name.
     *
     *  @param packageName package name.
     *  @param localName local name (short name).
     *  @param  localNameAllowed  local name allowed or not
     *  @throws  InvalidReferenceTypeException if the reference is of an unexpected type.
     *  @throws  InvalidReferenceException if the reference is invalid.
     */
    abstract void validateNameParts( String packageName, 
                                     String localName, 
                                     boolean localNameAllowed) throws
                                            InvalidReferenceTypeException,
                                            InvalidReferenceException;

    // split the absolute reference string into [packageName, localName]
    // also do some initial checks to see if the name and localName
    //      are proper  - correct schemantics and format
    /**
     *  Split a reference string into its package name and local name.
     *  [ appRef is already absolute by now ]
     *
     *  @param  refName  [hopefully] a reference string in absolute form.
     *                   An empty or null reference is rejected.
     *  @param  localNameAllowed   whether local name is allowed or not for this reference
     *  @return a String array of length two containing package name and local name.
     *  @throws  InvalidReferenceTypeException refName contains a local reference ("#").
     *  @throws  InvalidReferenceException refName is empty or misses a required local name.
     */
    static  String[]  splitAbsRef( String refName, boolean localNameAllowed) throws 
                                            InvalidReferenceTypeException,
                                            InvalidReferenceException  
    {
        String packageName;
        String localName;

        if ( StringUtil.isEmptyOrNull (refName))
        {    
            throw new InvalidReferenceException( refName, 
                  "EMPTY_REFERENCE");
        }


        // Only the last path separator splits the name, so every earlier directory stays in the
        // package part.
        int  indexOfSeparator = refName.lastIndexOf( (int) MDSConstants.PATH_SEPARATOR_CHAR);     

        // a trailing separator means the local name is missing
        if ( indexOfSeparator == refName.length() -1 )
        {
            // When a local name is not allowed, a trailing separator is accepted and the local
            // name below comes out as an empty string. This check runs before the "#" check, so
            // when a local name is allowed, a name failing both reports the missing local name.
            if (localNameAllowed)
                throw new InvalidReferenceException( refName,
                                    "LOCAL_NAME_MISSING",
                                     refName, null, null );

        }

        // There should not be a "#" in the reference
        if ( refName.indexOf ("#") != -1)
        {            
             throw new InvalidReferenceTypeException( refName, 
                     "LOCALREF_UNEXPECTED",
                     refName, null, null );
        }

        // With no separator at all, the whole string is the local name and the package is null.
        if ( indexOfSeparator == -1)
        {
            packageName = null;
            localName   = refName;
        }
        else
        {
            // if the separator is the first char, the package name is "/"
            // next line is when package is "/../"
            if ( indexOfSeparator == 0 ||
                     (indexOfSeparator - 1) >= 0 &&
                     refName.charAt(indexOfSeparator-1) == '.')
                packageName = refName.substring(0, indexOfSeparator + 1);
            else
                packageName = refName.substring(0, indexOfSeparator);
 
            // Examples: "/x/y.xml" gives ["/x", "y.xml"], "/a.xml" gives ["/", "a.xml"] and
            // "/../a.xml" gives ["/../", "a.xml"]. The separator is kept in the package when it is
            // the first character or follows '.'.
            localName = refName.substring(indexOfSeparator + 1);
        }    


        return(new String[]{packageName, localName});

    }

    /**
     *  Validate a packageName.  
     *  It retrieves the relative part of the reference string.
     *  It also prepends "/" to the front and adds "/" to the end
     *  if not present.
     *  It then check provided ACCEPTED_CHARS_IN_PKG_NAME and alphanumeric. 
     *
     *  @param  packageName  the package name.
     *  @throws InvalidReferenceException  if any of the reference processing fails.
     */        
    static void validatePackageName( String packageName) throws InvalidReferenceException
    {

        /*
         * Check that the package name is a relative path with zero or more goBackSteps.
         * It can only contain certain characters as defined in ACCEPTED_CHARS_IN_PKG_NAME.
         *
         * relative name and number of goBackSteps to be allowed.
         */
        if (  StringUtil.isEmptyOrNull(packageName))
        {
             // Null and empty package names are both rejected here, so callers that allow an empty
             // package must not call this method.
             throw new InvalidReferenceException( packageName, 
                 "EMPTY_REFERENCE");
        }

        // check for /../ variable
        NamingUtil.getGoBackSteps(packageName);


        // get package path portion
        String packagePathName = NamingUtil.getPathPortionFromRelativePath( packageName);

        // if path is not given with packageName
        if (!packagePathName.startsWith("/"))        
            packagePathName = "/"+packagePathName; 


        /*
         *  For the package name parts, check for alphanumeric 
         *     and the set {'-'}
         */
        if ( !packagePathName.endsWith("/") ) 
        packagePathName = packagePathName + "/"; 

        
        // find if /mdssys/ is present in the pkg or not.Validate packagePath until "mdssys". 
        // Validate the rest of the path in middle of mdssys
        String packagePathNameToValidate = null;
        String packagePathNameToNotValidate = null;
        String sMdsSys = "/mdssys/";
	// For the normalized path "/a/mdssys/cust/site/", "/mdssys/" is found at 2. So "/a/" is
	// checked strictly and "/cust/site/" (from index 2 + 8 - 1) leniently. The "mdssys" segment
	// itself is checked by neither. This search ignores case.
	int indexOfMdsSys = packagePathName.toLowerCase().indexOf(sMdsSys);
        boolean mdsSysPresent = false;

        if ( indexOfMdsSys != -1)
        {
           mdsSysPresent = true;
           packagePathNameToValidate = packagePathName.substring( 0, indexOfMdsSys+1);
           packagePathNameToNotValidate = 
                 packagePathName.substring( indexOfMdsSys + sMdsSys.length()-1);
        }
        else
        {
            packagePathNameToValidate = packagePathName;
        }


        String  pathName;

        // The tokenizer also returns the "/" delimiters as tokens. Both parts start with "/", so
        // tokens alternate separator, name, separator, and only every second token is validated.
        boolean pathSep = true;
        // break the path into names at the path-separators.
        StringTokenizer  st = new StringTokenizer( packagePathNameToValidate, "/", true);
        while (st.hasMoreTokens())
        {
            if ( pathSep)
            {
                pathName = st.nextToken();
                pathSep = false;
            }
            else
            {
                pathName = st.nextToken();
                // Segments before /mdssys/ are checked with the strict flag true, and those after
                // it with false.
                NamingUtil.validate( pathName, packageName, true,
                    ACCEPTED_CHARS_IN_PKG_NAME);           
                pathSep = true;
            }
        }
        
        // for /mdssys/ present in pkg valiadate the rest of the path
        if ( packagePathNameToNotValidate != null)
        {
            pathSep = true;
            st = new StringTokenizer( packagePathNameToNotValidate, "/", true);
            while (st.hasMoreTokens())
            {
                if ( pathSep)
                {
                    pathName = st.nextToken();
                    pathSep = false;
                }
                else
                {
                    pathName = st.nextToken();
                    NamingUtil.validate( pathName, packageName, false,
                        ACCEPTED_CHARS_IN_PKG_NAME);           
                    pathSep = true;
                }
            }
        }
        
        // return no error if /mdssys/ is not present in the pkg name
        if (!mdsSysPresent)
          return;

        // validate pkg name for cust, trans in path
        int indexOfTrans = packagePathName.indexOf ("/mdssys/trans/");
        // A trans folder that precedes a cust folder is rejected, e.g.
        // "/a/mdssys/trans/x/mdssys/cust/". Cust before trans is accepted. Unlike the /mdssys/
        // lookup, these searches are case-sensitive.
        int indexOfCust = -1;
        
        if ( indexOfTrans != -1 )
        {
            indexOfCust = packagePathName.indexOf ("/mdssys/cust/");
            
            if ( indexOfCust != -1 && indexOfCust > indexOfTrans )
                 throw new InvalidReferenceException( packageName, 
                 "CUST_TRANS_RES_PATH_ERROR", packageName, null, null );
        }

    }

    /**
     *  Validate local name.
     *
     *  @param  localName  the local name.
     *  @throws InvalidReferenceException  if any of the reference processing fails.
     */        
    static void  validateName( String packageName, 
                                       String localName, 
                                       boolean isAbsolute) 		    
                                        throws InvalidReferenceTypeException,
                                               InvalidReferenceException
    {

        /*
         *  Check that the local name is a short name.
         *
         *  Local name cannot be an empty string.
         *
         *  Does not contain "#"
         *  It can only contain certain characters as defined in ACCEPTED_CHARS_IN_LOC_NAME.
         *  Cannot have a path separator.
         */
        if ( StringUtil.isEmptyOrNull(localName)) 
        {
            // Null and empty local names are always rejected. The message only varies by whether a
            // package name was given.
            if ( StringUtil.isEmptyOrNull ( packageName))     // "" reference
            {    
                throw new InvalidReferenceException( localName, 
                  "EMPTY_REFERENCE");
            }
            else
            {     
                throw new InvalidReferenceException( localName, 
                  "EMPTY_LOCALNAME_UNDER_PARENT", packageName, null, null);
            }
        }


        // There should not a "#" in the local name
        if ( localName.indexOf ("#") != -1)
        {            
            throw new InvalidReferenceTypeException( localName, 
                    "LOCALREF_UNEXPECTED",
                    localName, null, null );
        }

        // The local name doubles as the reference reported in any error.
        NamingUtil.validate( localName,localName, isAbsolute,
           ACCEPTED_CHARS_IN_LOC_NAME);


    }


    /**
     *  Validate package name and local name.
     *
     *  @param  localName  the local name.
     *  @param  strictCheck  flag passed on to the character validation of the local name
     *  @throws InvalidReferenceTypeException.
     *  @throws InvalidReferenceException  if any of the reference processing fails.
     */        
    static void validateResourceName( String packageName, 
                                             String localName, 
                                             boolean absoluteName,
                                             boolean strictCheck)                                 
                                             throws InvalidReferenceTypeException,
                                             InvalidReferenceException
    {
 
        boolean emptyPackageName = StringUtil.isEmptyOrNull(packageName); 

        // An absolute name needs a package that starts with the path separator. An empty package
        // passes only if the local name is empty as well.
        if (absoluteName)
        {
            // If absoluteName is true, then we should assert that the packageName
            // actually is absolute.
            if ( emptyPackageName) // on empty pgkName, assert that localPart is null.
            {
                if (!StringUtil.isEmptyOrNull( localName))
                    throw new InvalidReferenceTypeException( packageName, 
                        "RELATIVEREF_UNEXPECTED", packageName, null, null);
            }
            else if ( packageName.charAt(0) != MDSConstants.PATH_SEPARATOR_CHAR)
            {
                throw new InvalidReferenceTypeException( packageName, 
                    "RELATIVEREF_UNEXPECTED", packageName, null, null);
            }
        }

        // go through both local name and package name to make sure no
        // weird character is present
        if (!emptyPackageName)
            validatePackageName( packageName);    

        // This runs even for an empty package, so an empty local name always fails here, whatever
        // absoluteName says. strictCheck becomes validateName's isAbsolute argument.
        validateName( packageName, localName, strictCheck);
    }

    /**
     *  Check the type of resource using the input Id and return as an int.
     *
     *  @param  sName  the name of the resource
     *  @return int  type of resource
     */        
    static int getResourceType(String sName)
    {
        // A null sName is not accepted; endsWith throws on it.
        int resourceType = 0;
        String newName = null;
        // A trailing "/" is appended so that a name ending in "mdssys" still matches "/mdssys/".
        // The lowercase copy makes every check case-insensitive. Names without "/mdssys/" return
        // MO_RES (1) alone.
        if (!sName.endsWith("/"))
            newName = sName + "/";
        else
            newName = sName;
        // compare with no-case
        newName = newName.toLowerCase();
        // check if MDS_SYS is preset or not
        if (newName.indexOf("/mdssys/") != -1)
            resourceType = resourceType | SPECIAL_RES;
        else
            return resourceType | MO_RES;

        // check if it is trans either generic or cust trans
        int indexOfTrans = newName.indexOf ("/mdssys/trans/");
        if ( indexOfTrans != -1)
        {
            resourceType = resourceType | TRANSLATION_RES;
        }

        // check if there is a cust folder in the pgk - then it is a cust/cust-trans rsrc
        int indexOfCust = newName.indexOf ("/mdssys/cust/");
        // With no trans folder, a cust folder means customization. With trans after cust, it means
        // cust-trans. Trans before cust leaves only TRANSLATION_RES. The mdx folder is checked
        // only when no cust folder exists.
        if ( indexOfCust != -1)
        {
            // no trans folder: plain customization
            if ((resourceType & TRANSLATION_RES) != TRANSLATION_RES)
                resourceType = resourceType | CUSTOMIZATION_RES;
            else
            {
                // cust-trans only if trans comes after cust
                if ( indexOfTrans > indexOfCust)
                    resourceType = resourceType | CUST_TRANSLATION_RES;
            }
        }
        else if (newName.indexOf("/mdssys/mdx/") != -1) 
            resourceType = resourceType | METAMETADATA_RES;
            
        return resourceType;
    }    
         

}
