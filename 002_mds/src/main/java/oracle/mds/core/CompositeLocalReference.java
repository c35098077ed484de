package oracle.mds.core;

import oracle.mds.internal.util.StringUtil;

/** 
  * A LocalReference composed of an Id and a LocationPath.
  */
public final class CompositeLocalReference extends LocalReference {
  
  
  // The ID portion of the LR.
  private Id mId;
  
  // The location path portion of the LR.
  private LocationPath mLocationPath;
  
  // The actual LR string.
  private String mLocalReferenceValue;
  
  /** Creates an CompositeLocalReference from its parts
    * @param id The Id sentinel.
    * @param locationPath The LocationPath according to the Location grammar.
    * @return A CompositeLocalReference
    **/
  public static oracle.mds.core.CompositeLocalReference create(String id, String locationPath) 
  throws InvalidReferenceTypeException, InvalidReferenceException {
    // Null or empty parts are rejected here, before parsing, so the null checks below always pass.
    if (StringUtil.isEmptyOrNull(id) || StringUtil.isEmptyOrNull(locationPath)) {
      throw new InvalidReferenceException(null, "ID_OR_LOCATIONPATH_EMPTY");}
    Id curId = null;
    if (id != null) {
      curId = Id.create(id);}
    LocationPath curLocPath = null;
    if (locationPath != null) {
      curLocPath = LocationPath.create(locationPath);}
    return new CompositeLocalReference(curId, curLocPath);
  }
  
  /** Creates an CompositeLocalReference from its parts
    * @param id The Id sentinel.
    * @param locationPath The LocationPath according to the Location grammar.
    * @return A CompositeLocalReference
    **/
  public static oracle.mds.core.CompositeLocalReference create(Id id, LocationPath locationPath) throws InvalidReferenceException {
      return  new CompositeLocalReference(id, locationPath);
  }
    
  
  
  /** Creates an CompositeLocalReference from its parts
    * @param id The Id sentinel.
    * @param locationPath The LocationPath according to the Location grammar.
    **/
  private CompositeLocalReference(Id id, LocationPath locationPath) throws InvalidReferenceException {
    // Both parts are required. The Id, LocationPath overload reaches this check directly.
    if (id == null || locationPath == null) {
      throw new InvalidReferenceException(null, "ID_OR_LOCATIONPATH_EMPTY");}
    mId = id;
    mLocationPath = locationPath;
    mLocalReferenceValue = mId.getId();
    // The stored value is the id text directly followed by the location path's value, with no
    // separator added here.
    mLocalReferenceValue = new StringBuffer().append(mLocalReferenceValue).append(mLocationPath.getLocalReferenceValue()).toString();
  }
  
  /** Checks for equality on the LocalReference.
    * @param o An instance of CompositeLocalReference
    * @return true or false.
    **/
  public boolean equals(Object o) {
    if (o == null) return false;
    // Only an exact CompositeLocalReference can be equal. equals compares the two parts, while
    // hashCode uses the combined string.
    if (o.getClass() != CompositeLocalReference.class) return false;
    CompositeLocalReference lr = (CompositeLocalReference) o;
    return getId().equals(lr.getId()) && getLocationPath().equals(lr.getLocationPath());        
  }

  /** Retrieves a String representation of the entire LocalReference.
    * @return The String representation of the LocalReference.
    **/
  public String getLocalReferenceValue() {
    return mLocalReferenceValue;
  }
  
  /** Retrieves the Id sentinel.
    * @return The Id sentinel.
    **/
  public Id getId() {
    return mId;
  }
  
  /** Retrieves the location path portion.
    * @return The location path portion.
    **/
  public LocationPath getLocationPath() {
    return mLocationPath;
  }

  /** Returns a hash code value for the object. This method is supported for the
    * benefit of hashtables such as those provided by java.util.Hashtable.
    * @return A hash code value for this object.
    **/
  public int hashCode() {
    // Uses the string built in the constructor, so the hash never changes for an instance.
    return getLocalReferenceValue().hashCode();
  }
  
  /** Identifies if the current instance of CompositeLocalReference represents an attribute or not.
    * @return true or false
    **/
  public boolean isAttribute() {
    return this.getLocationPath().isAttribute();
  }
  
  /** Identifies if the current instance of CompositeLocalReference represents an element or not.
    * @return true or false
    **/
 public boolean isElement() {
    return this.getLocationPath().isElement();
  }
  
  /** Identifies if the current instance of CompositeLocalReference represents a text node or not.
    * @return true or false
    **/
  public boolean isTextNode() {
    return this.getLocationPath().isTextNode();
  }

  /** Returns the corresponding static LocalReference type.
   *  @return LocalReference.COMPOSITE_LOCAL_REFERENCE */
  public LocalReferenceType getLocalReferenceType() {
    return COMPOSITE_LOCAL_REFERENCE;
  }

}
