package oracle.mds.config;

import oracle.mds.exception.MDSException;

/**
 * Thrown when an MDS configuration, or one of its sections, is missing or invalid.
 */
public class MDSConfigurationException extends MDSException
{
  public MDSConfigurationException(String key, Object[] args)
  {
    super(key, args);
  }

  public MDSConfigurationException(Throwable cause, String key, Object[] args)
  {
    super(cause, key, args);
  }
}
