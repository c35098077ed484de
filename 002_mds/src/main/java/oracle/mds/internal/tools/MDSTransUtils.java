package oracle.mds.internal.tools;

import oracle.xml.parser.v2.XMLElement;

/**
 * General utility class that contains publicly accessible static utility methods
 * used by various tools and jobs.
 */
final public class MDSTransUtils  
{

    /**
     * Returns true if propval contains no letters, i.e. is treated as a number.
     * Note this does not do an exhaustive check.
     */
    public static boolean isPropValNumber(String pPropVal)
    {
        // Only letters make this false, so "", "12.5", "-3" and "--" all count as numbers, while
        // "1e3" does not.
        boolean lFoundAlpha = false;
        char[] lCharArray = pPropVal.toCharArray();

        for (int i = 0; i < lCharArray.length; i++)
        {
            if (Character.isLetter(lCharArray[i]))
            {
                lFoundAlpha = true;
            }
        }
        if (!lFoundAlpha)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * This method checks whether the property value is empty.
     * 
     * Examples:
     * In following cases this method will return TRUE:
     *  "" - empty string
     *  null
     * 
     * In following cases this method will return FALSE:
     *  "0"
     *  "string with just spaces"
     *  " string with with leading spaces"
     *  "string with trailing spaces "
     * 
     */
    public static boolean isPropValEmpty(String pPropVal)
    {
        if( pPropVal != null ) 
        {
            // Only null and "" count as empty; a string of spaces is a value.
            if(pPropVal.equals("")) return true;
            else return false;
        }
        else 
        {
            return true;
        }
    }

    /**
     * This method checks for a valid language string.
     * eg a valid language string is = 'en-US'
     */
    public static boolean isValidLanguage(String pLang)
    {
        // pLang must be non-null. The string needs exactly five characters with the first '-' at
        // index 2, as in "en-US". Only digits are rejected, so "ab-!?" also passes.
        if ( (pLang.length() == 5)
             && (pLang.indexOf(LANGUAGE_SEPARATOR) == 2) )
        {

            boolean lFoundDigit = false;
            char[] lCharArray = pLang.toCharArray();
            // check if the language string contains letters and not digits
            for (int i = 0; i < lCharArray.length; i++)
            {
                if (Character.isDigit(lCharArray[i]))
                {
                    lFoundDigit = true;
                    break;
                }
            }
            if (!lFoundDigit)
            {
                return true;
            }
        }
        return false;
    }

    /**
    * Extracts the component id from a trans-unit id.
    *
    * @param pTuID trans-unit id
    *
    * @param pCompName document name the trans-unit id starts with
    *
    * @return component id, or null if none can be found
    */
    public static String getComponentId(String pTuID, String pCompName)
    {
        String lCompID = null;
        // ".." is a prefix of "...", so the region and property indexes are equal when the first
        // separator in the id is "...". For example, in "a.b...p" both are 3.
        int lCompSeparatorIndex = pTuID.indexOf(XLIFFConstants.NMTOKEN_REGION_SEP);
        int lViewIndex = pTuID.indexOf(XLIFFConstants.VIEW_SEPARATOR);
        int lPropSeparatorIndex = pTuID.indexOf(XLIFFConstants.NMTOKEN_PROPERTY_SEP);

        if (lViewIndex != -1)
        {
            // A view separator ':' takes precedence over ".." as the start of the component part.
            lCompSeparatorIndex = lViewIndex;
        }

        //if see a property separator '...' but no region separator '..' or a 
        //non-existent property separator then
        //just don't set compid
        if (lCompSeparatorIndex != -1)
        {
            // Equal indexes mean the first ".." is really part of "...", so the id has no
            // component part and null is returned.
            if (lCompSeparatorIndex != lPropSeparatorIndex)
            {
                // pTuID must begin with the encoded document name, because its length is used as
                // an offset. For example, "/a/b/doc" encodes to ".a.b.doc" (length 8); in
                // ".a.b.doc..region1...text" the component is taken from index 10 up to the "..."
                // at 17, giving "region1".
                int nmtokenCompLength = nmtokenEncode(pCompName).length();

                // The component part ends at the first "..." or, if there is none, at the end of
                // the id.
                int componentEndIndex = pTuID.indexOf(XLIFFConstants.NMTOKEN_PROPERTY_SEP);
                if (componentEndIndex == -1)
                {
                    componentEndIndex = pTuID.length();
                }

                if (lViewIndex == -1)
                { //dealing with '..' separator
                    lCompID = pTuID.substring(nmtokenCompLength+XLIFFConstants.NMTOKEN_REGION_SEP.length(), 
                                              componentEndIndex);
                }
                else
                {// we have a view id
                    // With a view id, the substring starts directly after the encoded document
                    // name, so any ':' at that position is kept in the result.
                    lCompID = pTuID.substring(nmtokenCompLength, 
                                              componentEndIndex);

                    // replace the first '..' with '.'
                    int lJrad_No_IDIndx = lCompID.indexOf(XLIFFConstants.NMTOKEN_REGION_SEP);
                    if (lJrad_No_IDIndx != -1)
                    {
                        // For example, "v1..r2" becomes "v1.r2"; only the first ".." is replaced.
                        lCompID = lCompID.substring(0, lJrad_No_IDIndx)
                                  + XLIFFConstants.JRAD_NAMING_SEPARATOR_STR
                                  + lCompID.substring(lJrad_No_IDIndx+XLIFFConstants.NMTOKEN_REGION_SEP.length());
                    }
                }
            }
        }
        return lCompID;
    }
    
    /**
     * Obtains the document name portion of the trans-unit ID
     *
     * @param pId transunit id value
     *
     * @return document name, or null if the id has no '..'
     */
    public static String getDocumentNameFromTuID(String pId)
    {
        // Everything before the first "..", with '.' replaced by '/'. For example,
        // "oracle.apps.page..region1" gives "oracle/apps/page".
        String docName = null;
        //assume that documents id looks like "this.is.package.path..ROOT"
        //and strip off everything after "..", then convert "." to "/"
        int index = pId.indexOf(XLIFFConstants.NMTOKEN_REGION_SEP);
        if (index == -1)
        {
            //don't process
            return docName;
        }

        String tmp = null;
        tmp = pId.substring(0, index);

        tmp = MDSTransUtils.replace(tmp, XLIFFConstants.JRAD_NAMING_SEPARATOR_STR,
                                XLIFFConstants.JRAD_PACKAGE_SEPARATOR_STR);
        docName = tmp;

        return docName;
    }

    /**
     * get the actual JRAD style document ID
     * do a nmtokenDecode while doing so
     */
    public static String getJRADDocID(String pID)
    {
        String lJRADDocID = null;
        String lID = pID;
        //find the "..ROOT"
        int lIdx = lID.indexOf(XLIFFConstants.NMTOKEN_REGION_SEP);
        //find ":"
        int lCln = lID.indexOf(XLIFFConstants.VIEW_SEPARATOR);

        // ':' takes precedence over ".." as the end of the document part. If neither is present,
        // the whole id is converted; for example, "a.b.doc:v1" gives "a/b/doc".
        if (lCln != -1)
        {
            lID = lID.substring(0, lCln);
        }
        else if (lIdx != -1)
        {
            lID = lID.substring(0, lIdx);
        }

        //do a decodeNMToken
        lID = replace(lID, XLIFFConstants.JRAD_NAMING_SEPARATOR_STR,
                  XLIFFConstants.JRAD_PACKAGE_SEPARATOR_STR);

        lJRADDocID = lID;
        return lJRADDocID;
    }


    /**
    *  Obtains the property name portion of the trans-unit ID
    *
    * @param pId tuid
    *
    * @return property name, or null if the id has no '...'
    */
    public static String getPropertyNameFromTuID(String pId)
    {
        String propName = null;
        //get part of the string '... and beyond'
        int index = pId.indexOf(XLIFFConstants.NMTOKEN_PROPERTY_SEP);
        if (index == -1)
        {
            //don't process
            return propName;
        }

        // For example, "doc..r1...prompt" gives "prompt"; everything after the first "..." is
        // returned, including any further dots.
        int length = XLIFFConstants.NMTOKEN_PROPERTY_SEP.length();
        String tmp = null;
        tmp = pId.substring(index+length);

        propName = tmp;

        return propName;
    }

    /**
    * Obtains the package name portion of the trans-unit ID
    *
    * @param pId tuid
    *
    * @return package name, or null if it cannot be determined
    */
    public static String getPackageNameFromTuID(String pId)
    {
        String pckgPath = null;
        //assume that documents id looks like "this.is.package.path..ROOT"
        //and strip off everything after "..", then strip off everything after the
        //last "." then convert "." to "/"
        int index = pId.indexOf(XLIFFConstants.NMTOKEN_REGION_SEP);
        if (index == -1)
        {
            //don't process
            return pckgPath;
        }
        String tmp = pId.substring(0, index);
        // The package is the part of the document id before its last '.'. For example,
        // "oracle.apps.page..r1" gives "oracle/apps"; a document id with no '.' gives null.
        int lastIndex = tmp.lastIndexOf(XLIFFConstants.JRAD_NAMING_SEPARATOR_STR);
        if (lastIndex == -1)
        {
            //don't process
            return pckgPath;
        }
        //note: tmp does not contain '..' here.
        tmp = tmp.substring(0, lastIndex);

        // an empty package is the root package
        if (tmp.equals(""))
        {
            // For example, ".page..r1" leaves "" here, which is returned as the root "/".
            tmp = XLIFFConstants.JRAD_PACKAGE_SEPARATOR_STR;
        }

        tmp = MDSTransUtils.replace(tmp, XLIFFConstants.JRAD_NAMING_SEPARATOR_STR,
                                XLIFFConstants.JRAD_PACKAGE_SEPARATOR_STR);

        pckgPath = tmp;

        return pckgPath;
    }

    /**
    * Returns a transunit ID based on a component ID and the package path and document.
    * It does not add the final "." if the component ID is null or empty
    *
    * Used to handle both component and property transunit ID's.
    *
    * @param pPackagePathAndDocName The packagePath and DocumentName where this file/property originated.
    * @param pComponentID containing the components position within the document ID
    *
    * @return transunit ID
    */
    public static String getTransunitIDFromCompID(String pComponentID,
                                                    String pPackagePathAndDocName)
    {
        String lTuID = pPackagePathAndDocName;
        // A null or empty component leaves the document name unchanged; otherwise they are joined
        // with '.'. For example, ("r1", "a.doc") gives "a.doc.r1".
        if (pComponentID != null && !pComponentID.equals(""))
        {
            StringBuffer b = new StringBuffer();
            b.append(lTuID);
            b.append(XLIFFConstants.NAMING_SEPARATOR);
            b.append(pComponentID);
            lTuID = b.toString();
        }

        return lTuID;
    }

    /**
    * Returns a transunit ID based on a component ID and the package path and document.
    *
    * Note that if the componentID is "." or "" then the final '.' is not added
    *
    * Used to handle both component and property transunit ID's.
    *
    * @param pPackagePathAndDocName The packagePath and DocumentName where this file/property originated.
    * @param pComponentID containing the components position within the document ID
    *
    * @return transunit ID
    */
    public static String getTransunitID(String pComponentID,
                                        String pPackagePathAndDocName)
    {
        String lTuID = pPackagePathAndDocName;
        // Unlike getTransunitIDFromCompID, pComponentID must be non-null here, and "."
        // (JRAD_NO_ID) also means that there is no component.
        if (!pComponentID.equals(XLIFFConstants.JRAD_NO_ID) && !pComponentID.equals(""))
        {
            StringBuffer b = new StringBuffer();
            b.append(lTuID);
            b.append(XLIFFConstants.NAMING_SEPARATOR);
            b.append(pComponentID);
            lTuID = b.toString();
        }

        return lTuID;
    }

    /**
    * Encodes to an nmtoken: the first "." becomes ".." and every "/" becomes "."
    */
    public static String nmtokenEncode(String pStr)
    {
        StringBuffer lBuff = new StringBuffer();
        String lInStr = pStr;
        // Only the first '.' is doubled, and this is done before '/' becomes '.'; the other order
        // would double a dot produced from a '/'. For example, "/a/b/doc.x" gives ".a.b.doc..x".
        int lIndex = lInStr.indexOf(XLIFFConstants.JRAD_NAMING_SEPARATOR_STR);
        if (lIndex != -1)
        {
            //convert '.' to '..'
            lBuff.append(lInStr.substring(0, lIndex))
                  .append(XLIFFConstants.NMTOKEN_REGION_SEP)
                  .append(lInStr.substring(lIndex+1));
            lInStr = lBuff.toString();
            lBuff = new StringBuffer();
        }
        //convert '/' to '.'
        lBuff.append(replace(lInStr, XLIFFConstants.JRAD_PACKAGE_SEPARATOR_STR,
                           XLIFFConstants.JRAD_NAMING_SEPARATOR_STR));

        return lBuff.toString();
    }

    /**
    * Sets the maxbytes, maxwidth and size-unit attributes for the trans-unit tag.
    *
    * @param pTransunit trans-unit to set the info in
    * @param pMaxbytes max bytes to set
    * @param pMaxWidth to set
    */
    public static void setMaxAttrsForTransUnit (XMLElement pTransunit,
                                        int pMaxbytes, int pMaxWidth)
    {
        // Both limits are written as plain decimal integers, and the unit is always "char".
        pTransunit.setAttribute(XLIFFConstants.MAX_BYTES_ATTR,
                                String.valueOf(pMaxbytes));
        pTransunit.setAttribute(XLIFFConstants.MAX_WIDTH_ATTR,
                                String.valueOf(pMaxWidth));
        pTransunit.setAttribute(XLIFFConstants.SIZE_UNIT_ATTR,
                                    XLIFFConstants.SIZE_UNIT_CHAR);
    }

    /**
    * Replaces all occurrences of <code>pChar</code> with <code>pTo</code> in
    * <code>pStr</code>.
    */
    public static String replace(String pStr, String pChar, String pTo)
    {
        // pChar is treated as a single character, because only one character is cut at each match.
        // The search resumes after the inserted pTo, so a pTo that contains pChar is not
        // rescanned. For example, ("a.b.c", ".", "/") gives "a/b/c".
        int index = pStr.indexOf(pChar);
        int len = pTo.length();
        String tmp = pStr;
        while (index != -1)
        {
            StringBuffer b = new StringBuffer();
            b.append(tmp.substring(0, index)).append(pTo);
            b.append(tmp.substring(index+1));
            tmp = b.toString();
            //start searching for the next occurance of pChar
            index = tmp.indexOf(pChar, index+len);
        }
        return tmp;
    }

    /**
     * Returns the integer that precedes % in the pValue string. 
     * XLIFF spec denotes that maxwidth and maxbytes attr values are constrained to adhere to the
     * grammar of the XSD type "relativeLength", which is defined as follows:
     *
     * <xsd:simpleType name="relativeLength">
     * <xsd:restriction base="xsd:string">
     * <xsd:pattern value="(((\+)?(([0-9]+)(\.[0-9]*)?)|(\.[0-9]+))(%)?)"/>
     * </xsd:restriction>
     * </xsd:simpleType>
     *
     * @param pValue       the attr value
     *
     * @return an int, or -1 if the value is null or not an integer
     */
    public static int getAttrIntValue(String pValue)
    {
        int retVal = -1;
        if (pValue == null)
        {
            return retVal;
        }
        // Everything from the first '%' onward is dropped, so "150%" gives 150.
        int commaPos = pValue.indexOf('%');
        if (commaPos != -1)
        {
            pValue = pValue.substring(0, commaPos);
        }
        try
        {
            // Any parse failure keeps -1; for example, "12.5" and "" both give -1.
            retVal = Integer.parseInt(pValue);
        }
        catch(Exception e)
        {
            // not an integer, keep -1
        }
        return retVal;
    }
    
    /**
     * Seperator for language
     */
    public static final String LANGUAGE_SEPARATOR             = "-";
 
    /**
     * private Constructor for Utility class
     */
    private MDSTransUtils()
    {
    }
}
