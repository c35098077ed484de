package oracle.mds.core;

import oracle.mds.exception.MDSException;

/**
  Base class for all exceptions that relate to MDS references.

  @see MDSReference
  @see MOReference
*/
public class ReferenceException extends MDSException
{
  /**
   * Create exception for reference with given message.
   * 
   * @param reference to be used in creating message
   * @param messageKey message key into resource bundle
   */
  public ReferenceException(String reference, String messageKey)
  {
    // No cause and no message arguments are passed to the superclass.
    this(reference, null, messageKey, null);
  }

  /**
   * Create exception for reference with given message.
   * 
   * @param reference to be used in creating message
   * @param messageKey message key into resource bundle
   * @param obj1 additional argument 1
   * @param obj2 additional argument 2
   * @param obj3 additional argument 3
   */
  public ReferenceException(
    String reference,
    String messageKey,
    Object obj1,
    Object obj2,
    Object obj3)
  {
    // The three arguments always form an array of length three, null entries included.
    this(reference, null, messageKey, new Object[] { obj1, obj2, obj3 });
  }

  /**
   * Create exception for reference with given message.
   * 
   * @param reference to be used in creating message
   * @param messageKey message key into resource bundle
   * @param additionalArgs any additional args needed for the message
   */
  public ReferenceException(
    String reference,
    String messageKey,
    Object[] additionalArgs)
  {
    this(reference, null, messageKey, additionalArgs);
  }

  /**
   * Create exception for reference with given message.
   * 
   * @param reference to be used in creating message
   * @param cause exception thrown to cause this exception
   * @param messageKey message key into resource bundle
   * @param additionalArgs any additional args needed for the message
   */
  public ReferenceException(
    String reference,
    Throwable cause,
    String messageKey,
    Object[] additionalArgs)
  {
    // The cause, message key and arguments go to MDSException. The reference is kept only in this
    // class.
    super(cause, messageKey, additionalArgs);
    mReference = reference;
  }
  
  
  /**
    Get the user-relative name of the metadata object reference that caused
    this exception.

    @return user-relative name that caused this exception
  */
  public String getReference()
  {
    // This returns whatever string was passed in, and may be null.
    return (mReference);
  }


  ////////////////////////////////////////////////////////////////////////////
  // Class Data
  ////////////////////////////////////////////////////////////////////////////
 
  private String mReference;
}
