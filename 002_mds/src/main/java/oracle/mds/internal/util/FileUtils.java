package oracle.mds.internal.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import oracle.mds.core.DocumentName;
import oracle.mds.exception.MDSException;

/**
 * File and path helpers of the file and class path metadata stores. Paths hold
 * entries separated by File.pathSeparator.
 */
public final class FileUtils
{
  private FileUtils()
  {
  }

  /**
   * The URLs of a class path whose entries are all directories or ZIP/JAR files.
   */
  public static URL[] parseClassPath(String classPath)
    throws MDSException
  {
    if (classPath == null)
      throw new MDSException("ERROR_INVALID_PROPERTY_VALUE",
                             new Object[] { classPath, "class-path" });
    List urls = new ArrayList();
    for (Iterator i = split(classPath).iterator(); i.hasNext();)
    {
      String entry = (String)i.next();
      File f = new File(entry);
      String lower = entry.toLowerCase();
      if (!f.isDirectory() &&
          !(f.isFile() && (lower.endsWith(".jar") || lower.endsWith(".zip"))))
        throw new MDSException("ERROR_INVALID_PROPERTY_VALUE",
                               new Object[] { entry, "class-path" });
      try
      {
        urls.add(f.toURI().toURL());
      }
      catch (MalformedURLException e)
      {
        throw new MDSException(e, "ERROR_INVALID_PROPERTY_VALUE",
                               new Object[] { entry, "class-path" });
      }
    }
    return (URL[])urls.toArray(new URL[urls.size()]);
  }

  /**
   * The resolved entries of a metadata path; none for a null path.
   */
  public static String[] getPDFilePathDirs(String xmlPath)
  {
    List dirs = new ArrayList();
    if (xmlPath != null)
    {
      for (Iterator i = split(xmlPath).iterator(); i.hasNext();)
        dirs.add(getResolvedPath((String)i.next()));
    }
    return (String[])dirs.toArray(new String[dirs.size()]);
  }

  /**
   * For each directory, the set of the other directories that lie inside it:
   * their files belong to them, not to the enclosing one.
   */
  public static Map getExcludedPaths(List dirs)
  {
    Map excluded = new HashMap();
    for (Iterator i = dirs.iterator(); i.hasNext();)
    {
      String root = (String)i.next();
      Set inside = new HashSet();
      for (Iterator j = dirs.iterator(); j.hasNext();)
      {
        String other = (String)j.next();
        if (!other.equals(root) && other.startsWith(withSeparator(root)))
          inside.add(other);
      }
      excluded.put(root, inside);
    }
    return excluded;
  }

  /**
   * Whether the file lies in one of the excluded directories.
   */
  public static boolean isFileInExcludedDirectory(Set excluded, File file, String root)
  {
    if (excluded == null || excluded.isEmpty())
      return false;
    String path = getResolvedPath(file.getPath());
    for (Iterator i = excluded.iterator(); i.hasNext();)
    {
      if (path.startsWith(withSeparator((String)i.next())))
        return true;
    }
    return false;
  }

  /**
   * The canonical form of the path, or its absolute form if it cannot be resolved.
   */
  public static String getResolvedPath(String path)
  {
    File f = new File(path);
    try
    {
      return f.getCanonicalPath();
    }
    catch (IOException e)
    {
      return f.getAbsolutePath();
    }
  }

  /**
   * The first file of the document under the directories, skipping the
   * directories excluded for each; null if there is none.
   */
  public static File getFile(String[] dirs, Map excluded, DocumentName docName)
  {
    String fileName = convertToFileName(docName.getAbsoluteName());
    for (int i = 0; i < dirs.length; i++)
    {
      File f = new File(dirs[i], fileName);
      if (f.isFile() &&
          !isFileInExcludedDirectory((Set)excluded.get(dirs[i]), f, dirs[i]))
        return f;
    }
    return null;
  }

  /**
   * The relative file name of an absolute document name: /a/b.xml gives a/b.xml
   * with the platform's separator.
   */
  public static String convertToFileName(String absName)
  {
    String name = absName.startsWith("/") ? absName.substring(1) : absName;
    return name.replace('/', File.separatorChar);
  }

  /**
   * The directories of a path, without a trailing separator.
   */
  public static List<String> getPathDirectories(String path)
  {
    List<String> dirs = new ArrayList<String>();
    for (Iterator i = split(path).iterator(); i.hasNext();)
    {
      String dir = (String)i.next();
      if (new File(dir).isDirectory())
      {
        while (dir.length() > 1 && dir.endsWith(File.separator))
          dir = dir.substring(0, dir.length() - 1);
        dirs.add(dir);
      }
    }
    return dirs;
  }

  private static List split(String path)
  {
    List entries = new ArrayList();
    StringTokenizer st = new StringTokenizer(path, File.pathSeparator);
    while (st.hasMoreTokens())
    {
      String entry = st.nextToken().trim();
      if (entry.length() > 0)
        entries.add(entry);
    }
    return entries;
  }

  private static String withSeparator(String dir)
  {
    return dir.endsWith(File.separator) ? dir : dir + File.separator;
  }
}
