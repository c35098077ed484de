package oracle.mds.internal.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The MDS logger, over java.util.logging (logger "oracle.mds").
 */
public final class MDSLogger
{
  public static final Level ERROR = Level.SEVERE;
  public static final Level WARNING = Level.WARNING;
  public static final Level TRACE = Level.FINE;

  private MDSLogger()
  {
  }

  public static Logger getLogger()
  {
    return sLogger;
  }

  public static boolean willLog(Level level)
  {
    return sLogger.isLoggable(level);
  }

  /**
   * Logs a message. With a bundle name the message is a key into that bundle; the text is
   * formatted with the arguments if there are any.
   */
  public static void log(Level level, String bundleName, String message, Object[] args)
  {
    if (!sLogger.isLoggable(level))
      return;
    String text = message;
    boolean pattern = args != null;
    if (bundleName != null)
    {
      try
      {
        text = ResourceBundle.getBundle(bundleName).getString(message);
        pattern = true;
      }
      catch (MissingResourceException e)
      {
      }
    }
    if (pattern && text != null)
      text = MessageFormat.format(text, args == null ? new Object[0] : args);
    sLogger.log(level, text);
  }

  private static final Logger sLogger = Logger.getLogger("oracle.mds");
}
