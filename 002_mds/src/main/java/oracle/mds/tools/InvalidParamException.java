package oracle.mds.tools;

import oracle.mds.exception.MDSException;

/**
 * A command-line or parameter file setting is not valid.
 */
public class InvalidParamException extends MDSException
{
  public InvalidParamException(String key)
  {
    super(key);
  }

  public InvalidParamException(String key, Object[] args)
  {
    super(key, args);
  }

  public InvalidParamException(String key, String arg)
  {
    super(key, new Object[] { arg });
  }
}
