package oracle.mds.jsp;

import java.lang.reflect.Method;

import oracle.mds.core.MDSSession;
import oracle.mds.exception.MDSRuntimeException;

/**
 * Helper class to find the MDS Session for JSPs.
 */
public final class JSPHelper
{
  /**
   * Each thread has its own session slot, so a session set while handling one request is not seen
   * by other threads.
   */
  private static ThreadLocal sSession = new ThreadLocal();

  /**
   * Flag set in request to ignore a principal change when computing
   * the LastModified of a jspx.
   */
  public static final String IGNORE_PRINCIPAL_CHANGE =
    "oracle.mds.ignorePrincipalChange";

  /**
   * Don't allow instance creation.
   */
  private JSPHelper() { }

  /**
   * set the mdsSession in the ThreadLocal
   * @param mdsSession
   */
  public static void setMDSSession(MDSSession mdsSession)
  {
    // Setting null makes getMDSSession fall back to the ADFContext lookup.
    sSession.set(mdsSession);
  }

  /**
   * Gets the mdsSession from the ThreadLocal. If none has been set, it is
   * taken from the current ADFContext.
   */
  public static MDSSession getMDSSession()
  {
    MDSSession sess = (MDSSession)sSession.get();
    if (sess == null)
      {
        try
          {
            // ADFContext is looked up by reflection.
            Class contextClass = Class.forName("oracle.adf.share.ADFContext");
            Class[] noParam = new Class[0];
            Object[] noArgs = new Object[0];
            Method m = contextClass.getMethod("getCurrent", noParam);
            Object context = m.invoke(null, noArgs);
            m = contextClass.getMethod("getMDSSessionAsObject", noParam);
            // The looked-up session is not stored in the ThreadLocal, so every call without a set
            // session repeats the lookup. A null result is returned as is.
            sess = (MDSSession)m.invoke(context, noArgs);
            System.out.println("Got MDSSession from ADFContext");
          }
        catch (Exception ex)
          {
            // Any failure, including the ADF classes being absent, becomes an unchecked
            // MDSRuntimeException.
            throw new MDSRuntimeException(ex);
          }
      }
    return sess;
  }
}
