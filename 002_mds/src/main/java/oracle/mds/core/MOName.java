package oracle.mds.core;

/**
 * Holds the name of a metadata object.
 *
 * @see DocumentName
 **/
public class MOName
  extends DocumentName
{
  /**
   * Creates a metadata object name.
   *
   * @param packageName The package name
   * @param documentName The document name
   *
   * @throws InvalidReferenceTypeException Thrown when non meta-data object name is detected
   * @throws InvalidReferenceException     Thrown when name is invalid.
   **/
  MOName(String packageName, String documentName)
    throws InvalidReferenceTypeException, InvalidReferenceException
  {
    super(packageName, documentName);

    // Only metadata-object names are accepted. Any other name throws with its absolute name, and
    // the reference is created once here.
    if (isMetadataObjectName()) {
      mMDSReference = MDSReference.create(this, null);
    } else {
      throw new InvalidReferenceTypeException(getAbsoluteName(), "SPECIAL_DOC_UNEXPECTED",
                                              getAbsoluteName(), null, null);
    }
  }

  /**
   * Retrieves the MDS reference corresponding to this MOName.
   *
   * @return An MDSReference object corresponding to this MOName
   **/
  public MDSReference getMDSReference()
  {
    return mMDSReference;
  }

  private MDSReference mMDSReference;
}
