package oracle.mds.core;

/**
 * Read-only view of an MDSSession, handed to customization classes.
 */
public class RestrictedSession
{
  public RestrictedSession(MDSSession session)
  {
    mSession = session;
  }

  /**
   * Returns the session property set with MDSSession.setProperty, or null.
   */
  public Object getProperty(Object key)
  {
    return mSession.getProperty(key);
  }

  private final MDSSession mSession;
}
