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
import oracle.mds.internal.util.MDSLogger;

/**
 * The MDSJSPFilter is mapped as a servlet filter to URLs ending with .jspx,
 * in order to make the jspx files available from the MDS repository
 * (metadata) rather then the local file system.
 * The JSPX pages are included inside the servlet response.
 * */

public class MDSJSPFilter implements Filter
{
  /**
   * These statics are shared by all filter instances, and the last init to run sets them.
   */
  private static String sServletPath = null;
  private static ServletContext sSC = null;
  private static final String MDSFILTER_ATT =
      "oracle.mds.jsp.MDSJSPFilter";

  public static final String URL_PATTERN_PARAM =
                                   "faces-servlet-url-pattern";
  public static final String DEFAULT_URL_PATTERN = "/faces/*";
  
  public void init(FilterConfig filterConfig)
    throws ServletException
  {
    if (MDSLogger.willLog(MDSLogger.TRACE))
      MDSLogger.log(MDSLogger.TRACE, null, "MDSJSPFilter::init", null);
    sSC = filterConfig.getServletContext();
    String urlPat =
      filterConfig.getInitParameter(URL_PATTERN_PARAM);
    if (urlPat == null)
      urlPat = DEFAULT_URL_PATTERN;
    // "/*" -> ""
    // "/*.jsf" -> ""
    // "/faces/*" -> "/faces"
    int i = urlPat.indexOf('*');
    if (i < 0)
      i = urlPat.length();
    else if (i > 0 && urlPat.charAt(i - 1) == '/')
      --i;
    sServletPath = urlPat.substring(0, i);
  }
  
  public void destroy()
  {
    if (MDSLogger.willLog(MDSLogger.TRACE))
      MDSLogger.log(MDSLogger.TRACE, null, "MDSJSPFilter::destroy", null);
  }

  /**
   * Include the resource for this URI through the request dispatcher on the
   * first pass; otherwise continue the filter chain.
   */
  public void doFilter(ServletRequest request, ServletResponse response,
                       FilterChain filterChain)
  {
    if (MDSLogger.willLog(MDSLogger.TRACE))
      MDSLogger.log(MDSLogger.TRACE, null, "MDSJSPFilter::doFilter", null);
    HttpServletRequest httpReq = (HttpServletRequest)request;
    String reqURI = httpReq.getRequestURI();
    // The attribute marks the request on its first pass. A later pass of the same request, such as
    // through the include below, continues the chain instead of including again.
    if (request.getAttribute(MDSFILTER_ATT) == null)
      {
        try
        {
          long ts0 = System.currentTimeMillis();
          // This must be set before the include, so that the nested pass sees it.
          request.setAttribute(MDSFILTER_ATT, Boolean.TRUE);
          String ctxPath = httpReq.getContextPath();
          // ServletContext.getRequestDispatcher takes a path relative to the context root, so the
          // context path is taken off here. oraPath is only printed.
          String filename = JSPUtil.getFilename(httpReq.getRequestURI(), ctxPath);
          String oraPath = httpReq.getContextPath() + filename;
          System.out.println("MDSFilter:: " + reqURI + " -> " + oraPath);
          sSC.getRequestDispatcher(filename).include(httpReq, response);
          long ts = System.currentTimeMillis() - ts0;
          if (MDSLogger.willLog(MDSLogger.TRACE))
            MDSLogger.log(MDSLogger.TRACE, null, "MDSJSPFilter::doFilter - " + ts + "ms", null);
        }
        catch (Exception ex)
        {
          // doFilter declares no checked exceptions, so failures are wrapped in an unchecked
          // exception.
          throw new MDSRuntimeException(ex);
        }
      }
    else
    {
      try
      {
        filterChain.doFilter(request, response);
      }
      catch (Exception ex)
      {
        throw new MDSRuntimeException(ex);
      }
    }
      
  }

}
