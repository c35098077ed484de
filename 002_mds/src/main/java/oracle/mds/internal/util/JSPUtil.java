package oracle.mds.internal.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.stream.StreamResult;

import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.ReferenceException;
import oracle.mds.jsp.JSPHelper;

/**
 * Static routines of the JSP filters and provider: page names from request URIs, and .jspx pages
 * read from the metadata store through the MDS session of the request (JSPHelper).
 */
public final class JSPUtil
{
  /**
   * The page as the session sees it, customizations included.
   */
  public static final int MODIFIED_MODE_DEFAULT = 0;

  /**
   * The page without the customization layers, which follow the principal: a change of principal
   * does not change the last-modified time.
   */
  public static final int MODIFIED_MODE_ADF = 1;

  private JSPUtil()
  {
  }

  /**
   * Returns the part of the URI after the first occurrence of the prefix, e.g. "/pages/a.jspx"
   * for "/ctx/pages/a.jspx" and "/ctx"; the whole URI when the prefix is empty or not in it.
   */
  public static String getFilename(String requestURI, String prefix)
  {
    if ((prefix == null) || (prefix.length() == 0))
    {
      return requestURI;
    }
    int index = requestURI.indexOf(prefix);
    if (index == -1)
    {
      return requestURI;
    }
    return requestURI.substring(index + prefix.length());
  }

  public static boolean isJSPX(String path)
  {
    return (path != null) && path.endsWith(".jspx");
  }

  /**
   * Reads the page of the metadata store named by the path, as the request's MDS session sees it.
   * @throws FileNotFoundException if the store has no such page
   */
  public static InputStream getInputStream(String path)
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DOMUtil.writeDocToStream(getMetadataObject(path, MODIFIED_MODE_DEFAULT).getDocument(),
                             new StreamResult(out));
    return new ByteArrayInputStream(out.toByteArray());
  }

  public static long getLastModified(String path)
    throws IOException
  {
    return getLastModified(path, MODIFIED_MODE_DEFAULT);
  }

  /**
   * @param mode MODIFIED_MODE_DEFAULT or MODIFIED_MODE_ADF
   */
  public static long getLastModified(String path, int mode)
    throws IOException
  {
    return getMetadataObject(path, mode).lastModified();
  }

  /**
   * Writes the page named by the request URI (less the context path) from the metadata store, as
   * the request's MDS session sees it, to the same path under jspSourceDir, and returns that path.
   * jspSourceDir is therefore the directory the container serves the application's JSP sources
   * from, so that the returned context-relative path names the written file.
   */
  public static String createJSP(String requestURI, String contextPath, String jspSourceDir)
    throws Exception
  {
    String page = getFilename(requestURI, contextPath);
    File file = new File(jspSourceDir, page);
    file.getParentFile().mkdirs();
    InputStream in = getInputStream(page);
    OutputStream out = new FileOutputStream(file);
    try
    {
      in.transferTo(out);
    }
    finally
    {
      out.close();
    }
    return page;
  }

  private static MetadataObject getMetadataObject(String path, int mode)
    throws IOException
  {
    MDSSession session = JSPHelper.getMDSSession();
    try
    {
      if (mode == MODIFIED_MODE_ADF)
      {
        return session.getMetadataObject(path, null, session.getLocale());
      }
      return session.getMetadataObject(path);
    }
    catch (MetadataNotFoundException e)
    {
      throw (IOException)new FileNotFoundException(path).initCause(e);
    }
    catch (ReferenceException e)
    {
      throw (IOException)new FileNotFoundException(path).initCause(e);
    }
  }
}
