package oracle.mds.internal.core;

import java.util.HashMap;
import java.util.Map;

import oracle.mds.config.CustConfig;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.UserStateHandler;

/**
 * The settings of one MDSSession, and properties its readers share while a document is built
 * (the request cache, the active builder context, flags of the parsers).
 */
public class MDSContext
{
  public MDSContext(IsolationLevel isolationLevel, CustConfig custConfig,
                    UserStateHandler userStateHandler)
  {
    mIsolationLevel = isolationLevel;
    mCustConfig = custConfig;
    mUserStateHandler = userStateHandler;
  }

  public IsolationLevel getIsolationLevel()
  {
    return mIsolationLevel;
  }

  public CustConfig getCustConfig()
  {
    return mCustConfig;
  }

  public UserStateHandler getUserStateHandler()
  {
    return mUserStateHandler;
  }

  public synchronized Object getProperty(Object key)
  {
    return mProperties.get(key);
  }

  /**
   * A null value removes the property.
   */
  public synchronized void setProperty(Object key, Object value)
  {
    if (value == null)
    {
      mProperties.remove(key);
    }
    else
    {
      mProperties.put(key, value);
    }
  }

  private final IsolationLevel mIsolationLevel;
  private final CustConfig mCustConfig;
  private final UserStateHandler mUserStateHandler;
  private final Map mProperties = new HashMap();
}
