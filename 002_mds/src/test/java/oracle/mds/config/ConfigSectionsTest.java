/*
 * Checks that the type-config, cust-config and metadata-store sections can be read from a DOM
 * element or built in code. It also checks that malformed sections fail with the expected error
 * keys. The parse helper turns XML text into a document without its ignorable whitespace. The key
 * helper builds a section reflectively from a root element and returns the error key of the
 * exception its constructor throws; the test fails if no exception is thrown.
 */
package oracle.mds.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.Map;

import oracle.mds.core.MetadataObject;
import oracle.mds.core.RestrictedSession;
import oracle.mds.cust.CacheHint;
import oracle.mds.cust.CustClassList;
import oracle.mds.cust.CustomizationClass;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The type-config, cust-config and metadata-store sections, read from their elements with the
 * stand-in DOMParser, and built in code.
 */
public class ConfigSectionsTest
{
  /**
   * Every section element is looked up in this namespace, and the rule cases that are not about
   * namespaces build their XML with it.
   */
  private static final String NS = "http://xmlns.oracle.com/mds/config_10_1_3_001";

  /**
   * A customization class named site with one fixed value; sectionsFromFile expects the first
   * mapping in the file to hold an instance of exactly this class.
   */
  public static class SiteCC extends CustomizationClass
  {
    public String getName() { return "site"; }
    public CacheHint getCacheHint() { return CacheHint.ALL_USERS; }
    public String[] getValue(RestrictedSession s, MetadataObject mo) { return new String[] {"a"}; }
  }

  /**
   * Keeps the cache hint and value of SiteCC and changes only the name, and sectionsFromFile
   * checks that name.
   */
  public static class UserCC extends SiteCC
  {
    public String getName() { return "user"; }
  }

  private static Element section(XMLDocument doc, String name)
  {
    // Returns the first element with that local name in the config namespace, or null when there
    // is none, because item(0) of an empty NodeList is null.
    return (Element)doc.getElementsByTagNameNS(NS, name).item(0);
  }

  private static XMLDocument parse(String xml) throws Exception
  {
    DOMParser parser = new DOMParser();
    parser.setPreserveWhitespace(false);
    parser.parse(new InputSource(new StringReader(xml)));
    return parser.getDocument();
  }

  private static String key(String xml, Class section) throws Exception
  {
    Element e = parse(xml).getDocumentElement();
    try
    {
      // The section class must have a public constructor that takes an Element; any exception that
      // constructor throws arrives wrapped in an InvocationTargetException.
      section.getConstructor(Element.class).newInstance(e);
    }
    catch (java.lang.reflect.InvocationTargetException ite)
    {
      Throwable t = ite.getCause();
      if (t instanceof MDSException)
        return ((MDSException)t).getErrorMsgKey();
      // Any cause that is not an MDSException is cast to MDSRuntimeException; a cause of another
      // type would fail the test with a ClassCastException.
      return ((MDSRuntimeException)t).getErrorMsgKey();
    }
    // Reached only when construction succeeded, which every rule case counts as a failure; fail
    // throws, so the return is never reached.
    fail("no exception");
    return null;
  }

  @Test
  public void sectionsFromFile() throws Exception
  {
    DOMParser parser = new DOMParser();
    parser.setPreserveWhitespace(false);
    parser.parse(getClass().getResource("mds-config.xml"));
    XMLDocument doc = parser.getDocument();

    URL[] xsds = new TypeConfig(section(doc, "type-config")).getXSDs();
    assertEquals(2, xsds.length);
    assertEquals(new URL("http://example.com/xsd/page.xsd"), xsds[0]);
    // Schema URLs come back in file order, and the relative path in the second entry must resolve
    // to a file URL against the working directory.
    assertEquals(new File("schemas/region.xsd").toURI().toURL(), xsds[1]);

    CustConfig cust = new CustConfig(section(doc, "cust-config"));
    assertEquals(2, cust.getMappings().length);
    CustClassList acme = cust.findMapping("/com/acme/pages/home.xml", null, null);
    assertEquals(1, acme.size());
    assertTrue(acme.item(0).getClass() == SiteCC.class);
    CustClassList other = cust.findMapping("/com/other/p.xml", "urn:pages", "page");
    assertEquals(2, other.size());
    assertEquals("user", other.item(0).getName());
    // A wrong namespace must find no mapping, and so must a folder whose name only begins with
    // acme, so a match requires whole path segments.
    assertNull(cust.findMapping("/com/other/p.xml", "urn:reports", "page"));
    assertNull(cust.findMapping("/com/acmeX/p.xml", null, null));

    MetadataStoreConfig store = new MetadataStoreConfig(section(doc, "metadata-store"));
    assertEquals("oracle.mds.persistence.stores.file.FileMetadataStore", store.getClassName());
    assertEquals("s1", store.getId());
    Map props = store.getProperties();
    // Two properties are expected, and only metadata-path is checked by value.
    assertEquals(2, props.size());
    assertEquals("/data/mds", props.get("metadata-path"));
  }

  @Test
  public void sectionsInCode() throws Exception
  {
    URL xsd = new URL("http://example.com/a.xsd");
    assertEquals(xsd, new TypeConfig(new URL[] {xsd}).getXSDs()[0]);
    CustClassList site = new CustClassList(new CustomizationClass[] {new SiteCC()});
    CustClassList user = new CustClassList(new CustomizationClass[] {new UserCC()});
    CustConfig cust = new CustConfig(new CustClassListMapping[] {
        new CustClassListMapping("/a", "urn:x", null, site),
        new CustClassListMapping("/", null, null, user)});
    // The /a mapping with urn:x wins over the root mapping. A different namespace falls back to
    // the root mapping's user list, and so does /ab.xml, whose name only starts with a.
    assertEquals(site, cust.findMapping("/a/b.xml", "urn:x", "page"));
    assertEquals(user, cust.findMapping("/a/b.xml", "urn:y", "page"));
    assertEquals(user, cust.findMapping("/ab.xml", "urn:x", "page"));
  }

  @Test
  public void sectionRules() throws Exception
  {
    // The XML is split at the class name so each case can put its own class between open and
    // close.
    String open = "<cust-config xmlns='" + NS + "'><match path='/a/'><customization-class name='";
    String close = "'/></match></cust-config>";
    assertEquals("CONFIG_INVALID_ELEMENT",
                 key("<type-config xmlns='urn:wrong'/>", TypeConfig.class));
    // A cust-config root passed to TypeConfig gets the invalid-data key, not the invalid-element
    // key that the wrong namespace above gets.
    assertEquals("CONFIG_INVALID_DATA",
                 key("<cust-config xmlns='" + NS + "'/>", TypeConfig.class));
    // A class that loads but is not a customization class gives a different key from a class that
    // cannot be loaded.
    assertEquals("CONFIG_CUST_INVALID_CLASS", key(open + "java.lang.String" + close, CustConfig.class));
    assertEquals("CLASS_LOAD_FAIL", key(open + "no.such.Class" + close, CustConfig.class));
    assertEquals("DUPLICATE_NS_MAPPING", key("<cust-config xmlns='" + NS + "'><match path='/a/'/>" +
                                             "<match path='/a/'/></cust-config>", CustConfig.class));
    // A metadata-store element with only an id attribute is rejected as having an invalid property
    // value.
    assertEquals("ERROR_INVALID_PROPERTY_VALUE",
                 key("<metadata-store xmlns='" + NS + "' id='x'/>", MetadataStoreConfig.class));
    assertEquals("CONFIG_INVALID_TYPE_DEF", key("<type-config xmlns='" + NS + "'><type-definitions>" +
                                                "<url>nourl</url></type-definitions></type-config>",
                                                TypeConfig.class));
    try
    {
      // Building the section directly, without reflection, checks that the runtime exception also
      // carries a readable message naming the element.
      new TypeConfig(parse("<type-config xmlns='urn:wrong'/>").getDocumentElement());
      fail();
    }
    catch (MDSRuntimeException e)
    {
      assertTrue(e.getErrorMessage().startsWith("The configuration element type-config is not valid."));
    }
  }
}
