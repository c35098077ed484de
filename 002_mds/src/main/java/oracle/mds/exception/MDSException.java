package oracle.mds.exception;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Checked exception of MDS. The message is a key into the resource bundle, formatted with the
 * arguments given; the cause is kept.
 */
public class MDSException extends Exception
{
  public MDSException(String key)
  {
    this(null, key, null);
  }

  public MDSException(String key, Object[] args)
  {
    this(null, key, args);
  }

  public MDSException(Throwable cause)
  {
    this(cause, null, null);
  }

  public MDSException(Throwable cause, String key, Object[] args)
  {
    super(cause);
    mKey = key;
    mArgs = args;
  }

  public MDSException(Throwable cause, String key, Object arg1, Object arg2, Object arg3)
  {
    this(cause, key, new Object[] { arg1, arg2, arg3 });
  }

  /**
   * Sets the resource bundle that holds the message texts.
   * @throws MissingResourceException if the bundle cannot be found
   */
  public static void init(String bundleName)
  {
    ResourceBundle.getBundle(bundleName);
    sBundleName = bundleName;
  }

  public String getErrorMsgKey()
  {
    return mKey;
  }

  public String getErrorMessage()
  {
    return getText(mKey, mArgs, getCause());
  }

  public String getMessage()
  {
    return getErrorMessage();
  }

  /**
   * Returns the text of the key formatted with the arguments, followed by the cause's message.
   * Without a key the cause's message alone. An unknown key or a missing bundle gives the key and
   * its arguments.
   */
  static String getText(String key, Object[] args, Throwable cause)
  {
    String causeText = null;
    if (cause instanceof MDSException)
      causeText = ((MDSException)cause).getErrorMessage();
    else if (cause instanceof MDSRuntimeException)
      causeText = ((MDSRuntimeException)cause).getErrorMessage();
    else if (cause != null)
      causeText = cause.getMessage() != null ? cause.getMessage() : cause.toString();

    if (key == null)
      return causeText;

    Object[] fmtArgs = args == null ? new Object[0] : args;
    StringBuffer sb = new StringBuffer();
    try
    {
      String pattern = ResourceBundle.getBundle(sBundleName).getString(key);
      sb.append(MessageFormat.format(pattern, fmtArgs));
    }
    catch (MissingResourceException e)
    {
      sb.append(key);
      for (int i = 0; i < fmtArgs.length; i++)
        sb.append(i == 0 ? ": " : ", ").append(fmtArgs[i]);
    }
    if (causeText != null && !causeText.equals(sb.toString()))
      sb.append(' ').append(causeText);
    return sb.toString();
  }

  private static String sBundleName = "oracle.mds.exception.MDSResources";

  private final String mKey;
  private final Object[] mArgs;
}
