import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
 * Example of the JSP filters and provider, run from the repository root (see README.md). Jetty
 * serves the web app webapp/ on localhost; its web.xml registers MDSJSPFilter for .jspx pages and
 * NonOraJSPFilter for .jsp pages, over the metadata store WEB-INF/mds. This program plays the
 * host's part (each request gets an MDS session) and the JSP container's part (JspxServlet); the
 * .jsp files written to OUT are served as they are.
 */
public class JSPExample
{
  static final String WEBAPP = "002_mds/src/example/jsp/webapp";
  static final String OUT = "002_mds/target/example-jsp";

  /**
   * The JSP container's part for the .jspx page MDSJSPFilter includes: reads it and its
   * last-modified time from the store through MDSJSPProvider, writes the generated file under the
   * provider's root, and answers with that file read back from there.
   */
  public static class JspxServlet extends HttpServlet
  {
    private final MDSJSPProvider mProvider = new MDSJSPProvider();

    public void init()
    {
      mProvider.init(new File(OUT).getAbsolutePath(), "/app", "/", getServletContext(), null, null);
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
      String page = (String)req.getAttribute("javax.servlet.include.servlet_path");
      System.out.println("MDSJSPProvider: " + page + ", last modified " +
                         new Date(mProvider.getLastModified(page, req)));
      String generated = "/generated" + page.replace(".jspx", ".xml");
      try (InputStream in = mProvider.fromStream(page);
           OutputStream out = mProvider.toStream(generated))
      {
        in.transferTo(out);
      }
      System.out.println("MDSJSPProvider: wrote " + mProvider.getAbsolutePath(generated));
      try (InputStream in = mProvider.fromStream(generated))
      {
        in.transferTo(resp.getOutputStream());
      }
    }
  }

  public static void main(String[] args) throws Exception
  {
    MDSInstance mds = MDSInstance.getOrCreateInstance("jsp-example",
      new MDSConfig(new File(WEBAPP + "/WEB-INF/mds-config.xml").toURI().toURL()));
    new File(OUT).mkdirs();
    WebAppContext app = new WebAppContext();
    app.setContextPath("/app");
    app.setBaseResource(new ResourceCollection(Resource.newResource(new File(WEBAPP)),
                                               Resource.newResource(new File(OUT))));
    app.setDescriptor(WEBAPP + "/WEB-INF/web.xml");
    app.setDefaultsDescriptor(null);
    app.addServlet(new ServletHolder(new JspxServlet()), "*.jspx");
    app.addServlet(new ServletHolder(new DefaultServlet()), "/");
    HandlerWrapper host = new HandlerWrapper()
    {
      public void handle(String target, Request base, HttpServletRequest req,
                         HttpServletResponse resp) throws IOException, ServletException
      {
        // the host's part: each request gets its MDS session
        JSPHelper.setMDSSession(mds.createSession(IsolationLevel.READ_COMMITTED, null, null, null));
        super.handle(target, base, req, resp);
      }
    };
    host.setHandler(app);
    Server server = new Server(new InetSocketAddress("localhost", 0));
    server.setHandler(host);
    server.start();
    try
    {
      int port = ((ServerConnector)server.getConnectors()[0]).getLocalPort();
      for (String page : new String[] { "hello.jspx", "hello.jsp", "missing.jspx", "missing.jsp" })
      {
        URL url = new URL("http://localhost:" + port + "/app/pages/" + page);
        System.out.println("== GET " + url.getPath());
        HttpURLConnection c = (HttpURLConnection)url.openConnection();
        System.out.println(c.getResponseCode());
        if (c.getResponseCode() < 400)
          System.out.println(new String(c.getInputStream().readAllBytes(), "UTF-8"));
      }
    }
    finally
    {
      server.stop();
    }
  }
}
