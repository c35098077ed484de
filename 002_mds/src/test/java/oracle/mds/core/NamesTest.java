/*
 * Checks how MDS names are parsed: document and package names, references with a local part,
 * relative resolution, and local references such as ids and location paths. Valid inputs are
 * compared by equality, hash and derived parts. Invalid ones go through key(), which returns the
 * message key of the ReferenceException each one throws.
 */
package oracle.mds.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import oracle.mds.internal.util.NamingUtil;

import org.junit.Test;

/**
 * Document, package and metadata object names, MDS references and local references.
 */
public class NamesTest
{
  /**
   * Target type for the lambdas below; unlike Runnable it may throw the checked
   * ReferenceException.
   */
  private interface Parse
  {
    void run() throws ReferenceException;
  }

  /**
   * Returns the key of the expected exception. Reaching fail means the input was accepted. fail
   * throws an AssertionError, so the return after it is never reached.
   */
  private static String key(Parse p)
  {
    try
    {
      p.run();
    }
    catch (ReferenceException e)
    {
      return e.getErrorMsgKey();
    }
    fail("accepted");
    return null;
  }

  @Test
  public void namesAndReferences() throws Exception
  {
    // A plain document name is an MOName, split at the last slash into package and local name. The
    // two-argument form builds an equal name.
    DocumentName doc = DocumentName.create("/com/acme/pages/home.xml");
    assertTrue(doc instanceof MOName);
    assertEquals("/com/acme/pages", doc.getPackageName());
    assertEquals("home.xml", doc.getLocalName());
    assertEquals(doc, DocumentName.create("/com/acme/pages", "home.xml"));

    // A customization document sits under mdssys/cust/<layer>/<value>/ with an extra .xml and is
    // not an MOName.
    DocumentName cust = DocumentName.create("/com/acme/pages/mdssys/cust/site/s1/home.xml.xml");
    assertFalse(cust instanceof MOName);
    assertTrue(cust.isCustomizationDocName());
    assertTrue(DocumentName.create("/com/acme/mdssys/trans/fr-FR/home.xlf").isTranslationDocName());
    assertTrue(NamingUtil.generateMDXDocName((MOName)doc).isMDXDocName());
    // The trailing slash is dropped from the package name.
    assertEquals("/com/acme", PackageName.createPackageName("/com/acme/").getAbsoluteName());

    // The part after # becomes an Id local reference.
    MDSReference ref = MDSReference.create("/com/acme/pages/home.xml#panel1");
    assertEquals(doc, ref.getMOName());
    assertTrue(ref.getLocalReference() instanceof Id);
    assertEquals(ref, MDSReference.create((MOName)doc, Id.create("panel1")));
    // A doubled slash is normalized, so both references hash alike.
    assertEquals(MDSReference.create("/com/acme/pages//home.xml").hashCode(),
                 MDSReference.create("/com/acme/pages/home.xml").hashCode());
    assertEquals(doc, ((MOName)doc).getMDSReference().getMOName());

    MDSReference from = MDSReference.create("/com/acme/common/button.xml");
    // From /com/acme/common/button.xml the target is one level up and then into pages; resolving
    // the relative text gives the same reference back.
    assertEquals("../pages/home.xml#panel1", ref.getRelativeReference(from));
    assertEquals(ref, MDSReference.create(from, "../pages/home.xml#panel1"));
    // A bare "#b1" keeps the document of the reference it is resolved against and replaces only
    // the local part.
    assertEquals("/com/acme/common/button.xml#b1",
                 MDSReference.create(from, "#b1").getAbsoluteReference());
    assertEquals("/com/acme/pages/home.xml#b1",
                 MDSReference.create(ref, "#b1").getAbsoluteReference());

    LocalReference text = LocalReference.createLocalReference("/text()[2]");
    assertTrue(text instanceof LocationPath && text.isTextNode());
    // An id followed by a location path forms a composite. A dot splits the id into a top-level
    // ancestor and an inherited child, and an id without a dot has no inherited child.
    LocalReference composite = LocalReference.createLocalReference("panel1.child/text()[1]");
    assertTrue(composite instanceof CompositeLocalReference);
    Id id = ((CompositeLocalReference)composite).getId();
    assertEquals("panel1", id.getTopLevelAncestorId().getId());
    assertEquals("child", id.getInheritedChildId().getId());
    assertNull(Id.create("child").getInheritedChildId());
  }

  @Test
  public void invalidDocumentNames()
  {
    // Each invalid form maps to its own key: empty input, no local name, a fragment, a relative
    // name, a space or a leading digit, mdssys without a known kind, and the wrong extension for
    // cust, trans or mdx.
    assertEquals("EMPTY_REFERENCE", key(() -> DocumentName.create("")));
    assertEquals("LOCAL_NAME_MISSING", key(() -> DocumentName.create("/a/")));
    assertEquals("LOCALREF_UNEXPECTED", key(() -> DocumentName.create("/a/b.xml#x")));
    assertEquals("RELATIVEREF_UNEXPECTED", key(() -> DocumentName.create("a/b.xml")));
    assertEquals("SPECIFIC_INVALID_CHARACTER", key(() -> DocumentName.create("/a b/c.xml")));
    assertEquals("SPECIFIC_INVALID_CHARACTER", key(() -> DocumentName.create("/a/9c.xml")));
    assertEquals("INVALID_REFERENCE", key(() -> DocumentName.create("/a/mdssys/c.xml")));
    assertEquals("CUST_DOC_SHOULD_HAVE_XML_EXTN",
                 key(() -> DocumentName.create("/a/mdssys/cust/site/s1/c.txt")));
    assertEquals("TRANS_DOC_SHOULD_HAVE_XLF_EXTN",
                 key(() -> DocumentName.create("/a/mdssys/trans/fr/c.xml")));
    assertEquals("MDX_DOC_SHOULD_HAVE_RDF_EXTN",
                 key(() -> DocumentName.create("/a/mdssys/mdx/c.xml")));
    // A customization path inside a translation path is refused as a whole.
    assertEquals("CUST_TRANS_RES_PATH_ERROR",
                 key(() -> DocumentName.create("/a/mdssys/trans/fr/mdssys/cust/c.xlf")));
    assertTrue(DocumentName.isValidAbsoluteDocName("/a/b.xml"));
    // Special mdx names and mdssys packages are not valid names for ordinary documents.
    assertFalse(DocumentName.isValidAbsoluteDocName("/a/mdssys/mdx/c.xml"));
    assertFalse(DocumentName.isValidPackageName("/a/mdssys"));
  }

  @Test
  public void invalidReferences() throws Exception
  {
    MDSReference from = MDSReference.create("/a/b.xml");
    // A # with nothing after it is invalid.
    assertEquals("INVALID_REFERENCE", key(() -> MDSReference.create("/a/b.xml#")));
    // Customization documents cannot be the target of a reference.
    assertEquals("SPECIAL_DOC_UNEXPECTED",
                 key(() -> MDSReference.create("/a/mdssys/cust/s/b.xml.xml")));
    assertEquals("EMPTY_REFERENCE", key(() -> MDSReference.create(from, "")));
    // From /a/b.xml, two ".." steps climb above the root.
    assertEquals("INVALID_REFERENCE", key(() -> MDSReference.create(from, "../../c.xml")));
    // A doubled dot and a colon are specific errors; a segment that starts with a digit is a
    // generic one.
    assertEquals("SPECIFIC_INVALID_CHARACTER", key(() -> Id.create("a..b")));
    assertEquals("SPECIFIC_INVALID_CHARACTER", key(() -> Id.create("a:b")));
    assertEquals("GENERIC_INVALID_CHARACTER", key(() -> Id.create("a.1b")));
    assertEquals("LOCATION_PATH_SHOULD_START_WITH_PATH_SEPR",
                 key(() -> LocationPath.create("text()[1]")));
    // Node indexes start at 1, and node() is not an accepted step.
    assertEquals("NODE_INDEX_STARTS_AT_ONE", key(() -> LocationPath.create("/text()[0]")));
    assertEquals("INVALID_LOCATION_PATH", key(() -> LocationPath.create("/node()[1]")));
    assertEquals("ID_OR_LOCATIONPATH_EMPTY", key(() -> CompositeLocalReference.create("", "/text()")));
    // A reference with only a local part is valid as a relative reference but not as an absolute
    // one.
    assertTrue(MDSReference.isValidReference("#a.b/text()[3]"));
    assertFalse(MDSReference.isValidAbsoluteReference("#a.b"));
  }
}
