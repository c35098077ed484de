/*
 * Wraps an HTTP request so that getPathInfo returns a name built by JSPUtil.getFilename from the
 * full request URI and the servlet path, while other request methods go to the wrapped request.
 */
package oracle.mds.jsp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import oracle.mds.internal.util.JSPUtil;
import oracle.mds.internal.util.MDSLogger;

/**
 * Wrap the request, modifying pathInfo to point to JSPX file.
 */
public class MDSJSPWrapper extends HttpServletRequestWrapper
{
  
  public MDSJSPWrapper(HttpServletRequest req)
                throws IllegalArgumentException
  {
    super(req);
    if (MDSLogger.willLog(MDSLogger.TRACE))
      MDSLogger.log(MDSLogger.TRACE, null, "MDSJSPWrapper::constructor", null);
  }
  
  public String getPathInfo()
  {
    
    String pathInfo = getRequestURI();
    // The servlet path is passed here, whereas MDSJSPFilter passes the context path. Nothing is
    // cached, so each call repeats this work and the trace logging.
    String jspXPath = JSPUtil.getFilename(pathInfo, getServletPath());
    if (MDSLogger.willLog(MDSLogger.TRACE))
      MDSLogger.log(MDSLogger.TRACE, null,
                    "MDSJSPWrapper::getPathInfo: " + pathInfo + " -> " + jspXPath, null);
    pathInfo = jspXPath;
    return pathInfo;
  }

}
