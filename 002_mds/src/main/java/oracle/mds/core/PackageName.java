package oracle.mds.core;

import oracle.mds.internal.util.StringUtil;

/**
  A package name in MDS represents a collection of metadata resources.

  An <code>PackageName</code> object is uniquely identified by the absolute
  package name string. A package name string may not be <code>null</code>,
  nor empty, nor a null string.

  @see oracle.mds.core.MOName
  @see oracle.mds.core.MDSReference
*/
public final class PackageName extends ResourceName
{
  /**
   * Private constructor.
   *
   * Builds the package name from a parent name and a local name.
   *
   * @param parentName parent name
   * @param localName local name
   */
  private PackageName(String parentName, String localName)
    throws InvalidReferenceTypeException,
           InvalidReferenceException
  {
    super(parentName, localName);
  }


  /**
    Compare this <code>PackageName</code> with the specified
    <code>Object</code> for equality.

    Note that if the given object is <code>null</code> the method returns
    <code>false</code>.

    @param o <code>Object</code> to compare with this <code>PackageName</code>
    @return <code>true</code> if the given <code>Object</code> is a
      <code>PackageName</code> with the same absolute name, otherwise
      <code>false</code>

    @see java.lang.Object#equals
    @see java.lang.Object#hashCode
    @see #getAbsoluteName
  */
  public boolean equals(Object o)
  {
    if (o == this)
      return true;

    if (o == null)
      return false;

    if (getClass() != o.getClass())
      return false;

    PackageName that = (PackageName)o;
    // Identical strings short-circuit before the character comparison.
    if (this.getAbsoluteName() == that.getAbsoluteName())
      return true;

    if (this.getAbsoluteName().equals(that.getAbsoluteName()))
      return true;

    return false;
  }

  /**
    Get a hash code for this <code>PackageName</code>.

    @return a hash code for this <code>PackageName</code>

    @see java.lang.Object#equals
    @see java.lang.Object#hashCode
  */
  public int hashCode()
  {
    // Both equals and hashCode use the absolute name only, so equal names always hash alike.
    return getAbsoluteName().hashCode();
  }

  /**
    Create an <code>PackageName</code> with the given absolute package name.

    @param name absolute package name
    @return <code>PackageName</code> object
    @throws InvalidReferenceTypeException if the type of <code>name</code>
      is invalid according to the scheme applied to the
      <code>PackageName</code>
    @throws InvalidReferenceException if <code>name</code> is invalid for some
      other reason
  */
  public static PackageName createPackageName(String name)
    throws InvalidReferenceTypeException,
           InvalidReferenceException
  {
    // A trailing package separator is removed before the name is split into the parent part at [0]
    // and the local part at [1].
    String[] splitStrings =
      ResourceName.splitAbsRef(StringUtil.stripTrailingPackageSeparator(name),
                               false);
    return new PackageName(splitStrings[0], splitStrings[1]);
  }

  /**
   * Create an <code>PackageName</code> with parent name and localname.
   *
   * @param parentName parent package name
   * @param localName local name
   *
   * @return <code>PackageName</code> object
   * @throws InvalidReferenceTypeException if the type of <code>name</code>
   *                                       is invalid according to the scheme
   *                                       applied to the <code>PackageName</code>
   * @throws InvalidReferenceException if <code>name</code> is invalid for some
   *                                   other reason
   */
  public static PackageName createPackageName(
    PackageName parentName,
    String localName)
    throws InvalidReferenceTypeException,
           InvalidReferenceException
  {
    // The parent's absolute name becomes the parent string. Checks on the pair are left to the
    // superclass constructor.
    return new PackageName(parentName.getAbsoluteName(), localName);
  }


  /**
    Determines whether an absolute package name is valid.
    @param name absolute package name
    @return <code>true</code> if the <code>name</code> is a valid package name,
    otherwise <code>false</code>

    @see oracle.mds.query.PackageCondition#isValidAbsolutePackageName
  */
  public static boolean isValidAbsolutePackageName(String name)
  {
    // Special case
    if ("/".equals(name))
      return true;

    // The root "/" is accepted before splitting, so it never reaches the local-name checks that
    // would reject its empty local part.
    try
    {
      String[] splitStrings = ResourceName.splitAbsRef(name, false);
      ResourceName.validateResourceName(splitStrings[0], splitStrings[1],
                                        true, false);
      validateName(splitStrings[0], splitStrings[1]);
      return true;
    }
    catch (ReferenceException e)
    {
      // Only ReferenceException turns into false. Any other exception propagates to the caller.
      return false;
    }
  }

  /**
    Determines whether a given localname with parent package name is valid.

    @param parentName parent name
    @param localName local name
    @return <code>true</code> if the localname with parent name is valid,
      otherwise <code>false</code>
    @see PackageCondition#isValidName
  */
  public static boolean isValidName(String parentName, String localName)
  {
    // A null or empty local name fails here, before any validation call.
    if (StringUtil.isEmptyOrNull(localName))
      return false;

    try
    {
      ResourceName.validateName(parentName, localName, false);
      validateName(parentName, localName);

      return true;
    }
    catch (ReferenceException e)
    {
      return false;
    }
  }


  ////////////////////////////////////////////////////////////////////////////
  // Private methods
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Utility to check for correctness of name parts.
   * Assumes Absolute names have been split already.
   *
   * @param parentName parent name
   * @param localName local name
   * @param checkRelation whether to check for parent-child relationship
   * @throws InvalidReferenceTypeException
   * @throws InvalidReferenceException
   */
  void validateNameParts(
    String parentName, String localName, boolean checkRelation)
    throws InvalidReferenceTypeException,
           InvalidReferenceException
  {
    // allow undifferentiated trailing '/'
    if (checkRelation &&
        "/".equals(parentName) &&
        StringUtil.isEmptyOrNull(localName))
    {
      // With checkRelation set, a parent of "/" with an empty local name passes without further
      // checks.
      return;
    }

    ResourceName.validateResourceName(parentName, localName,
                                      checkRelation, false);
    validateName(parentName, localName);
  }


  /**
   * Check name correctness - null, length etc.
   * Assumes Absolute names have been split already.
   *
   * @param parentName parent name
   * @param localName localName
   *
   * @throws InvalidReferenceTypeException if incorrect type found
   * @throws InvalidReferenceException if name otherwise incorrect
   */
  private static void
  validateName(String parentName, String localName)
    throws InvalidReferenceTypeException, InvalidReferenceException
  {
    if (!StringUtil.isEmptyOrNull(localName))
    {
      // The parts are joined with exactly one slash. For example "/a" and "b" give "/a/b", and "/"
      // and "b" give "/b".
      String pn = parentName.endsWith("/") ? parentName : parentName + "/";
      pn += localName;
      ResourceName.validatePackageName(pn);
    }
    else
    {
      // An empty or null local name is always rejected, whatever the parent.
      throw new
        InvalidReferenceException(localName,
                                  "EMPTY_LOCALNAME_UNDER_PARENT",
                                  parentName,
                                  null, null);
    }
  }
}
