package oracle.mds.core;

/**
 * Per-user state supplied by the caller of MDSInstance.createSession, for example over an HTTP
 * session. The per-user caches live in it, so they end with the user's state.
 */
public interface UserStateHandler
{
  Object getAttribute(String name);

  void setAttribute(String name, Object value);
}
