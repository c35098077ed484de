// Stand-in for the vendor JSP container's resource provider SPI: the interface a provider such as
// MDSJSPProvider implements, through which the container reads JSP sources and their
// last-modified times and writes what it generates. No container here calls it; the example
// 002_mds/src/example/jsp/JSPExample.java does the container's part.
package oracle.jsp.provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public interface JspResourceProvider
{
  void init(String repositoryRoot, String contextRoot, String appRoot, ServletContext context,
            HttpServletRequest request, Hashtable properties);

  String getRepositoryRoot();

  String getContextRoot();

  String getAppRoot();

  String getAbsolutePath(String path);

  String translateToContextPath(String path);

  String[] listClassRepositories(String classPathRoot);

  InputStream fromStream(String path) throws IOException;

  InputStreamReader fromReader(String path) throws IOException;

  InputStreamReader fromReader(String path, String encoding) throws IOException;

  long getLastModified(String path) throws IOException;

  long getLastModified(String path, HttpServletRequest request) throws IOException;

  OutputStream toStream(String path) throws IOException;

  OutputStreamWriter toWriter(String path) throws IOException;

  OutputStreamWriter toWriter(String path, String encoding) throws IOException;

  PrintWriter toPrintWriter(String path) throws IOException;

  PrintWriter toPrintWriter(String path, String encoding) throws IOException;
}
