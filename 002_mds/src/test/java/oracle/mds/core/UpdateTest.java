/*
 * Checks edits made on mutable metadata objects and saved by flushChanges against the files of a
 * temporary copy of the example store. setUp builds a new store and the instance "u" through
 * MDSSessionTest.config. A session whose "groups" is set then writes into that GroupCC layer, and
 * one without groups writes into the base document. tearDown releases "u", so each test starts
 * from a fresh store. Results are checked as files on disk or as normalized XML read back through
 * a new session.
 */
package oracle.mds.core;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamResult;

import oracle.mds.internal.model.event.dom.DOMMutationEventAdapter;
import oracle.mds.internal.util.DOMUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import static org.junit.Assert.*;

/**
 * Edits saved on a file store holding a copy of the example's base document (run from 002_mds).
 */
public class UpdateTest
{
  private static final String NS = "http://example.com/page";
  private static final String PAGE = "/mysite/page.xml";
  /**
   * Root of this test's store copy; it is replaced in every setUp.
   */
  private File mStore;
  private MDSInstance mMDS;

  @Before
  public void setUp() throws Exception
  {
    mStore = Files.createTempDirectory("mds").toFile();
    Path page = new File(mStore, "mysite/page.xml").toPath();
    Files.createDirectories(page.getParent());
    Files.copy(new File("src/example/store" + PAGE).toPath(), page);
    // Same layer setup as MDSSessionTest, but under its own instance name and store.
    mMDS = MDSInstance.getOrCreateInstance("u", MDSSessionTest.config(mStore.getAbsolutePath()));
  }

  @After
  public void tearDown()
  {
    MDSInstance.releaseInstance("u");
  }

  private MDSSession session(String site)
  {
    return session(site, null);
  }

  private MDSSession session(String site, java.util.Locale locale)
  {
    MDSSession s = mMDS.createSession(IsolationLevel.READ_COMMITTED, locale, null, null);
    // The site value becomes the layer value; null means no layer and edits go to the base.
    s.setProperty("groups", site);
    return s;
  }

  private static Element byId(Document doc, String id)
  {
    // Scans all elements of any namespace and returns the first whose id matches, or null.
    org.w3c.dom.NodeList all = doc.getElementsByTagNameNS("*", "*");
    for (int i = 0; i < all.getLength(); i++)
    {
      if (id.equals(((Element)all.item(i)).getAttribute("id")))
        return (Element)all.item(i);
    }
    return null;
  }

  /** Every kind of edit: set and remove an attribute, insert, move, delete and replace. */
  private static void edit(Document doc)
  {
    // The base holds title1 and item1. Traced: title1 gets text Hello, item1 loses text, item2 is
    // appended and then moved before item1, and item3 is appended and removed again. item1 is
    // replaced by item4, leaving title1, item2, item4.
    Element page = doc.getDocumentElement();
    byId(doc, "title1").setAttribute("text", "Hello");
    byId(doc, "item1").removeAttribute("text");
    Element item2 = doc.createElementNS(NS, "item");
    item2.setAttribute("id", "item2");
    item2.setAttribute("text", "News");
    page.appendChild(item2);
    Element item3 = doc.createElementNS(NS, "item");
    item3.setAttribute("id", "item3");
    page.appendChild(item3);
    page.insertBefore(item2, byId(doc, "item1"));
    page.removeChild(item3);
    Element item4 = doc.createElementNS(NS, "item");
    item4.setAttribute("id", "item4");
    page.replaceChild(item4, byId(doc, "item1"));
  }

  private static String xml(Document doc) throws Exception
  {
    StringWriter w = new StringWriter();
    DOMUtil.writeDocToStream(doc, new StreamResult(w));
    // Strips whitespace between tags, empty default-namespace declarations and the XML
    // declaration, so that serializations of the same tree compare as equal.
    return w.toString().replaceAll(">\\s+<", "><").replaceAll("\\s*xmlns=\"\"", "")
      .replaceFirst("^<\\?xml[^>]*>", "");
  }

  private String file(String path) throws Exception
  {
    // Raw UTF-8 text of a store file, with path relative to the store root.
    return new String(Files.readAllBytes(new File(mStore, path).toPath()), "UTF-8");
  }

  private String edited(String site) throws Exception
  {
    MDSSession s = session(site);
    // getMutableMO gives an editable object; the DOM of getMetadataObject refuses edits (see
    // sharedContentRefusesEdits).
    MetadataObject mo = s.getMutableMO(s.getMOReference(PAGE));
    Document doc = mo.getDocument();
    edit(doc);
    // The edits count as pending changes until the flush and are cleared by it.
    assertTrue(s.hasChanges());
    s.flushChanges();
    assertFalse(s.hasChanges());
    return xml(doc);
  }

  @Test
  public void editsUnderLayerGoToCustomization() throws Exception
  {
    String base = file(PAGE);
    String edited = edited("s1");
    // With a layer the base file stays byte for byte the same. The changes go to a customization
    // file under group/s1 named page_xml.xml.
    assertEquals(base, file(PAGE));
    assertTrue(new File(mStore, "mysite/mdssys/cust/group/s1/page_xml.xml").exists());
    assertEquals(edited, xml(session("s1").getMetadataObject(PAGE).getDocument()));
    // Site s2 has no layer file and still reads the base content.
    assertEquals(xml(DOMUtil.parse(new org.xml.sax.InputSource(new java.io.StringReader(base)))),
                 xml(session("s2").getMetadataObject(PAGE).getDocument()));
  }

  @Test
  public void editsWithoutLayerChangeBase() throws Exception
  {
    String edited = edited(null);
    // Without a layer the base file itself holds the edited tree, and no mdssys directory is made.
    assertEquals(edited, xml(DOMUtil.parse(new org.xml.sax.InputSource(
      new java.io.StringReader(file(PAGE))))));
    assertFalse(new File(mStore, "mysite/mdssys").exists());
    assertEquals(edited, xml(session(null).getMetadataObject(PAGE).getDocument()));
  }

  @Test
  public void secondFlushSavesOnlyNewEdits() throws Exception
  {
    MDSSession s = session("s1");
    for (int i = 2; i <= 3; i++)
    {
      // Each round fetches the mutable object again after the previous flush.
      Element item = s.getMutableMO(s.getMOReference(PAGE)).getDocument().createElementNS(NS, "item");
      item.setAttribute("id", "item" + i);
      s.getMutableMO(s.getMOReference(PAGE)).getDocument().getDocumentElement().appendChild(item);
      s.flushChanges();
    }
    String cust = file("mysite/mdssys/cust/group/s1/page_xml.xml");
    // item2 appears once, so the second flush did not record the first insert again. split drops
    // trailing empty strings, but the attribute is never at the file's end, so parts minus one
    // counts the matches.
    assertEquals(cust, 1, cust.split("id=\"item2\"").length - 1);
    // item1 from the base plus the two inserted items.
    assertEquals(3, session("s1").getMetadataObject(PAGE).getDocument()
                 .getElementsByTagNameNS(NS, "item").getLength());
  }

  @Test
  public void cancelAndResetLeaveStore() throws Exception
  {
    String base = file(PAGE);
    MDSSession s = session("s1");
    edit(s.getMutableMO(s.getMOReference(PAGE)).getDocument());
    // cancelChanges drops the pending edits, and the flush after it has nothing to write.
    s.cancelChanges();
    assertFalse(s.hasChanges());
    s.flushChanges();
    byId(s.getMutableMO(s.getMOReference(PAGE)).getDocument(), "title1").setAttribute("text", "x");
    // reset also discards the attribute change before the flush, so neither the base nor mdssys is
    // touched.
    s.reset();
    s.flushChanges();
    assertEquals(base, file(PAGE));
    assertFalse(new File(mStore, "mysite/mdssys").exists());
  }

  @Test
  public void createReadDelete() throws Exception
  {
    MDSSession s = session(null);
    // A new DOM with only a root page element serves as the content of a new object.
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element page = doc.createElementNS(NS, "page");
    page.setAttribute("id", "p2");
    doc.appendChild(page);
    s.createMetadataObject("/mysite/p2.xml", doc);
    s.flushChanges();
    assertEquals("p2", session(null).getMetadataObject("/mysite/p2.xml").getDocument()
                 .getDocumentElement().getAttribute("id"));

    s = session(null);
    s.deleteMetadataObject(s.getMOReference("/mysite/p2.xml"));
    s.flushChanges();
    // The flushed delete removes the file, and a later read reports it as not found.
    assertFalse(new File(mStore, "mysite/p2.xml").exists());
    try
    {
      session(null).getMetadataObject("/mysite/p2.xml");
      fail();
    }
    catch (MetadataNotFoundException e)
    {
    }

    // deleted and created again in one session, the object is read back there
    s = session(null);
    // Without a flush, the same session reads back the object it created after the delete.
    s.deleteMetadataObject(s.getMOReference(PAGE));
    s.createMetadataObject(PAGE, doc);
    assertEquals("p2", s.getMetadataObject(PAGE).getDocument().getDocumentElement()
                 .getAttribute("id"));
  }

  @Test
  public void sharedContentRefusesEdits() throws Exception
  {
    Document doc = session(null).getMetadataObject(PAGE).getDocument();
    try
    {
      byId(doc, "title1").setAttribute("text", "x");
      fail();
    }
    catch (DOMMutationEventAdapter.ChangeRefusedError e)
    {
      // The DOM of an object that is not mutable rejects the change with ChangeRefusedError,
      // caused by UnsupportedOperationException.
      assertTrue(e.getCause() instanceof UnsupportedOperationException);
    }
  }

  @Test
  public void extendedMetadataSavedByFlush() throws Exception
  {
    MDSSession s = session(null);
    ExtendedMetadata mdx = s.getMutableMO(s.getMOReference(PAGE)).getExtendedMetadata();
    mdx.add(Predicate.CREATOR, "Ann");
    mdx.add(Predicate.TITLE, "Home");
    s.flushChanges();

    s = session(null);
    mdx = s.getMutableMO(s.getMOReference(PAGE)).getExtendedMetadata();
    assertEquals("[Ann]", mdx.getValue(Predicate.CREATOR).toString());
    // update and delete report true for existing predicates; after the flush the title predicate
    // is absent or empty.
    assertTrue(mdx.update(Predicate.CREATOR, "Bob"));
    assertTrue(mdx.delete(Predicate.TITLE));
    s.flushChanges();
    ExtendedMetadata read = session(null).getMetadataObject(PAGE).getExtendedMetadata();
    assertEquals("[Bob]", read.getValue(Predicate.CREATOR).toString());
    assertTrue(read.getValue(Predicate.TITLE) == null || read.getValue(Predicate.TITLE).isEmpty());
  }

  @Test
  public void translatableEditGoesToXliff() throws Exception
  {
    String xlf = "mysite/mdssys/trans/fr/page_xml.xlf";
    // Copies the French XLIFF into the store, so French edits have a translation file to go to.
    Files.createDirectories(new File(mStore, xlf).toPath().getParent());
    Files.copy(new File("src/example/store", xlf).toPath(), new File(mStore, xlf).toPath());
    // Edits in a French session: changed texts are saved in the XLIFF, while the new element goes
    // into the base.
    MDSSession s = session(null, java.util.Locale.FRENCH);
    Document doc = s.getMutableMO(s.getMOReference(PAGE)).getDocument();
    byId(doc, "title1").setAttribute("text", "Bienvenue");
    byId(doc, "item1").setAttribute("text", "Des produits");
    Element item2 = doc.createElementNS(NS, "item");
    item2.setAttribute("id", "item2");
    doc.getDocumentElement().appendChild(item2);
    s.flushChanges();
    // The source text stays English, and the saved file holds exactly two translation units.
    assertTrue(file(xlf).contains("<source>Welcome</source>"));
    assertEquals(2, file(xlf).split("<trans-unit ").length - 1);
    assertFalse(file(PAGE).contains("Bienvenue"));
    assertTrue(file(PAGE).contains("item2"));
    // The French session reads the translated title; the default session still reads the base
    // text.
    assertEquals("Bienvenue", byId(session(null, java.util.Locale.FRENCH).getMetadataObject(PAGE)
                                   .getDocument(), "title1").getAttribute("text"));
    assertEquals("Welcome", byId(session(null).getMetadataObject(PAGE).getDocument(), "title1")
                 .getAttribute("text"));
  }

  private void customize(String site) throws Exception
  {
    MDSSession s = session(site);
    // Sets title1's text to the site name, so each layer can be told apart when read.
    byId(s.getMutableMO(s.getMOReference(PAGE)).getDocument(), "title1").setAttribute("text", site);
    s.flushChanges();
  }

  private String title(String site) throws Exception
  {
    return byId(session(site).getMetadataObject(PAGE).getDocument(), "title1").getAttribute("text");
  }

  @Test
  public void deleteCustomizations() throws Exception
  {
    customize("s1");
    customize("s2");
    customize("s3");
    MDSSession s = session("s1");
    // deleteCustomization removes only the layer value of this session, s1; s2 keeps its title.
    s.deleteCustomization(s.getMOReference(PAGE), new MDSSessionTest.GroupCC());
    s.flushChanges();
    assertEquals("Welcome", title("s1"));
    assertEquals("s2", title("s2"));

    s = session(null);
    // deleteAllCustomizations with GroupCC removes the layers of every value.
    s.deleteAllCustomizations(s.getMOReference(PAGE), new MDSSessionTest.GroupCC());
    s.flushChanges();
    assertEquals("Welcome", title("s2"));
    assertEquals("Welcome", title("s3"));

    customize("s1");
    s = session(null);
    // Without a class argument, the new s1 layer is removed too.
    s.deleteAllCustomizations(s.getMOReference(PAGE));
    s.flushChanges();
    assertEquals("Welcome", title("s1"));
  }
}
