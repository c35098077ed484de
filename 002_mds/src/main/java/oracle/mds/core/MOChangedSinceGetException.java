package oracle.mds.core;

import oracle.mds.exception.MDSException;

/**
 * The stored metadata object changed after the session read it.
 */
public class MOChangedSinceGetException extends MDSException
{
  public MOChangedSinceGetException(MDSReference ref)
  {
    super("MO_CHANGED_SINCE_GET", new Object[] { ref });
  }
}
