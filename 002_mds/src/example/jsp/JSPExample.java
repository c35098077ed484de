import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.mds.config.MDSConfig;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.jsp.JSPHelper;
import oracle.mds.jsp.MDSJSPProvider;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Example of the JSP filters and provider, run from the repository root (see README.md). The web
 * app webapp/ registers MDSJSPFilter for .jspx pages and NonOraJSPFilter for .jsp pages; its
 * metadata store is WEB-INF/mds. Jetty serves it on localhost; this program plays the host's part
 * (each request gets an MDS session) and the JSP container's part (the .jspx servlet reads pages
 * through MDSJSPProvider; the written .jsp files are served as they are).
 */
public class JSPExample
{
  static final String WEBAPP = "002_mds/src/example/jsp/webapp";
  static final String JSP_SOURCE_DIR = "002_mds/target/example-jsp";

  /** The JSP container's part for .jspx pages: their source comes from MDSJSPProvider. */
  public static class JspxServlet extends HttpServlet
  {
    private final MDSJSPProvider mProvider = new MDSJSPProvider();

    public void init() throws ServletException
    {
      mProvider.init(null, getServletContext().getContextPath(), "/", getServletContext(), null,
                     null);
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
      String path = (String)req.getAttribute("javax.servlet.include.servlet_path");
      InputStream in = mProvider.fromStream((path != null) ? path : req.getServletPath());
      in.transferTo(resp.getOutputStream());
    }
  }

  /** Starts the web app on localhost; each request gets a session of the instance. */
  public static Server start(MDSInstance mds) throws Exception
  {
    new File(JSP_SOURCE_DIR).mkdirs();
    WebAppContext app = new WebAppContext();
    app.setContextPath("/app");
    app.setBaseResource(new ResourceCollection(Resource.newResource(new File(WEBAPP)),
                                               Resource.newResource(new File(JSP_SOURCE_DIR))));
    app.setDescriptor(WEBAPP + "/WEB-INF/web.xml");
    app.setDefaultsDescriptor(null);
    app.setParentLoaderPriority(true);
    app.addServlet(new ServletHolder(new JspxServlet()), "*.jspx");
    app.addServlet(new ServletHolder(new DefaultServlet()), "/");
    HandlerWrapper sessions = new HandlerWrapper()
    {
      public void handle(String target, Request base, HttpServletRequest req,
                         HttpServletResponse resp) throws IOException, ServletException
      {
        JSPHelper.setMDSSession(mds.createSession(IsolationLevel.READ_COMMITTED, null, null, null));
        try
        {
          super.handle(target, base, req, resp);
        }
        finally
        {
          JSPHelper.setMDSSession(null);
        }
      }
    };
    sessions.setHandler(app);
    Server server = new Server(new InetSocketAddress("localhost", 0));
    server.setHandler(sessions);
    server.start();
    return server;
  }

  /** Returns the status and body of a GET. */
  public static String get(Server server, String path) throws IOException
  {
    int port = ((ServerConnector)server.getConnectors()[0]).getLocalPort();
    HttpURLConnection c =
      (HttpURLConnection)new URL("http://localhost:" + port + path).openConnection();
    InputStream in = (c.getResponseCode() < 400) ? c.getInputStream() : c.getErrorStream();
    String body = (in == null) ? "" : new String(in.readAllBytes(), "UTF-8");
    return c.getResponseCode() + "\n" + body;
  }

  private static String read(Reader r) throws IOException
  {
    StringBuilder b = new StringBuilder();
    for (int c = r.read(); c != -1; c = r.read())
      b.append((char)c);
    r.close();
    return b.toString();
  }

  public static void main(String[] args) throws Exception
  {
    Thread.currentThread().setContextClassLoader(JSPExample.class.getClassLoader());
    System.setProperty("org.eclipse.jetty.LEVEL", "OFF");
    MDSInstance mds = MDSInstance.getOrCreateInstance("jsp-example",
      new MDSConfig(new File(WEBAPP + "/WEB-INF/mds-config.xml").toURI().toURL()));

    // the JSP container's part: init the provider, read a page and its time from the store, write
    // a generated file under the root and read it back from the file system
    MDSJSPProvider provider = new MDSJSPProvider();
    provider.init(new File("002_mds/target/example-jsp-root").getAbsolutePath(), "/", "/", null,
                  null, null);
    JSPHelper.setMDSSession(mds.createSession(IsolationLevel.READ_COMMITTED, null, null, null));
    System.out.println("== MDSJSPProvider: /pages/hello.jspx, last modified " +
                       new Date(provider.getLastModified("/pages/hello.jspx")));
    System.out.println(read(provider.fromReader("/pages/hello.jspx", "UTF-8")));
    Writer w = provider.toWriter("/generated/pages/hello_jspx.java", "UTF-8");
    w.write("// generated from /pages/hello.jspx\n");
    w.close();
    System.out.println("== " + provider.getAbsolutePath("/generated/pages/hello_jspx.java") + ":");
    System.out.println(read(provider.fromReader("/generated/pages/hello_jspx.java", "UTF-8")));

    Server server = start(mds);
    try
    {
      System.out.println("== MDSJSPFilter: GET /app/pages/hello.jspx");
      System.out.println(get(server, "/app/pages/hello.jspx"));
      System.out.println("== NonOraJSPFilter: GET /app/pages/hello.jsp (written to " +
                         JSP_SOURCE_DIR + "/pages/hello.jsp)");
      System.out.println(get(server, "/app/pages/hello.jsp"));
      System.out.println("== a page that is not in the store: GET /app/pages/missing.jspx");
      System.out.println(get(server, "/app/pages/missing.jspx").split("\n")[0]);
    }
    finally
    {
      server.stop();
      MDSInstance.releaseInstance("jsp-example");
    }
  }
}
