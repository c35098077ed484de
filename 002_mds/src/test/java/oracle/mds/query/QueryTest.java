/*
 * Runs queries against an MDS instance and checks the results as strings. Each test writes small
 * XML documents into a temporary folder or a jar, opens an instance over a file store or
 * class-path store, builds a Query from conditions, and reads documents, elements, objects or
 * package contents. The helpers list, ordered and names flatten the SearchResult iterators into
 * strings for assertEquals.
 */
package oracle.mds.query;

import static oracle.mds.persistence.FileMetadataStoreTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.mds.config.MDSConfig;
import oracle.mds.config.PConfig;
import oracle.mds.config.TypeConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSReference;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.persistence.ClassPathMetadataStoreTest;
import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.stores.file.ClassPathMetadataStore;
import oracle.mds.persistence.stores.file.FileMetadataStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Queries over a file store and a class path store.
 */
public class QueryTest
{
  /**
   * JUnit gives each test a fresh root folder and deletes it afterwards, so files() always starts
   * from an empty tree.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Namespace of the page, form and field elements that files() writes.
   */
  static final String P = "urn:p";

  /**
   * Static and never reset, so each call to mds in one JVM run passes a name no earlier call used,
   * such as query0 and then query1.
   */
  static int sInstances;

  MDSInstance mds(MetadataStore store) throws Exception
  {
    // The TypeConfig has an empty URL array, and the store goes into the PConfig.
    return MDSInstance.getOrCreateInstance("query" + sInstances++,
      new MDSConfig(new TypeConfig(new URL[0]), new PConfig(store), null));
  }

  MDSInstance files() throws Exception
  {
    File d = tmp.getRoot();
    // page1 has title Home and rank 2, and fields a and b; page2 has title About and rank 10, and
    // field c with text World; form has rank 5 and one field a; other.xml has no namespace.
    write(d, "q/page1.xml", "<page xmlns='urn:p' title='Home' rank='2'><field name='a'>Hello</field>"
          + "<field name='b' ref='/q/page2.xml'/></page>");
    write(d, "q/page2.xml", "<page xmlns='urn:p' title='About' rank='10'><field name='c'>World</field></page>");
    write(d, "q/sub/form.xml", "<form xmlns='urn:p' rank='5'><field name='a'/></form>");
    write(d, "r/other.xml", "<other/>");
    return mds(new FileMetadataStore(d.getPath()));
  }

  /** Document names, or element name@document, or package names, in result order. */
  static List list(Iterator i)
  {
    List names = new ArrayList();
    while (i.hasNext())
    {
      SearchResult r = (SearchResult)i.next();
      // A package result is reported by its package name, an element result as element@document
      // (such as field@/q/page1.xml), and anything else by its document name.
      if (r.isPackage())
        names.add(r.getPackageName());
      else if (r.getElementName() != null)
        names.add(r.getElementName() + "@" + r.getDocumentName().getAbsoluteName());
      else
        names.add(r.getDocumentName().getAbsoluteName());
    }
    // Sorting makes the asserted order alphabetical, so the comparison does not depend on the
    // order the query returns results in.
    java.util.Collections.sort(names);
    return names;
  }

  /**
   * Unlike list, this keeps the query's order, so it is the helper that can check addOrdering.
   * Each element's values are joined without a separator: title Home and rank 2 give Home2.
   */
  static String ordered(Query q, String... attrs)
  {
    List values = new ArrayList();
    for (Iterator i = q.listElements(); i.hasNext();)
    {
      SearchResult r = (SearchResult)i.next();
      String v = "";
      for (String a : attrs)
        v += r.getAttributeValue(a);
      values.add(v);
    }
    return values.toString();
  }

  static String names(MDSInstance mds, Condition c)
  {
    return list(Query.create(mds, c).listDocuments()).toString();
  }

  @Test
  public void listsDocumentsElementsObjectsAndPackageContents() throws Exception
  {
    MDSInstance mds = files();
    // Only /q/page1.xml and /q/page2.xml match page%. /q/sub/form.xml sits in a subpackage, and
    // this call does not pass the third flag.
    assertEquals("[/q/page1.xml, /q/page2.xml]", names(mds, new NameCondition("/q", "page%")));
    assertEquals("[/q/page1.xml]", names(mds, new TopLevelElementCondition("page", P)
                                           .and(new AttributeCondition("title", "=", "Home"))));

    Query q = Query.create(mds, new ElementCondition("field", P).and(new AttributeCondition("name", "=", "a")));
    // page1's field b and page2's field c fail the name test, which leaves one field each in page1
    // and form.
    assertEquals("[field@/q/page1.xml, field@/q/sub/form.xml]", list(q.listElements()).toString());

    q = Query.create(mds, new TopLevelElementCondition("page", P));
    q.addRetrievedAttribute("title");
    q.addOrdering("title", true);
    assertEquals("[About, Home]", ordered(q, "title"));
    // The title ordering is cleared first, so only rank orders the second listing.
    q.removeOrdering();
    q.addOrdering("rank", false);
    assertEquals("[Home2, About10]", ordered(q, "title", "rank"));

    // The lower-case "world" matches page2's text World.
    assertEquals("[field@/q/page2.xml]",
                 list(Query.create(mds, new TextCondition("world")).listElements()).toString());
    Iterator refs = Query.create(mds, new TextCondition("world")).listObjects();
    assertEquals("/q/page2.xml", ((oracle.mds.core.MOReference)refs.next()).getName());
    assertEquals(false, refs.hasNext());

    // The subpackage appears as its own entry /q/sub, not as the form.xml inside it.
    assertEquals("[/q/page1.xml, /q/page2.xml, /q/sub]",
                 list(Query.create(mds, new NameCondition("/q", "%")).listPackageContents()).toString());
  }

  @Test
  public void combinesConditions() throws Exception
  {
    MDSInstance mds = files();
    // The value is an Integer, and page2's rank 10 passes: as text, "10" would sort below "3".
    // page1's rank 2 fails.
    assertEquals("[/q/page2.xml, /q/sub/form.xml]",
                 names(mds, new AttributeCondition("rank", ">", Integer.valueOf(3))));
    assertEquals("[/q/page1.xml, /q/sub/form.xml]",
                 names(mds, new AttributeCondition("title", "LIKE", "H%")
                            .or(new TopLevelElementCondition("form", P))));
    assertEquals("[/q/page1.xml, /q/page2.xml]",
                 names(mds, new AttributeCondition("title", new String[] { "Home", "About" })));
    // a term holding another term's conditions and more adds nothing to their OR
    Condition rank = new AttributeCondition("rank", ">", Integer.valueOf(3));
    assertEquals("[/q/page2.xml, /q/sub/form.xml]",
                 names(mds, rank.or(rank.and(new TopLevelElementCondition("form", P)))));
    // With the third argument true, the match reaches documents in subpackages at every depth,
    // here /q/sub and /r.
    assertEquals("[/q/page1.xml, /q/page2.xml, /q/sub/form.xml, /r/other.xml]",
                 names(mds, new NameCondition("/", "%", true)));
    // The upper-case pattern still finds other.xml.
    assertEquals("[/r/other.xml]", names(mds, new NameCondition("/", "OTHER.xml", true)));
    // A null namespace matches other.xml's element, which was written without xmlns.
    assertEquals("[/r/other.xml]", names(mds, new ElementCondition("other", null)));
    // a file store holds no references, so a reference condition adds no document
    assertEquals("[/q/page2.xml]", names(mds, new ReferenceCondition(MDSReference.create("/q/page2.xml"))
                                             .or(new NameCondition("/q", "%2.xml"))));
    try
    {
      // No name condition is present, so listPackageContents throws instead of returning.
      Query.create(mds, new TextCondition("x")).listPackageContents();
      fail();
    }
    catch (MDSRuntimeException e)
    {
      assertEquals("This query needs a name condition.", e.getMessage());
    }
  }

  @Test
  public void searchesInAThreadWhenNotSingleThreaded() throws Exception
  {
    MDSInstance mds = files();
    // System properties are shared by the whole JVM, so the finally clears it before later tests
    // run.
    System.setProperty("oracle.mds.query.singlethreaded", "false");
    try
    {
      // All three /q documents hold a field element; /r/other.xml has none.
      assertEquals("[/q/page1.xml, /q/page2.xml, /q/sub/form.xml]",
                   names(mds, new NameCondition("/q", "%", true).and(new ElementCondition("field", P))));
    }
    finally
    {
      System.clearProperty("oracle.mds.query.singlethreaded");
    }
  }

  @Test
  public void queriesTheClassPathStore() throws Exception
  {
    File jar = ClassPathMetadataStoreTest.jar(tmp.getRoot(), "cp/a.xml", "<page xmlns='urn:p'/>",
                                              "cp/b.xml", "<form xmlns='urn:p'/>");
    MDSInstance mds = mds(new ClassPathMetadataStore(jar.getPath()));
    // /c% matches the package /cp.
    assertEquals("[/cp/a.xml, /cp/b.xml]", names(mds, new NameCondition("/c%", "%.xml")));
    // Only b.xml has a form root.
    assertEquals("[/cp/b.xml]", names(mds, new NameCondition("/cp", "%")
                                         .and(new TopLevelElementCondition("form", P))));
  }
}
