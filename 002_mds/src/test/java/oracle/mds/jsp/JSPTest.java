package oracle.mds.jsp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.mds.config.MDSConfig;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * H1 to H3 on the example web app (src/example/jsp/webapp, run from 002_mds) served by Jetty on
 * localhost, as JSPExample runs it: its web.xml registers the filters, each request gets an MDS
 * session, and a servlet reads .jspx pages through MDSJSPProvider as the JSP container would.
 */
public class JSPTest
{
  private static final String WEBAPP = "src/example/jsp/webapp";
  private static File sTmp;
  private static MDSInstance sMDS;
  private static Server sServer;

  public static class JspxServlet extends HttpServlet
  {
    private final MDSJSPProvider mProvider = new MDSJSPProvider();

    public void init()
    {
      mProvider.init(null, getServletContext().getContextPath(), "/", getServletContext(), null,
                     null);
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
      String path = (String)req.getAttribute("javax.servlet.include.servlet_path");
      mProvider.fromStream((path != null) ? path : req.getServletPath())
        .transferTo(resp.getOutputStream());
    }
  }

  @BeforeClass
  public static void start() throws Exception
  {
    sTmp = Files.createTempDirectory("jsp").toFile();
    File config = new File(sTmp, "mds-config.xml");
    Files.write(config.toPath(), new String(Files.readAllBytes(
      new File(WEBAPP + "/WEB-INF/mds-config.xml").toPath()), "UTF-8")
      .replace("002_mds/" + WEBAPP, new File(WEBAPP).getAbsolutePath()).getBytes("UTF-8"));
    sMDS = MDSInstance.getOrCreateInstance("jsp", new MDSConfig(config.toURI().toURL()));

    File jspDir = new File(sTmp, "jsp");
    jspDir.mkdirs();
    File override = new File(sTmp, "override-web.xml");
    Files.write(override.toPath(), ("<web-app xmlns='http://xmlns.jcp.org/xml/ns/javaee' " +
      "version='3.1'><filter><filter-name>NonOraJSPFilter</filter-name><init-param>" +
      "<param-name>jspSourceDir</param-name><param-value>" + jspDir.getAbsolutePath() +
      "</param-value></init-param></filter></web-app>").getBytes("UTF-8"));

    WebAppContext app = new WebAppContext();
    app.setContextPath("/app");
    app.setBaseResource(new ResourceCollection(Resource.newResource(new File(WEBAPP)),
                                               Resource.newResource(jspDir)));
    app.setDescriptor(WEBAPP + "/WEB-INF/web.xml");
    app.setOverrideDescriptor(override.getAbsolutePath());
    app.setDefaultsDescriptor(null);
    app.setParentLoaderPriority(true);
    app.addServlet(new ServletHolder(new JspxServlet()), "*.jspx");
    app.addServlet(new ServletHolder(new DefaultServlet()), "/");
    HandlerWrapper sessions = new HandlerWrapper()
    {
      public void handle(String target, Request base, HttpServletRequest req,
                         HttpServletResponse resp) throws IOException, ServletException
      {
        JSPHelper.setMDSSession(sMDS.createSession(IsolationLevel.READ_COMMITTED, null, null, null));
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
    sServer = new Server(new InetSocketAddress("localhost", 0));
    sServer.setHandler(sessions);
    sServer.start();
  }

  @AfterClass
  public static void stop() throws Exception
  {
    sServer.stop();
    MDSInstance.releaseInstance("jsp");
  }

  private static String get(String path) throws IOException
  {
    int port = ((ServerConnector)sServer.getConnectors()[0]).getLocalPort();
    HttpURLConnection c =
      (HttpURLConnection)new URL("http://localhost:" + port + path).openConnection();
    if (c.getResponseCode() >= 400)
      return String.valueOf(c.getResponseCode());
    return new String(c.getInputStream().readAllBytes(), "UTF-8");
  }

  @Test
  public void mdsFilterServesPageFromStore() throws Exception
  {
    assertTrue(get("/app/pages/hello.jspx").contains("Hello from the metadata store"));
    assertEquals("500", get("/app/pages/missing.jspx"));
  }

  @Test
  public void nonOraFilterWritesPageThenIncludesIt() throws Exception
  {
    assertTrue(get("/app/pages/hello.jsp").contains("Hello to other containers"));
    assertTrue(new String(Files.readAllBytes(new File(sTmp, "jsp/pages/hello.jsp").toPath()),
                          "UTF-8").contains("Hello to other containers"));
    assertEquals("500", get("/app/pages/missing.jsp"));
  }

  @Test
  public void providerReadsStoreAndFiles() throws Exception
  {
    MDSJSPProvider provider = new MDSJSPProvider();
    provider.init(new File(sTmp, "root").getAbsolutePath(), "/", "/", null, null, null);
    JSPHelper.setMDSSession(sMDS.createSession(IsolationLevel.READ_COMMITTED, null, null, null));
    try
    {
      assertEquals(new File(WEBAPP + "/WEB-INF/mds/pages/hello.jspx").lastModified(),
                   provider.getLastModified("/pages/hello.jspx"));
      assertTrue(new String(provider.fromStream("/pages/hello.jspx").readAllBytes(), "UTF-8")
                 .contains("Hello from the metadata store"));
      Writer w = provider.toWriter("/gen/hello_jspx.java", "UTF-8");
      w.write("generated");
      w.close();
      assertTrue(new File(sTmp, "root/gen/hello_jspx.java").exists());
      assertEquals("generated", new String(provider.fromStream("/gen/hello_jspx.java")
                                           .readAllBytes(), "UTF-8"));
      try
      {
        provider.fromStream("/pages/missing.jspx");
        fail();
      }
      catch (FileNotFoundException e)
      {
      }
    }
    finally
    {
      JSPHelper.setMDSSession(null);
    }
  }
}
