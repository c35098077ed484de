/*
 * Writes a schema, a base page and a site customization for layer value s1 into a temporary
 * directory. It then builds an MDS instance whose type config reads that schema, whose store is
 * that directory, and whose single customization mapping covers "/". A single session, created
 * before all tests and shared by them, returns the customized page. The tests read it as typed
 * MElements, as merged XML, and through EL expressions evaluated by MDSResolver.
 */
package oracle.mds.melement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.mds.config.CustClassListMapping;
import oracle.mds.config.CustConfig;
import oracle.mds.config.MDSConfig;
import oracle.mds.config.PConfig;
import oracle.mds.config.TypeConfig;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.RestrictedSession;
import oracle.mds.cust.CacheHint;
import oracle.mds.cust.CustClassList;
import oracle.mds.cust.CustomizationClass;
import oracle.mds.el.MDSResolver;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.el.ELUtils;
import oracle.mds.persistence.stores.file.FileMetadataStore;
import oracle.mds.xml.MergedXML;

import org.junit.BeforeClass;
import org.junit.Test;

public class MElementTest
{
  /**
   * Always answers s1 for the site layer, so every read applies
   * store/app/mdssys/cust/site/s1/page_xml.xml.
   */
  public static class SiteCC extends CustomizationClass
  {
    public String getName() { return "site"; }
    public CacheHint getCacheHint() { return CacheHint.ALL_USERS; }
    public String[] getValue(RestrictedSession s, MetadataObject mo) { return new String[] { "s1" }; }
  }

  /**
   * A single READ_COMMITTED session created in setUp and shared read-only by all tests.
   */
  private static MDSSession sSession;

  @BeforeClass
  public static void setUp() throws Exception
  {
    File dir = Files.createTempDirectory("melement").toFile();
    // count is xs:int and item's size is xs:int, which is what makes typed values come back as
    // Integer. color defaults to blue, and mixed content lets item hold text and CDATA.
    write(dir, "page.xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:p' xmlns='urn:p' elementFormDefault='qualified'>"
      + "<xs:element name='page'><xs:complexType><xs:sequence><xs:element name='count' type='xs:int'/><xs:element ref='item' maxOccurs='unbounded'/></xs:sequence></xs:complexType></xs:element>"
      + "<xs:element name='item'><xs:complexType mixed='true'><xs:attribute name='id' type='xs:string'/><xs:attribute name='size' type='xs:int'/>"
      + "<xs:attribute name='color' type='xs:string' default='blue'/></xs:complexType></xs:element></xs:schema>");
    write(dir, "store/app/page.xml", "<page xmlns='urn:p'><count>42</count><item id='i1' size='7' xmlns:q='urn:q' q:note='n'>one <![CDATA[<b>]]></item>"
      + "<item id='i2'/></page>");
    // The steps apply in order. Inserting i3 after i1 gives count, i1, i3, i2; replacing i2 with
    // i4 gives count, i1, i3, i4; moving i1 after i3 gives count, i3, i1, i4. i4's size is an EL
    // expression that reads i1's size.
    write(dir, "store/app/mdssys/cust/site/s1/page_xml.xml", "<customization xmlns='http://xmlns.oracle.com/mds' customizes='/app/page.xml'>"
      + "<insert after='i1'><item xmlns='urn:p' id='i3'/></insert><replace node='i2'><item xmlns='urn:p' id='i4' size=\"${value['/app/page.xml#i1/@size']}\"/></replace>"
      + "<move node='i1' after='i3'/></customization>");
    // The mapping at "/" applies the site class to every document path.
    CustConfig cust = new CustConfig(new CustClassListMapping[] {
      new CustClassListMapping("/", null, null, new CustClassList(new CustomizationClass[] { new SiteCC() })) });
    MDSConfig cfg = new MDSConfig(new TypeConfig(new URL[] { new File(dir, "page.xsd").toURI().toURL() }),
                                  new PConfig(new FileMetadataStore(new File(dir, "store").getPath())), cust);
    sSession = MDSInstance.getOrCreateInstance("melement-test", cfg).createSession(IsolationLevel.READ_COMMITTED, null, null, null);
  }

  /**
   * Creates missing parent directories and replaces any existing file.
   */
  private static void write(File dir, String name, String text) throws Exception
  {
    File f = new File(dir, name);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes("UTF-8"));
  }

  @Test
  public void readsTheCustomizedObjectAsTypedMElements() throws Exception
  {
    MetadataObject mo = sSession.getMetadataObject("/app/page.xml");
    MElement top = mo.getMElement();
    MNodeList children = top.getChildren();
    // The schema type turns the text "42" into Integer 42.
    assertEquals(Integer.valueOf(42), ((MElement)children.item(0)).getElementValue());
    assertEquals("i3", ((MElement)children.item(1)).getLocalRef());
    MElement i1 = (MElement)children.item(2);
    assertEquals(Integer.valueOf(7), i1.getAttributeValue("size"));
    // color is absent from i1 in the file and comes from the schema default.
    assertEquals("blue", i1.getAttributeValue("color"));
    // DOM node type 4 is CDATA_SECTION_NODE; i1's children are the text "one " followed by the
    // CDATA section.
    assertEquals(4, i1.getChildren().item(1).getNodeType());
    assertEquals("i4", mo.getMElement(null, "i4").getLocalRef());
    // i2 was replaced, so a lookup by its id finds nothing.
    assertNull(mo.getMElement(null, "i2"));
    assertEquals(4, children.length());
  }

  @Test
  public void streamsTheMergedXML() throws Exception
  {
    String xml = new String(MergedXML.getXMLInputStream("/app/page.xml", sSession).readAllBytes(), "UTF-8");
    // The merged stream keeps the expression text unevaluated and adds the default color to every
    // item. Inserted elements keep the xmlns they were written with.
    assertEquals("<page xmlns=\"urn:p\"><count>42</count><item xmlns=\"urn:p\" id=\"i3\" color=\"blue\"/>"
                 + "<item id=\"i1\" size=\"7\" xmlns:q=\"urn:q\" q:note=\"n\" color=\"blue\">one <![CDATA[<b>]]></item>"
                 + "<item xmlns=\"urn:p\" id=\"i4\" size=\"${value['/app/page.xml#i1/@size']}\" color=\"blue\"/></page>",
                 xml.substring(xml.indexOf("<page")));
  }

  @Test
  public void evaluatesAttributeExpressionsThroughTheResolver() throws Exception
  {
    MDSResolver resolver = new MDSResolver(sSession);
    MElement i4 = sSession.getMetadataObject("/app/page.xml").getMElement(null, "i4");
    // Read through the resolver, the expression resolves to i1's size, 7, typed as Integer by the
    // schema.
    assertEquals(Integer.valueOf(7), i4.getAttributeValue(null, "size", resolver));
    // value is also reachable as mds.value, and the literal "x" is concatenated with the result.
    assertEquals("x7", ELUtils.parseExpression("x${mds.value['/app/page.xml#i1/@size']}", String.class).getValue(resolver));
    // xmlns(p=urn:q) binds a prefix inside the reference itself, so p:note matches i1's q:note
    // attribute and yields "n".
    assertEquals("n", ELUtils.parseExpression("${value['/app/page.xml#xmlns(p=urn:q)i1/@p:note']}", String.class).getValue(resolver));
    try
    {
      // The q prefix is bound only in the document, not in the reference, so resolution throws.
      ELUtils.parseExpression("${value['/app/page.xml#i1/@q:note']}", String.class).getValue(resolver);
      throw new AssertionError("a prefixed name needs its xmlns(...)");
    }
    catch (MDSRuntimeException expected)
    {
    }
  }

  @Test
  public void setsAndConvertsExpressionValues() throws Exception
  {
    // A value set under mds.* is read back as a variable of that name.
    MDSResolver resolver = new MDSResolver(sSession);
    // The stored string "1 2 3" is split and converted using the xs:int type given at parse time,
    // which produces Integers 1, 2 and 3 in an ArrayList.
    ELUtils.parseExpression("${mds['nums']}", Object.class).setValue(resolver, "1 2 3");
    assertEquals(new ArrayList(Arrays.asList(1, 2, 3)),
                 ELUtils.parseExpression("${nums}", ArrayList.class, "xs:int").getValue(resolver));
    try
    {
      // Assigning to the bare mds variable throws; setValue needs an indexed entry.
      ELUtils.parseExpression("${mds}", Object.class).setValue(resolver, "v");
      throw new AssertionError("a variable alone cannot be set");
    }
    catch (MDSRuntimeException expected)
    {
    }
  }
}
