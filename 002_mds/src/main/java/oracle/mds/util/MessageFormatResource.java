package oracle.mds.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages of one resource bundle, formatted with MessageFormat. The bundle is loaded on first
 * use; a missing bundle or key throws MissingResourceException.
 */
public class MessageFormatResource
{
  public MessageFormatResource(String bundleName)
  {
    mBundleName = bundleName;
  }

  public String getMessage(String key)
  {
    return format(key, new Object[0]);
  }

  public String getMessage(String key, String arg)
  {
    return format(key, new Object[] { arg });
  }

  private String format(String key, Object[] args)
  {
    if (mBundle == null)
      mBundle = ResourceBundle.getBundle(mBundleName);
    return MessageFormat.format(mBundle.getString(key), args);
  }

  private final String mBundleName;
  private ResourceBundle mBundle;
}
