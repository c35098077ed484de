/*
 * Builds a source tree with home.xml, list.xml, customizations in the site and user layers, fr and
 * de-DE translations and an rdf. Most tests transfer /a/home.xml into a target file store with a
 * single TransferOption, using TransferUnitList.create and then MDSTransfer, and compare a sorted
 * listing of the target's files. The other checks cover the error for a missing document, the
 * option error for a missing translation, and TypeFilter's choice by root element.
 */
package oracle.mds.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.mds.config.CustClassListMapping;
import oracle.mds.config.CustConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.RestrictedSession;
import oracle.mds.cust.CacheHint;
import oracle.mds.cust.CustClassList;
import oracle.mds.cust.CustomizationClass;
import oracle.mds.exception.MDSException;
import oracle.mds.internal.transfer.TransferUtil;
import oracle.mds.persistence.stores.file.FileMetadataStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MDSTransfer over a TransferUnitList, and the associated documents each option selects.
 */
public class MDSTransferTest
{
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();
  private File mSrc;
  private File mTgt;

  /**
   * Its name, site, matches the site layer folder under mdssys/cust. getValue returns null for
   * every object.
   */
  public static class SiteCC extends CustomizationClass
  {
    public String getName() { return "site"; }
    public CacheHint getCacheHint() { return CacheHint.ALL_USERS; }
    public String[] getValue(RestrictedSession s, MetadataObject mo) { return null; }
  }

  /**
   * Only paths ending in home.xml get a page root in urn:p. a/list.xml, and also home_xml.xml,
   * whose last eight characters are _xml.xml, get <other/>.
   */
  private static void write(File root, String path) throws Exception
  {
    File f = new File(root, path);
    f.getParentFile().mkdirs();
    FileWriter w = new FileWriter(f);
    w.write(path.endsWith("home.xml") ? "<page xmlns='urn:p'/>" : "<other/>");
    w.close();
  }

  @Before
  public void setUp() throws Exception
  {
    mSrc = mTmp.newFolder("src");
    mTgt = mTmp.newFolder("tgt");
    write(mSrc, "a/home.xml");
    write(mSrc, "a/list.xml");
    write(mSrc, "a/mdssys/cust/site/s1/home_xml.xml");
    write(mSrc, "a/mdssys/cust/user/u1/home_xml.xml");
    write(mSrc, "a/mdssys/trans/fr/home_xml.xlf");
    write(mSrc, "a/mdssys/trans/de-DE/home_xml.xlf");
    write(mSrc, "a/mdssys/mdx/home_xml.rdf");
  }

  /** Transfers /a/home.xml with the options; returns the target's files. */
  private String transfer(CustConfig cust, TransferOption option) throws Exception
  {
    // cust may be null, as most tests pass; the customization test passes a CustConfig to limit
    // layers.
    MDSInstance src = TransferUtil.createMDSInstance(null, cust, new FileMetadataStore(mSrc.getPath()), null);
    MDSInstance tgt = TransferUtil.createMDSInstance(null, null, new FileMetadataStore(mTgt.getPath()));
    TransferUnitList units = TransferUnitList.create(src, Arrays.asList("/a/home.xml"),
                                                     new TransferOptions(new TransferOption[] {option}),
                                                     true, true);
    MDSTransfer.getInstance(src).transfer(tgt, units, false);
    // The listing reads the field mTgt, so a test that points mTgt at a new folder gets a fresh
    // target.
    return files(mTgt, "");
  }

  /** The paths of the files below dir, sorted. */
  private static String files(File dir, String prefix)
  {
    // Each directory's names are sorted and each file ends with a space. A tree holding a/home.xml
    // and a/mdssys/mdx/home_xml.rdf gives "a/home.xml a/mdssys/mdx/home_xml.rdf ".
    String result = "";
    String[] names = dir.list();
    Arrays.sort(names);
    for (int i = 0; i < names.length; i++)
    {
      File f = new File(dir, names[i]);
      result += f.isDirectory() ? files(f, prefix + names[i] + "/") : prefix + names[i] + " ";
    }
    return result;
  }

  @Test
  public void extendedMetadataAndMissingDocument() throws Exception
  {
    // The extended-metadata option adds only the rdf; customizations and translations stay behind.
    assertEquals("a/home.xml a/mdssys/mdx/home_xml.rdf ", transfer(null, new ExtendedMetadataOption()));
    MDSInstance src = TransferUtil.createMDSInstance(null, new FileMetadataStore(mSrc.getPath()));
    try
    {
      // The missing document is reported when the list is created, before any transfer.
      TransferUnitList.create(src, Arrays.asList("/a/missing.xml"), null, true, true);
      fail();
    }
    catch (MDSException e)
    {
      assertEquals("DOCUMENT_NOT_EXIST", e.getErrorMsgKey());
    }
  }

  @Test
  public void translationsOfTheLocalesGiven() throws Exception
  {
    try
    {
      // fr exists but it_IT does not. The transfer throws a TransferException, yet the unit itself
      // records no exception; the missing translation is an option exception.
      transfer(null, new TransOption(new Locale[] {Locale.FRENCH, Locale.ITALY}));
      fail();
    }
    catch (TransferException e)
    {
      TransferUnitResult r = (TransferUnitResult)e.getTransferUnitResultList().iterator().next();
      assertNull(r.getExceptionList());
      MDSException missing = (MDSException)r.getTransferOptionExceptionList().getExceptions().get(0);
      assertEquals("ASSOCIATEDTRANSDOC_NOT_EXIST", missing.getErrorMsgKey());
    }
    // The failure did not stop the base document and the fr translation from reaching the target.
    assertEquals("a/home.xml a/mdssys/trans/fr/home_xml.xlf ", files(mTgt, ""));
  }

  @Test
  public void customizationsOfAllLayersOrOfTheCustConfig() throws Exception
  {
    // With the third argument false, both the site and user layers are copied.
    assertEquals("a/home.xml a/mdssys/cust/site/s1/home_xml.xml a/mdssys/cust/user/u1/home_xml.xml ",
                 transfer(null, new CustOption(null, true, false)));
    CustClassList site = new CustClassList(new CustomizationClass[] {new SiteCC()});
    CustConfig cust = new CustConfig(new CustClassListMapping[] {
        new CustClassListMapping("/a", null, null, site)});
    // A new target keeps the first transfer's files out of the second listing.
    mTgt = mTmp.newFolder("tgt2");
    assertEquals("a/home.xml a/mdssys/cust/site/s1/home_xml.xml ",
                 transfer(cust, new CustOption(null, true, true)));
  }

  @Test
  public void typeFilterKeepsDocumentsOfTheRootElementsGiven() throws Exception
  {
    MDSInstance src = TransferUtil.createMDSInstance(null, new FileMetadataStore(mSrc.getPath()), null);
    TransferUnitList units = TransferUnitList.create(src, Arrays.asList("/a/home.xml", "/a/list.xml"),
                                                     null, true, true);
    // list.xml's root is <other/>, not the urn:p page element, so only home.xml is kept.
    TransferUnitList kept = new TypeFilter(src, Collections.singleton(QualifiedName.getQualifiedName("urn:p", "page")))
                              .filter(units);
    assertEquals(1, kept.size());
    assertEquals("/a/home.xml", ((TransferUnit)kept.iterator().next()).getDocumentName().getAbsoluteName());
  }
}
