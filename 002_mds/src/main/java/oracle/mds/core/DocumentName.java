package oracle.mds.core;

import oracle.mds.internal.MDSConstants;
import oracle.mds.internal.util.NamingUtil;
import oracle.mds.internal.util.StringUtil;

public class DocumentName
  extends ResourceName
{


  /**
   * Package-private; callers go through create(), which chooses between DocumentName and MOName.
   */
  DocumentName(String packageName,  String localName)
    throws InvalidReferenceTypeException, InvalidReferenceException
  {
    super(packageName, localName);
  }

  /**
   * Creates a document name from an absolute path.
   *
   * @param docPath document absolute path
   * @return document document name
   */
  public static DocumentName create(String docPath)
    throws InvalidReferenceTypeException, InvalidReferenceException
  {
    // splitAbsRef yields the package at index 0 and the local name at index 1.
    String[] pathParts = splitAbsRef(docPath, true);
    return create(pathParts[0], pathParts[1]);
  }

  /**
   * Creates a document name from a package and a local name.
   *
   * @param packageName package
   * @param localName local name
   * @return document name document name
   */
  public static DocumentName create(String packageName, String localName)
    throws InvalidReferenceTypeException, InvalidReferenceException
  {
    // With no package the name is always a plain DocumentName, never an MOName.
    if (StringUtil.isEmptyOrNull(packageName))  {
      return new DocumentName(packageName, localName);
    } else {
      // documents under an mdssys package are plain documents, others are metadata objects
      String normPackage  = packageName;
      // The package is non-empty here, so reading its last character is in range. A trailing
      // separator is added so that a package ending in mdssys still matches, e.g. "/a/mdssys"
      // becomes "/a/mdssys/". Lowercasing makes "/a/MDSSYS/" match too. Only the test uses
      // normPackage; the constructor receives the package as given.
      if (normPackage.charAt(normPackage.length() - 1) !=
          MDSConstants.PATH_SEPARATOR_CHAR) {
        normPackage = normPackage + MDSConstants.PATH_SEPARATOR_CHAR;
      }
      normPackage = normPackage.toLowerCase();
      if (normPackage.indexOf("/mdssys/") != -1) {
        return new DocumentName(packageName, localName);
      } else  {
        // Any package outside an mdssys folder gives a metadata object name.
        return new MOName(packageName, localName);

      }
    }
  }
  /**
   * Validates the package too, and turns any ReferenceException into false instead of throwing.
   */
  public static boolean isValidAbsoluteDocName(String docName)
  {
    try
    {
      String[] pathParts = splitAbsRef(docName, true);
      validateDocument(pathParts[0], pathParts[1], true);
      return true;
    }
    catch (ReferenceException e)
    {
      return false;
    }
  }

  public static boolean isValidName(final String localName)
  {
    try
    {
      // With no package, only the local name is checked.
      validateName(null, localName, true);
      return true;
    }
    catch (ReferenceException e)
    {
      return false;
    }
  }

  public static boolean isValidPackageName(final String localName)
  {
    try
    {
      // The second call also rejects packages whose resource type is exactly 2.
      validatePackageName(localName);
      validatePackageName(localName, null);
      return true;
    }
    catch (ReferenceException e)
    {
      return false;
    }
  }

  /**
   * Like isValidAbsoluteDocName but skips the package and extension checks.
   */
  public static boolean isValidDocumentName(final String docName)
  {
    try
    {
      String[] pathParts = splitAbsRef(docName, true);
      validateDocument(pathParts[0], pathParts[1], false);
      return true;
    }
    catch (ReferenceException e)
    {
      return false;
    }
  }

  void validateNameParts(String packageName, String localName,
                         boolean isPackageValidated)
    throws InvalidReferenceTypeException, InvalidReferenceException
  {
    validateDocument(packageName, localName, isPackageValidated);
  }

  private static void validateDocument(String packageName, String localName,
                                   boolean isPackageValidated)
    throws InvalidReferenceTypeException, InvalidReferenceException
  {
    validateResourceName(packageName, localName, isPackageValidated, true);
    // Package and extension rules apply only when package validation is requested.
    if (isPackageValidated)
    {
      validatePackageName(packageName, localName);

      int resourceTypeFlags;
      String absoluteName = NamingUtil.getAbsoluteName(packageName, localName);

      resourceTypeFlags = getResourceType(packageName);

      // The required extension follows the package's resource-type bits: 8 or 0x10 need ".xlf", 4
      // needs ".xml", 0x20 needs ".rdf". endsWith is case-sensitive, so "a.XML" fails the ".xml"
      // rule.
      if (((((resourceTypeFlags & 8) == 8)) ||
              ((resourceTypeFlags & 0x10) == 16)) &&
          ! localName.endsWith("." + "xlf"))
      {
        throw new InvalidReferenceException(absoluteName,
                                            "TRANS_DOC_SHOULD_HAVE_XLF_EXTN",
                                            absoluteName, null, null);
      }
      else if (((resourceTypeFlags & 4) == 4) &&
               !localName.endsWith("." + "xml"))
      {
        throw new InvalidReferenceException(absoluteName,
          "CUST_DOC_SHOULD_HAVE_XML_EXTN", absoluteName, null, null);
      } else if (((resourceTypeFlags & 0x20) == 32) &&
                 !localName.endsWith("." + "rdf"))
      {
        throw new InvalidReferenceException(absoluteName,
                                            "MDX_DOC_SHOULD_HAVE_RDF_EXTN",
                                            absoluteName, null, null);
      }
    }
  }

  private static void validatePackageName(String packageName, String localName)
    throws InvalidReferenceException
  {
    
    // An equality test, not a bit test: only type 2 itself is rejected.
    if (getResourceType(packageName) ==  2)
    {
      String absoluteName = NamingUtil.getAbsoluteName(packageName, localName);
      throw new InvalidReferenceException(absoluteName,
                                          "INVALID_REFERENCE", absoluteName,
                                          null, null);
    }
 
  }

  /**
   * Compares this DocumentName object with the specified object.
   *
   * @param o object with which to compare this DocumentName object
   * @return <code>true</code> if this DocumentName object is the same as the
   *         obj argument; <code>false</code> otherwise.
   */
  public boolean equals(Object o)
  {
    if (o == this)
    {
      return true;
    }

    if (o == null)
    {
      return false;
    }

    // Exact class match, so a DocumentName never equals an MOName with the same path.
    if (getClass() != o.getClass())
    {
      return false;
    }

    DocumentName documentName = (DocumentName)o;
    // The reference comparison is a shortcut; the string comparison decides.
    if ((getAbsoluteName() != documentName.getAbsoluteName()) &&
        !getAbsoluteName().equals(documentName.getAbsoluteName()))
    {
      return false;
    }

    return true;
  }

  /**
   * Returns the absolute document name.
   *
   * @return Absolute document name.
   */
  public String getAbsoluteDocName()
  {
    return getAbsoluteName();
  }

  /**
   * Returns the extension of the document name.
   *
   * @return  Extension of the document name. <code>null</code> when no extension exists.
   */
  public String getExtension()
  {
    String extension = null;

    String localName = getLocalName();
    // Examples: "a.b.xml" gives "xml", "a." and "a" give null, ".xml" gives "xml".
    int dotIndex = localName.lastIndexOf('.');

    int extensionStart = dotIndex + 1;

    if ((dotIndex != -1) &&
        (extensionStart < localName.length()))
    {
      extension = localName.substring(extensionStart);
    }

    return extension;
  }

  /**
   * Returns the local document name.
   *
   * @return Local document name (no directory prefix).
   */
  public String getLocalDocName()
  {
    return getLocalName();
  }

  /**
   * Returns a hash code value using only the absolute document name.
   *
   * @return hash code value.
   */
  public int hashCode()
  {
    // Uses the same absolute name as equals, keeping hashCode consistent with it.
    return getAbsoluteName().hashCode();
  }

  /**
   * Checks if the document is a customization document.
   *
   * @return <code>true</code> if the document is for customization;
   *         <code>false</code> otherwise.
   */
  public boolean isCustomizationDocName()
  {
    return isCustomizationName();
  }

  /**
   * Checks if the document is a customization translation document.
   *
   * @return <code>true</code> if the document is a customization translation document;
   *         <code>false</code> otherwise.
   */
  public boolean isCustTranslationDocName()
  {
    return isCustTranslationName();
  }

  /**
   * Checks if the document is a document represented by an MDX document.
   *
   * @return <code>true</code> if the document is a document represented by an MDX document;
   *         <code>false</code> otherwise.
   */
  public boolean isMDXDocName()
  {
    return isMDXName();
  }

  /**
   * Checks if the document is an MDS metadata object.
   *
   * @return <code>true</code> if the document is a metadata object;
   *         <code>false</code> otherwise.
   */
  public boolean isMetadataObjectName()
  {
    // Bit 1 of the resource type marks a metadata object.
    return (getResourceType() & 1) == 1;
  }

  /**
   * Checks if the document is for translation.
   *
   * @return <code>true</code> if the document is for translation;
   *         <code>false</code> otherwise.
   */
  public boolean isTranslationDocName()
  {
    return isTranslationName();
  }

  /**
   * Returns the document name in absolute name form.
   *
   * @return absolute document name string.
   */
  public String toString()
  {
   return getAbsoluteName();
 }
}
