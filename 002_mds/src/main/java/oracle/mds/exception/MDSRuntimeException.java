/*
 * Unchecked form of MDSException with a message key, arguments and cause. Its text is built by
 * MDSException.getText, so unknown keys and nested causes appear the same way in both classes.
 */
package oracle.mds.exception;

/**
 * Unchecked exception of MDS, with the same keyed messages as MDSException.
 */
public class MDSRuntimeException extends RuntimeException
{
  public MDSRuntimeException(Throwable cause)
  {
    this(cause, null, null);
  }

  public MDSRuntimeException(String key, Object[] args)
  {
    this(null, key, args);
  }

  public MDSRuntimeException(Throwable cause, String key, Object[] args)
  {
    super(cause);
    mKey = key;
    mArgs = args;
  }

  public String getErrorMsgKey()
  {
    return mKey;
  }

  public String getErrorMessage()
  {
    // getMessage also returns this text.
    return MDSException.getText(mKey, mArgs, getCause());
  }

  public String getMessage()
  {
    return getErrorMessage();
  }

  private final String mKey;
  private final Object[] mArgs;
}
