package oracle.mds.jsp;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.util.JSPUtil;

/**
 * A J2EE Filter to process non-oracle JSPs. In response to a given request, the
 * JSP is created under the JSP source directory and then included into the
 * response.
 * 
 * To configure this Filter, register it in your web.xml with the directory
 * where the JSPs are stored, e.g.
 * 
 * <filter>
 *   <filter-name>NonOraJSPFilter</filter-name>
 *   <filter-class>oracle.mds.jsp.NonOraJSPFilter</filter-class>
 *   <init-param>
 *     <param-name>jspSourceDir</param-name>
 *     <param-value>/path/to/jsp</param-value>
 *   </init-param>
 * </filter>
 */
public class NonOraJSPFilter implements Filter
{
  /**
   * This is null if the init parameter is missing, and it is passed to createJSP as is.
   */
  private String mJspSourceDir;
  /**
   * This is shared by all instances, and the last init to run sets it.
   */
  private static ServletContext sSC = null;

  private static final String JSP_SOURCE_DIR = "jspSourceDir";
  
  public void init(FilterConfig filterConfig)
    throws ServletException
  {
    mJspSourceDir = filterConfig.getInitParameter(JSP_SOURCE_DIR);
    System.out.println("NonOraJSPFilter initialized to JSP source dir " + mJspSourceDir);
    sSC = filterConfig.getServletContext();
  }
  
  public void destroy()
  {
  }

  public void doFilter(ServletRequest request, ServletResponse response,
                       FilterChain filterChain)
  {
    HttpServletRequest httpReq = (HttpServletRequest)request;
    String reqURI = httpReq.getRequestURI();
    // The chain is never continued, so later filters and the target resource are not invoked for
    // mapped URLs.
    try
    {
        String jspPath = JSPUtil.createJSP(reqURI, httpReq.getContextPath(), mJspSourceDir);
        // jspPath must be context-relative and begin with '/' for
        // ServletContext.getRequestDispatcher.
        sSC.getRequestDispatcher(jspPath).include(httpReq, response);
    }
    catch (Exception ex)
    {
      // doFilter declares no checked exceptions, so failures are wrapped in an unchecked
      // exception.
      throw new MDSRuntimeException(ex);
    }
  }
}
