/*
 * Reads the example store through MDS sessions and checks the merged DOM, the typed view, the
 * cache and the errors. Each test writes a config that points at a file store and obtains the
 * process-wide instance named "t". It then opens sessions whose "groups" property feeds GroupCC,
 * the only customization class, which the config attaches to every document under /mysite/.
 * Instances are shared by name, so release() after each test drops "t" and the next instance()
 * call builds it again from a new config. UpdateTest reuses config() for its own store.
 */
package oracle.mds.core;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.tools.ToolProvider;

import oracle.mds.config.MDSConfig;
import oracle.mds.cust.CacheHint;
import oracle.mds.cust.CustomizationClass;
import oracle.mds.tools.bean.MDSBeanGenTool;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static org.junit.Assert.*;

/**
 * Reads the example's store (src/example, run from 002_mds) through sessions.
 */
public class MDSSessionTest
{
  /** The example's layer "group": values from the session property "groups". */
  public static class GroupCC extends CustomizationClass
  {
    /**
     * Layer name used in the store layout; UpdateTest finds the files of this layer under
     * mdssys/cust/group/<value>/.
     */
    public String getName()
    {
      return "group";
    }

    /**
     * Marks the layer values as varying per user, not as shared by all users.
     */
    public CacheHint getCacheHint()
    {
      return CacheHint.USER;
    }

    /**
     * The comma list keeps its order, so "staff,admin" gives the layers staff then admin, and a
     * later layer wins on the same attribute (compare layersApplyInOrder). An unset property
     * returns null and no layer applies. An empty string would give one empty value, not null.
     */
    public String[] getValue(RestrictedSession session, MetadataObject mo)
    {
      String groups = (String)session.getProperty("groups");
      return (groups == null) ? null : groups.split(",");
    }
  }

  /**
   * Base document of the example; it lies under the /mysite/ match, so GroupCC applies to it.
   */
  private static final String PAGE = "/mysite/page.xml";

  @After
  public void release()
  {
    // Frees the name "t", so the next test's getOrCreateInstance builds a new instance instead of
    // returning one with an old cache or another store.
    MDSInstance.releaseInstance("t");
  }

  /**
   * The config holds the example schema as the type definitions, one file store rooted at store,
   * and GroupCC on /mysite/. The relative src/example paths resolve only when the working
   * directory is 002_mds. The file is removed when the JVM exits.
   */
  static MDSConfig config(String store) throws Exception
  {
    File f = File.createTempFile("mds-config", ".xml");
    f.deleteOnExit();
    Writer w = new FileWriter(f);
    w.write("<mds-config xmlns='http://xmlns.oracle.com/mds/config_10_1_3_001'><type-config>" +
            "<type-definitions><file>" + new File("src/example/page.xsd").getAbsolutePath() +
            "</file></type-definitions></type-config><persistence-config><metadata-stores>" +
            "<metadata-store class-name='oracle.mds.persistence.stores.file.FileMetadataStore'" +
            " id='s'><property name='metadata-path' value='" + store + "'/></metadata-store>" +
            "</metadata-stores></persistence-config><cust-config><match path='/mysite/'>" +
            "<customization-class name='" + GroupCC.class.getName() + "'/></match>" +
            "</cust-config></mds-config>");
    // Closing before MDSConfig reads the URL puts the whole text on disk.
    w.close();
    return new MDSConfig(f.toURI().toURL());
  }

  private static MDSInstance instance() throws Exception
  {
    // Once "t" exists, a new config does not replace it; namedInstances passes null and still gets
    // the same object back.
    return MDSInstance.getOrCreateInstance("t", config(new File("src/example/store").getAbsolutePath()));
  }

  private static MDSSession session(MDSInstance mds, Locale locale, String groups)
  {
    // The locale selects translations and is null here for none.
    MDSSession s = mds.createSession(IsolationLevel.READ_COMMITTED, locale, null, null);
    // GroupCC reads this property. A null value leaves the base document without layers.
    s.setProperty("groups", groups);
    return s;
  }

  private static String text(Document doc, int item)
  {
    // Every element in the page namespace below the root, in document order, so index 0 is title1
    // and later indexes follow the merged order.
    NodeList nodes = doc.getDocumentElement().getElementsByTagNameNS("http://example.com/page", "*");
    // Yields "id=text", e.g. "item1=Produits". A missing attribute reads as an empty string, and
    // an index past the end makes item() return null, so this throws NullPointerException.
    return ((Element)nodes.item(item)).getAttribute("id") + "=" + ((Element)nodes.item(item)).getAttribute("text");
  }

  @Test
  public void namedInstances() throws Exception
  {
    MDSInstance mds = instance();
    assertSame(mds, MDSInstance.getOrCreateInstance("t", null));
    assertSame(mds, MDSInstance.getInstance("t"));
    MDSInstance.releaseInstance("t");
    assertNull(MDSInstance.getInstance("t"));
    // After the release the held instance has no cache left.
    assertNull(mds.getCache());
  }

  @Test
  public void readWithLayersAndTranslation() throws Exception
  {
    // French with the layers staff then admin. The title comes from admin as the last layer, item1
    // from the French translation, and news and admin exist only through layers, since without
    // layers the page has just two elements.
    MetadataObject mo = session(instance(), Locale.FRENCH, "staff,admin").getMetadataObject(PAGE);
    Document doc = mo.getDocument();
    assertEquals("title1=Welcome, administrator", text(doc, 0));
    assertEquals("item1=Produits", text(doc, 1));
    assertEquals("news=Staff news", text(doc, 2));
    assertEquals("admin=Administration", text(doc, 3));
    // The typed lookup by id agrees with the DOM view.
    assertEquals("Welcome, administrator", mo.getMElement(null, "title1").getAttributeValue("text"));
    assertEquals("page", mo.getTypeDef().getName());
    assertEquals("http://example.com/page", mo.getTypeNamespaceURI());
  }

  @Test
  public void layersApplyInOrder() throws Exception
  {
    // Reversed order: staff is now applied last, so its title wins.
    Document doc = session(instance(), null, "admin,staff").getMetadataObject(PAGE).getDocument();
    assertEquals("title1=Welcome, staff", text(doc, 0));
  }

  @Test
  public void noMatchingLayerGivesBase() throws Exception
  {
    // German finds no translation here and the English text stays. "guest" matches no layer, so
    // only the base is left.
    Document doc = session(instance(), Locale.GERMAN, "guest").getMetadataObject(PAGE).getDocument();
    assertEquals("title1=Welcome", text(doc, 0));
    assertEquals("item1=Products", text(doc, 1));
    // A wildcard on namespace and name counts every element below the root: exactly title1 and
    // item1.
    assertEquals(2, doc.getDocumentElement().getElementsByTagNameNS("*", "*").getLength());
  }

  @Test
  public void missingDocument() throws Exception
  {
    try
    {
      session(instance(), null, null).getMetadataObject("/mysite/missing.xml");
      fail();
    }
    catch (MetadataNotFoundException e)
    {
      // The message names the requested path.
      assertEquals("The metadata object /mysite/missing.xml was not found.", e.getMessage());
    }
  }

  @Test
  public void cacheHitAndClear() throws Exception
  {
    MDSInstance mds = instance();
    MetadataObject mo = session(mds, null, null).getMetadataObject(PAGE);
    // Two sessions without layers get the same cached object.
    assertSame(mo, session(mds, null, null).getMetadataObject(PAGE));
    MDSSession user = session(mds, null, "staff");
    // Within a session that has a layer, repeated reads give the same instance.
    assertSame(user.getMetadataObject(PAGE), user.getMetadataObject(PAGE));
    mds.clearCache();
    // After clearCache the next read builds a new object.
    assertNotSame(mo, session(mds, null, null).getMetadataObject(PAGE));
  }

  @Test
  public void cacheless() throws Exception
  {
    // A private copy of the page in a temporary store, so the test can rewrite it.
    File store = Files.createTempDirectory("mds").toFile();
    File page = new File(store, PAGE);
    page.getParentFile().mkdirs();
    Files.copy(new File("src/example/store" + PAGE).toPath(), page.toPath());
    // The third argument true gives an instance without a cache, as the next assertion checks.
    MDSInstance mds = MDSInstance.getOrCreateInstance("t", config(store.getAbsolutePath()), true);
    assertNull(mds.getCache());
    MDSSession s = session(mds, null, null);
    assertEquals("title1=Welcome", text(s.getMetadataObject(PAGE).getDocument(), 0));
    // Rewrites the file behind the open session. The same session then reads "Hello", so each read
    // goes back to the store.
    Files.write(page.toPath(), new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8)
                .replace("\"Welcome\"", "\"Hello\"").getBytes(StandardCharsets.UTF_8));
    assertEquals("title1=Hello", text(s.getMetadataObject(PAGE).getDocument(), 0));
  }

  @Test
  public void beanView() throws Exception
  {
    File beans = Files.createTempDirectory("beans").toFile();
    // Runs the bean generator on the example schema through an anonymous subclass that calls
    // mainMethod; status 0 is expected.
    assertEquals(0, new MDSBeanGenTool()
    {
      int run() throws Exception
      {
        return mainMethod(new String[] { "--outputdir", beans.getPath(), "src/example/page.xsd" });
      }
    }.run());
    List<String> args = new ArrayList<String>(List.of("-d", beans.getPath()));
    Files.walk(beans.toPath()).filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
    // Compiles every generated source into the same directory. getSystemJavaCompiler returns null
    // on a runtime without a compiler, so this needs a JDK.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    // The compiled beans become reachable through the thread's context class loader. The finally
    // block restores the previous loader for later tests.
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { beans.toURI().toURL() }, loader));
    try
    {
      File store = Files.createTempDirectory("mds").toFile();
      // /other/ lies outside the /mysite/ match, so no customization class applies to this copy.
      new File(store, "other").mkdirs();
      Files.copy(new File("src/example/store" + PAGE).toPath(), new File(store, "other/page.xml").toPath());
      MDSInstance mds = MDSInstance.getOrCreateInstance("t", config(store.getAbsolutePath()));
      MDSSession s = session(mds, null, null);
      // The bean classes are not on the test's compile classpath, so they are reached by
      // reflection.
      Object bean = s.getMetadataObject("/other/page.xml").getBean();
      Class<?> page = bean.getClass();
      assertEquals("home", page.getMethod("getId").invoke(bean));
      List items = (List)page.getMethod("getItem").invoke(bean);
      assertEquals(1, items.size());
      assertEquals("Products", items.get(0).getClass().getMethod("getText").invoke(items.get(0)));

      // Changes the id on the bean and saves the bean as a new document. The flush writes it, and
      // a fresh session reads it back as XML.
      page.getMethod("setId", String.class).invoke(bean, "changed");
      s.createMetadataObject("/other/copy.xml", (javax.xml.bind.Element)bean);
      s.flushChanges();
      Document doc = session(mds, null, null).getMetadataObject("/other/copy.xml").getDocument();
      assertEquals("changed", doc.getDocumentElement().getAttribute("id"));
      assertEquals("item1=Products", text(doc, 1));
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(loader);
    }
  }

  @Test
  public void extendedMetadata() throws Exception
  {
    MetadataObject mo = session(instance(), null, null).getMetadataObject(PAGE);
    // The page's creator predicate holds a list with one value.
    assertEquals("[Example team]", mo.getExtendedMetadata().getValue(Predicate.CREATOR).toString());
  }
}
