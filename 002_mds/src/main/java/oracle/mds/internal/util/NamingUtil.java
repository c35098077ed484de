package oracle.mds.internal.util;

import java.util.Locale;
import java.util.StringTokenizer;

import oracle.mds.core.DocumentName;
import oracle.mds.core.InvalidReferenceException;
import oracle.mds.core.LocationPath;
import oracle.mds.core.MOName;
import oracle.mds.core.ReferenceException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.MDSConstants;

/**
 * Naming convenience methods
 */
public final class NamingUtil
{
  private NamingUtil()
  {
  }

  public static MOName createMOName(String moName) throws ReferenceException
  {
    // DocumentName.create can yield other DocumentName kinds. Only an MOName is accepted here, and
    // any other kind is reported as an invalid reference.
    DocumentName docName = DocumentName.create(moName);
    if (docName instanceof MOName)
    {
      return (MOName)docName;
    }
    else
    {
      throw
        new InvalidReferenceException(
          moName, "INVALID_REFERENCE", moName, null, null);
    }
  }

  /**
   * Appends .xml suffix to the given MOName.
   * 
   * @param moName to generate customization document name from
   * @return customization document name
   */
  public static String generateCustDocLocalName(MOName moName)
  {
    if (moName == null)
    {
      return null;
    }
    
    return getSplDocLocalName(moName, ".xml");
  }
  
  /**
   * Appends .rdf suffix to the given MOName and prepends "mdssys/mdx".
   * 
   * @param moName to generate MDX document name from
   * @return MDX document name
   */
  public static DocumentName generateMDXDocName(MOName moName)
  {
    if (moName == null)
    {
      return null;
    }
    
    String packageName = moName.getPackageName();
    // The root package "/" already ends in a separator, so it becomes "/mdssys/mdx". A package
    // such as "/a/b" becomes "/a/b/mdssys/mdx".
    if (!packageName.equals("/"))
      packageName = packageName + "/";
    
    String mdxPathPrefix = packageName + "mdssys/mdx";
    String mdxDocName = getSplDocLocalName(moName, ".rdf");
    String combinedPath = mdxPathPrefix + "/" + mdxDocName;
    DocumentName mdxDocumentName = null;
    try
    {
      mdxDocumentName = DocumentName.create(combinedPath);
    }
    catch (ReferenceException e)
    {
      // The path is built from a name that already parsed, so a failure here is rethrown unchecked
      // rather than declared.
      throw new MDSRuntimeException(e);
    }
    
    return mdxDocumentName;
  }
  
  /**
   * Converts the local name of the given document name to the local name of a special document.
   * 
   * @param docName Document name
   * @param extension Extension should be appended
   * @return generated name
   */
  public static String getSplDocLocalName(DocumentName docName, String extension)
  {
    if (docName == null)
    {
      return null;
    }
    
    boolean isMDO = false;
    if (docName.isMetadataObjectName())
    {
      isMDO = true;
    }

    return getSplDocLocalName(docName.getLocalName(), extension, isMDO);
  }

  /**
   * Returns the name to be used for the translation document for a given object name (MOName or 
   * CustomizationName)
   * 
   * @param objName The object name
   * @param locale The locale
   * @return The translation document name
   */
  public static DocumentName generateTransDocName(DocumentName objName, 
                                                  Locale locale)
  {
    if (objName == null)
    {
      return null;
    }
    
    // Only MO and customization names have translation documents. Any other kind throws
    // IllegalArgumentException with no message.
    if (!objName.isMetadataObjectName() && !objName.isCustomizationName())
    {
      throw new IllegalArgumentException();
    }

    String transDocLocalName =
      getSplDocLocalName(objName, ".xlf");
    
    String packageName = objName.getPackageName();
    // The trailing "/" is dropped because "/mdssys/trans/" is appended next. For example, "/a/b/"
    // becomes "/a/b", and "/" becomes "", which gives "/mdssys/trans/...".
    if ((packageName.length() != 0) && 
       (packageName.lastIndexOf("/") == packageName.length() - 1))
    { 
      packageName = 
        packageName.substring(0, packageName.length() - 1);
    }

    String transPathName;
    
    // The locale string uses "_" (e.g. "de_DE"); the document path uses "-" (e.g. "de-DE").
    String localeName = locale.toString().replace('_', '-');
    
    transPathName = 
      packageName + "/mdssys/trans/" +
      localeName + "/" +
      transDocLocalName;
    
    DocumentName transDocName = null;
    try
    {
      transDocName = DocumentName.create(transPathName);
    }
    catch (ReferenceException e)
    {
      throw new MDSRuntimeException(e);
    }
    
    return transDocName;
  }
  
  /**
   * Creates a absolute name regarding basename.
   * 
   * @param basename base
   * @param name second part to append with '/' seperator
   * @return absolute name
   */
  public static String getAbsoluteName(String basename, String name)
  {
    // isEmptyOrNull trims first, so a whitespace-only basename returns name unchanged.
    if (StringUtil.isEmptyOrNull(basename))
      return name;
    if (StringUtil.isEmptyOrNull(name))
      return basename;
    
    StringBuffer sb = new StringBuffer(basename.length() + name.length() + 1);
    sb.append(basename);
    if (basename.charAt(basename.length() - 1) != MDSConstants.PATH_SEPARATOR_CHAR)
      sb.append(MDSConstants.PATH_SEPARATOR_CHAR);
    sb.append(name);
    
    return sb.toString();
  }
  
  /**
   * Append extension and double underscore to given MO and custom doc name
   * 
   * @param localName to generate special document name from
   * @param extension
   * @param MDO
   * @return localDocName  special document name
   */
  private static String getSplDocLocalName(String localName, String extension, boolean MDO)
  {
    if (localName == null)
    {
      return null;
    }
    
    String localDocName = localName;
    
    if (MDO)
    {
      // Existing underscores are doubled before the last DOCUMENT_SEPARATOR is turned into a
      // single "_". A lone underscore then marks only the former separator: "x_y", separator, "z"
      // becomes "x__y_z".
      String underscore = String.valueOf('_');
      localDocName = localName.replaceAll(underscore, underscore + underscore);
      int index = localDocName.lastIndexOf(MDSConstants.DOCUMENT_SEPARATOR);
      if (index != -1)
      {
        String part1  = localDocName.substring(0, index);
        
        String part2  = "";
        // When the separator is the last character, part2 stays empty and the name simply ends in
        // "_".
        if (index < localDocName.length() - 1)
        {
          part2 = localDocName.substring(index + 1);
        }
        
        localDocName  = new StringBuffer(part1).append('_').append(part2).toString();
      }
    }
    else
    {
      // For names that are not MOs, everything from the last DOCUMENT_SEPARATOR onward is dropped.
      int index = localName.lastIndexOf(MDSConstants.DOCUMENT_SEPARATOR);
      if (index != -1)
      {
        localDocName = localDocName.substring(0, index);
      }
    }
    
    if (extension != null)
    {     
      // An extension that starts with "." is appended as given. Otherwise it is joined with
      // DOCUMENT_SEPARATOR.
      if (extension.startsWith("."))
      {
        localDocName = new StringBuffer(localDocName).append(extension).toString();
      }
      else
      {
        localDocName = new StringBuffer(localDocName).
          append(MDSConstants.DOCUMENT_SEPARATOR).
            append(extension).toString();
      }
    }
    
    return localDocName;
  }
  
  /**
   * Get number of steps to move up from the current document/base to reach the requested 
   * metadata package (currently used to derive MO name from the relative path). "." is ignored.
   * Examples:<br>
   * <code>
   * <ul>
   * <li> ../demo/Mybasemo.mo</li>
   * <li> ../../demo2/myproj-base.mo</li>
   * </ul>
   * </code>
   * 
   * @param relPath the path to find the depth for
   * @return Steps to move up from the current document/base; 0 if there is no 
   * Go Back ("../") specified in the given path
   * @throws InvalidReferenceException
   */
  public static int getGoBackSteps(String relPath) 
    throws InvalidReferenceException
  {
    int moveUpLevelCount = 0;
    if (relPath != null)
    {
      // Ignore "." as it does not have any effect in moving up levels or finding the MO name
      if (relPath.startsWith("./"))
      {
        relPath = relPath.substring("./".length());
      }

      // Only one leading "./" is removed. After that, any "../" must start at index 0, so "a/../b"
      // and "././../a" are rejected.
      int moveUpIndex = relPath.indexOf("../");
      // check for a valid Go Back in the given relPath
      if (moveUpIndex > 0) // moveUpIndex == 0 is valid, but not relevant
      {
        throw new InvalidReferenceException(
            relPath, "INVALID_REFERENCE", relPath, null, null);
      }
      int prevIndex = -1;
      int len = "../".length();
      while (moveUpIndex >= 0)
      {
        moveUpLevelCount++;
        prevIndex = moveUpIndex;
        // Each further "../" must follow the previous one directly. "../../a" gives 2, while
        // "../a/../b" throws.
        moveUpIndex = relPath.indexOf("../", moveUpIndex + len);
        if (moveUpIndex != -1 && prevIndex + len != moveUpIndex)
        {
          throw new InvalidReferenceException(
              relPath, "INVALID_REFERENCE", relPath, null, null);
        }
      }
    }
    
    return moveUpLevelCount;
  }
  
  /**
   * From a given relative path, which includes the GoBack ("../"), derives the path part to be
   * used in finding the MO local ref. "./" is removed here.<br>
   * Examples: 
   * <code>
   * <ul>
   * <li> Given "../../demo1/demo2/myproj-base.mo", the MO local ref path is 
   * "demo1/demo2/myproj-base.mo"</li>
   * <li> Given "./demo2/myproj-base.mo", the MO local ref path is "demo2/myproj-base.mo"</li>
   * <li> Given "demo2/myproj-base.mo", the MO local ref path is "demo2/myproj-base.mo"</li>
   * </ul>
   * </code>
   * @param relPath
   * @return The MO local ref path
   */
  public static String getPathPortionFromRelativePath(String relPath)
  {
    if (relPath == null)
    {
      return null;
    }
    
    String pathPortion;
    // No validation happens here. lastIndexOf keeps whatever follows the final "../", and "./" is
    // stripped only when there is no "../".
    int lastGoBackIndex = relPath.lastIndexOf("../");
    if (lastGoBackIndex >= 0)
    {
      pathPortion = relPath.substring(lastGoBackIndex + "../".length());
    }
    else
    {
      if (relPath.indexOf("./") == 0)
      {
        pathPortion = relPath.substring("./".length());
      }
      else
      {
        // base path (there is no "../" or "./" portion)
        pathPortion = relPath;
      }
    }

    return pathPortion;
  }
    
  /**
   * Retrieves the TextBlock index from the Location Path of the ComponentId.
   * 
   * @param locPath the location path
   * @return the value of the index
   */
  public static int getTextBlockIndex(LocationPath locPath)
  {
    int index = 1; // assume default value of index is 1 (if not specified)
    
    String locPathValue = locPath.getLocalReferenceValue();
    
    // Delimiters come back as tokens. Blanks are skipped, but "/", "[" and "]" count. For "/a[2]"
    // the tokens are "/", "a", "[", "2", which gives index 2.
    StringTokenizer st = new StringTokenizer(locPathValue, "/ []", true);
    boolean indexFound = false;
    int count = 0;
    
    while (st.hasMoreTokens() && !indexFound)
    {
      String token = st.nextToken();
      // ignore blanks, and no need to check their count
      if (token.equals(" "))
        continue;
      
      switch (count)
      {
        case 3:
          // A non-numeric fourth token throws NumberFormatException. With fewer than four tokens,
          // the default of 1 is returned.
          index = Integer.parseInt(token); // the fourth token indicates the index
          indexFound = true;
          break;
        
        default:
          // do nothing
      }
      count++;
    }
    
    return index;
  }
  
  /**
   * Splits the Local Reference of the Composite Id into 2 parts, the Location Path and the Id
   * 
   * @param compositeLocRef The composite Local Reference
   * @return A String array with the 2 parts, where the first part would be the Id, and the
   * second would be the LocationPath
   * @throws InvalidReferenceException
   */
  public static String[] splitCompositeLocalRef(String compositeLocRef) 
    throws InvalidReferenceException
  {
    // A whitespace-only reference is also rejected as empty.
    if (StringUtil.isEmptyOrNull(compositeLocRef))
      throw new InvalidReferenceException(compositeLocRef, "EMPTY_REFERENCE");
    
    String id = null;
    String locPath = null;
    
    int separator = compositeLocRef.indexOf(MDSConstants.PATH_SEPARATOR_CHAR);
    if (separator == -1)
    {
      // in this case, no PATH with the id to split out
      throw new InvalidReferenceException(null, "ID_OR_LOCATIONPATH_EMPTY");
    }
    else if (separator == 0)
    {
      // in this case, no ID to split out
      throw new InvalidReferenceException(null, "ID_OR_LOCATIONPATH_EMPTY");
    }
    else
    {
      // split into 2 parts
      id = compositeLocRef.substring(0, separator);
      // The location path keeps its leading separator: "id1/a/b" gives {"id1", "/a/b"}.
      locPath = compositeLocRef.substring(separator);
    }
    
    String[] results = {id, locPath};
    return results;
  }

  /**
   * A strict validation of a given string name is a valid java identifier. 
   * 
   * @param name      reference/name to be validated
   * @param fullName  full name to be returned for reporting
   * @param includeFirstChar  whether to check the first char for java identifier
   * @param extraIds  other non-java ids to be permitted
   * @throws InvalidReferenceException
   */
  public static void validate(String name, String fullName, boolean includeFirstChar,
                              char[] extraIds)
    throws InvalidReferenceException
  {    
    int idx = 0;
    
    // When includeFirstChar is true, name must be non-empty, and the loop below starts at index 1.
    if (includeFirstChar)
    {
      ++idx;
      if (!Character.isJavaIdentifierStart(name.charAt(0)))
      {
        throw new InvalidReferenceException(fullName,
                          "SPECIFIC_INVALID_CHARACTER",
                          fullName, Character.toString(name.charAt(0)), null);
      }
    }
    
    for ( ; idx < name.length(); idx++)
    {
      boolean isValidExtraId = false;
      
      // check the extra ids only for characters after the first one
      char currentChar = name.charAt(idx);
      // The first character is never checked against extraIds. When includeFirstChar is false, it
      // must still be a Java identifier part.
      if (extraIds != null && idx != 0)
      {
        for (int x = 0; x < extraIds.length; x++)
        {
          if (currentChar == extraIds[x])
          {
            isValidExtraId = true;
            break;
          }
        }
      }

      if (!isValidExtraId && !Character.isJavaIdentifierPart(currentChar))
      {
        throw new InvalidReferenceException(fullName,
                          "SPECIFIC_INVALID_CHARACTER",
                          fullName, Character.toString(currentChar), null);
      }
    }
  }
}
