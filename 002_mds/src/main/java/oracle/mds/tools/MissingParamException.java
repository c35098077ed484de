package oracle.mds.tools;

import oracle.mds.exception.MDSException;

/**
 * A required command-line or parameter file setting is missing.
 */
public class MissingParamException extends MDSException
{
  public MissingParamException(String key)
  {
    super(key);
  }

  public MissingParamException(String key, Object[] args)
  {
    super(key, args);
  }

  public MissingParamException(String key, String arg)
  {
    super(key, new Object[] { arg });
  }
}
