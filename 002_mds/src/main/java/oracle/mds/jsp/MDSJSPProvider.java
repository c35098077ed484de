package oracle.mds.jsp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.jsp.provider.JspResourceProvider;
import oracle.mds.internal.util.JSPUtil;
import oracle.mds.internal.util.StringUtil;

/**
 * Resource provider for the JSP container. Reads of .jspx paths go through JSPUtil; all other
 * reads and all writes use files below mPhysicalRoot.
 */
public class MDSJSPProvider implements JspResourceProvider
{

  /**
   * The repository root path.
   */
  private String mRepositoryRoot;

  /**
   * The context root of this web tier application. For example,
   * "/webapps/helloapp."
   */
  private String mContextRoot;

  /**
   * The app path within the context
   */
  private String mAppPath;

  /**
   * The absolute path in the repository where application source is stored.
   * This is repositoryRoot + appRoot, modulo '/' or
   * file.separatorChar.
   */
  private String mPhysicalRoot;

  /**
   * The context-appRoot, modulo '/'.
   */
  private String mVirtualRoot;

  /**
   * The length of the virtual root.
   */
  private int mVirtualRootLength;

  /**
   * True until init() has run.
   */
  private boolean mNeedsInit = true;

  private ServletContext mServletContext;

  private boolean mRepositoryProvided;

  public MDSJSPProvider()
  {
    super();
  }

  /**
   * @see oracle.jsp.provider.JspResourceProvider#fromStream(String) Returns a
   * new input stream to read from the named path.
   */
  public InputStream fromStream(String path) throws IOException,
                                                    FileNotFoundException
  {
    InputStream iStream = null;
    // Only .jspx paths come from JSPUtil; everything else is a file below the physical root.
    if (JSPUtil.isJSPX(path))
      iStream = JSPUtil.getInputStream(path);
    else
      iStream = new FileInputStream(translateToAbsolutePath(path));
    return iStream;
  }

  /**
   * @see oracle.jsp.provider.JspResourceProvider#fromReader(String) Returns a
   * new character to read from the named path.
   */
  public InputStreamReader fromReader(String path) throws IOException,
                                                          FileNotFoundException
  {
    try
    {
      // In the two-argument form, a null encoding means the platform default charset.
      return fromReader(path, null);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IOException("### MESSAGE STRING no_encoding");
    }
  }

  /**
   * @see oracle.jsp.provider.JspResourceProvider#fromReader(String, String)
   *      Returns a new character read stream for the given resource and with
   *      the given encoding. If encoding is <code>null</code> then the system
   *      default encoding is used.
   */
  public InputStreamReader fromReader(String path, String encoding)
                                                                   throws UnsupportedEncodingException,
                                                                   IOException,
                                                                   FileNotFoundException
  {
    InputStreamReader reader = null;
    if (encoding != null)
    {
      InputStream is = fromStream(path);
      try
      {
        reader = new InputStreamReader(is, encoding);
      }
      catch (UnsupportedEncodingException e)
      {
        is.close();
        throw e;
      }
    }
    else
      reader = new InputStreamReader(fromStream(path));
    return reader;
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.jsp.provider.JspResourceProvider#getRepositoryRoot()
   */
  public String getRepositoryRoot()
  {
    return mRepositoryRoot;
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.jsp.provider.JspResourceProvider#getContextRoot()
   */
  public String getContextRoot()
  {
    // Always null here; the roots given to init are kept only in private fields.
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.jsp.provider.JspResourceProvider#getAppRoot()
   */
  public String getAppRoot()
  {
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.jsp.provider.JspResourceProvider#getAbsolutePath(String)
   */
  public String getAbsolutePath(String path)
  {
    return translateToAbsolutePath(path);
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.jsp.provider.JspResourceProvider#getLastModified(String)
   */
  public long getLastModified(String path, HttpServletRequest req)
                                                                  throws IOException,
                                                                  FileNotFoundException
  {
    long lMod = 0L;
    if (JSPUtil.isJSPX(path))
    {
      // req must be non-null for .jspx paths. The flag is on only when the attribute's value
      // equals its own name, ignoring case; missing or empty means the normal check.
      String ignoreAtt =
        (String)req
                  .getAttribute(JSPHelper.IGNORE_PRINCIPAL_CHANGE);
      boolean ignore =
        StringUtil.isEmptyOrNull(ignoreAtt) ? false : ignoreAtt
                                                               .equalsIgnoreCase(JSPHelper.IGNORE_PRINCIPAL_CHANGE);
      if (ignore)
      {
        lMod = JSPUtil.getLastModified(path, JSPUtil.MODIFIED_MODE_ADF);
      }
      else
        lMod = JSPUtil.getLastModified(path);
    }
    else
      lMod = nonJSPLastModified(path);
    return lMod;
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.jsp.provider.JspResourceProvider#getLastModified(String)
   */
  public long getLastModified(String path) throws IOException,
                                          FileNotFoundException
  {
    long lMod = 0L;
    if (JSPUtil.isJSPX(path))
      lMod = JSPUtil.getLastModified(path);
    else
      lMod = nonJSPLastModified(path);
    return lMod;
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.jsp.provider.JspResourceProvider#init(String, String, String,
   * ServletContext, HttpServletRequest, Hashtable)
   */
  public void init(String repositoryRoot, String contextRoot, String appRoot,
                   ServletContext servletContext, HttpServletRequest unused,
                   Hashtable unused2) throws IllegalStateException
  {
    // Only the first call does any work; later calls return at once, even with other roots.
    if (!mNeedsInit)
      return;
    // This is cleared before the null check, so an init that throws is not retried, and the roots
    // stay unset.
    mNeedsInit = false;
    mServletContext = servletContext;
    if ((contextRoot == null) || (appRoot == null))
    {
      throw new IllegalStateException(
                                       "init: contextRoot or appRoot not set!");
    }
    else
    {
      setRoots(repositoryRoot, contextRoot, appRoot, servletContext);
      // "/" maps to mPhysicalRoot, which ends in a separator. stripTarget removes just that
      // separator, so this creates the physical root directory itself.
      ensurePath("/");
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.jsp.provider.JspResourceProvider#listClassRepositories(String)
   */
  public String[] listClassRepositories(String classPathRoot)
  {
    File dirFile;
    int count = 0; // counter for zip/jar files
    int index = 0; // index for String[] stuff
    // classPathRoot must be non-empty. A leading '/' is dropped because mPhysicalRoot already ends
    // with a separator.
    if (classPathRoot.charAt(0) == '/')
      dirFile = new File(mPhysicalRoot
                         + classPathRoot.replace('/', File.separatorChar).substring(1));
    else
      dirFile = new File(mPhysicalRoot
                         + classPathRoot.replace('/', File.separatorChar));
    String[] fileList = dirFile.list();
    // list returns null when the directory is missing or is not a directory.
    if (fileList == null)
      return null;
    // move the zip/jar files to the front
    for (index = 0; index < fileList.length; index++)
    {
      // Jar and zip names are compacted in place at the front, in order. count never exceeds
      // index, so no unread entry is overwritten. For example, [a.jar, b.txt, c.zip] gives [a.jar,
      // c.zip].
      if (isJarFile(fileList[index]))
      {
        fileList[count++] = fileList[index];

      }
    }
    String newList[] = new String[count];
    for (index = 0; index < count; index++)
    {
      newList[index] = fileList[index];
    }
    return newList;
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.jsp.provider.JspResourceProvider#toStream(String)
   */
  public OutputStream toStream(String path) throws IOException,
                                           FileNotFoundException
  {
    OutputStream fos = null;
    String fixedPath = translateToAbsolutePath(path);
    try
    {
      fos = new FileOutputStream(fixedPath);
    }
    catch (FileNotFoundException e)
    {
      // Strip off the target and recreate the path.
      String parentPath = stripTarget(fixedPath, File.separator);
      createPath(parentPath);
      fos = new FileOutputStream(fixedPath);
    }
    return fos;
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.jsp.provider.JspResourceProvider#toPrintWriter(String)
   */
  public PrintWriter toPrintWriter(String path) throws IOException,
                                               FileNotFoundException
  {
    return new PrintWriter(toWriter(path));
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.jsp.provider.JspResourceProvider#toPrintWriter(String,
   * String)
   */
  public PrintWriter toPrintWriter(String path, String encoding)
                                                                throws UnsupportedEncodingException,
                                                                IOException,
                                                                FileNotFoundException
  {
    return new PrintWriter(toWriter(path, encoding));
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.jsp.provider.JspResourceProvider#toWriter(String)
   */
  public OutputStreamWriter toWriter(String path) throws IOException,
                                                  FileNotFoundException
  {
    try
    {
      return toWriter(path, null);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IOException("### MESSAGE STRING no_encoding");
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.jsp.provider.JspResourceProvider#toWriter(String, String)
   */
  public OutputStreamWriter toWriter(String path, String encoding)
                                                                  throws UnsupportedEncodingException,
                                                                  IOException,
                                                                  FileNotFoundException
  {
    OutputStreamWriter writer = null;
    if (encoding != null)
    {
      OutputStream os = toStream(path);
      try
      {
        writer = new OutputStreamWriter(os, encoding);
      }
      catch (UnsupportedEncodingException e)
      {
        os.close();
        throw e;
      }
    }
    else
      writer = new OutputStreamWriter(toStream(path));
    return writer;
  }

  /**
   * @param path JSP path relative to the application root
   * @see oracle.jsp.provider.JspResourceProvider#translateToContextPath(String)
   * Returns context-relative path for the given file path.
   */
  public String translateToContextPath(String path)
  {
    // path must be non-empty. With mAppPath "/app/": "/" gives "/app", "/x.jsp" gives "/app/x.jsp"
    // and "x.jsp" gives "/app/x.jsp".
    if (path.charAt(0) == '/')
    {
      if (path.length() == 1)
      {
        // return mAppPath without its trailing slash, unless it is "/"
        if (mAppPath.length() != 1
        && mAppPath.charAt(mAppPath.length() - 1) == '/')
          return mAppPath.substring(0, mAppPath.length() - 1);
        else
          return mAppPath;
      }
      else
        return mAppPath + path.substring(1);
    }
    else
      return mAppPath + path;
  }

  /**
   * Translate path name into full path name below the physical root.
   */
  public String translateToAbsolutePath(String path)
  {
    // '/' is turned into the platform separator before joining.
    return concatPaths(mPhysicalRoot,
                       path.replace('/', File.separatorChar),
                       File.separator);
  }

  /**
   * Concatenates two paths so that exactly one separator lies between them.
   * If the first path is just the separator and the second starts with it,
   * the second path is returned.
   * 
   * @param c1
   *          Path1
   * @param p1
   *          Path2
   * @param slash
   *          the separator
   * @return Concatenated String from c1 and p1
   */
  private String concatPaths(String c1, String p1, String slash)
  {
    // Both paths must be non-empty, and only the first character of slash is compared. For
    // example, ("/r/", "/a") gives "/r/a", ("/r", "a") gives "/r/a", and ("/", "/a") gives "/a".
    int c1Length = c1.length();
    boolean c1EndSlash = c1.charAt(c1Length - 1) == slash.charAt(0);
    boolean p1StartSlash = p1.charAt(0) == slash.charAt(0);
    String result;
    if (c1Length == 1 && c1EndSlash && p1StartSlash)
      result = p1;
    else if ((c1EndSlash && !p1StartSlash) || (!c1EndSlash && p1StartSlash))
      result = c1 + p1;
    else if (!c1EndSlash && !p1StartSlash)
      result = c1 + slash + p1;
    else
      result = c1.substring(0, c1Length - 1) + p1;
    return result;
  }

  /**
   * Creates the directory, including its parents, if it does not exist.
   */
  private void createPath(String name)
  {
    File dirFile = new File(name);
    // The mkdirs result is not checked. If it fails, the retried FileOutputStream in toStream
    // throws.
    if (!dirFile.exists())
      dirFile.mkdirs();
  }

  /**
   * Creates the parent directory of the given path.
   */
  private void ensurePath(String name)
  {
    createPath(stripTarget(translateToAbsolutePath(name), File.separator));
  }

  private String getServletContextRealPath(String name)
  {
    return mServletContext.getRealPath(name);
  }

  /**
   * The result begins and ends with the one-character prefixPath. With "/": "" and "/" give "/",
   * and "app", "app/" and "/app" all give "/app/".
   */
  private String normalizeRoot(String root, String prefixPath)
  {
    int rLength = root.length();
    String normalized = null;
    if (rLength == 0)
      normalized = prefixPath;
    else
    {
      boolean rRSlash = root.charAt(0) == prefixPath.charAt(0);
      boolean rLSlash = root.charAt(rLength - 1) == prefixPath.charAt(0);
      if ((rRSlash && rLSlash) || (rRSlash && rLength == 1))
        normalized = root;
      else if (rRSlash == false && rLSlash == false)
        normalized = prefixPath + root + prefixPath;
      else if (rRSlash == false && rLSlash)
        normalized = prefixPath + root;
      else
        // if ((rRSlash) && (rLSlash == false))
        normalized = root + prefixPath;
    }
    return normalized;
  }

  private void setRoots(String repositoryRoot, String contextRoot,
                        String appRoot, ServletContext ctx)
  {
    // If a repository location is provided, we redirect JSP lookup to
    // that location.
    mRepositoryRoot = repositoryRoot;
    if (mRepositoryRoot == null)
    {
      // Without a given repository, the web application's own directory on disk is used.
      // mRepositoryProvided records which case applied.
      mRepositoryRoot = getRepositoryRoot(ctx);
      mRepositoryProvided = false;
    }
    else
      mRepositoryProvided = true;
    mContextRoot = normalizeRoot(contextRoot, "/");
    mAppPath = normalizeRoot(appRoot, "/");
    // For example, context "/ctx/" and app "/app/" give "/ctx/app/".
    mVirtualRoot = concatPaths(mContextRoot, mAppPath, "/");
    mVirtualRootLength = mVirtualRoot.length();
    // Repository to use.
    mPhysicalRoot =
      concatPaths(mRepositoryRoot.replace('/',
                                          File.separatorChar), mAppPath
                                                                           .replace('/',
                                                                                    File.separatorChar),
                  File.separator);
  }

  // Return everything except everything after and including
  // the last occurrence of the provided separator character
  private String stripTarget(String path, String separator)
  {
    // For example, "/a/b" gives "/a". Both "/a" and "a" give the separator alone.
    int index = path.lastIndexOf(separator);
    String newpath;
    if (index <= 0)
      newpath = separator;
    else
      newpath = path.substring(0, index);
    return newpath;
  }

  private long nonJSPLastModified(String path) throws IOException,
                                              FileNotFoundException
  {
    long lMod = 0L;
    File f = new File(translateToAbsolutePath(path));
    lMod = f.lastModified();
    // File.lastModified returns 0 both for a missing file and on an I/O error, so 0 becomes an
    // exception. A file stamped at epoch 0 would throw too.
    if (lMod == 0)
    {
      if (!f.exists())
        throw new FileNotFoundException(path);
      else
        throw new IOException(path);
    }
    return lMod;
  }

  private boolean isJarFile(String fileName)
  {
    // The check ignores case, so "LIB.Jar" matches.
    String tmpName = fileName.toUpperCase();
    return tmpName.endsWith(".JAR") || tmpName.endsWith(".ZIP");
  }

  private String getRepositoryRoot(ServletContext ctx)
  {
    // getRealPath returns null when the content is not available as files on disk. init passes the
    // same context as ctx, so the retry uses the same source.
    String rRoot = getServletContextRealPath("/");
    if (rRoot == null)
    {
      rRoot = ctx.getRealPath("/");
      if (rRoot == null)
        throw new IllegalStateException("### MESSAGE STRING no_real_path");
    }
    return rRoot.replace('/', File.separatorChar);
  }
}
