/*
 * Drives the transfer tool through mainMethod against a source tree built in setUp. That tree has
 * home.xml plus customizations in two site layers, translations in three locales (one nested under
 * a customization) and extended metadata. run rewrites the parameter file and captures stderr
 * around each call. Parameter-file errors show up as status 1 with the message on stderr.
 * Command-line errors reach the test as thrown MDSExceptions. write and store are also used by
 * MDSDeleteToolTest.
 */
package oracle.mds.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import oracle.mds.exception.MDSException;
import oracle.mds.tools.transfer.MDSTransferTool;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * mdstransfer, and the checks of its command line and parameter file.
 */
public class MDSTransferToolTest
{
  /**
   * Namespace of the metadata-store element that store builds.
   */
  static final String CONFIG_NS = "http://xmlns.oracle.com/mds/config_10_1_3_001";

  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();
  private File mSrc;
  private File mParams;

  /**
   * Creates any missing parent folders first, so nested paths such as com/acme/mdssys/... can be
   * written directly.
   */
  static void write(File root, String path, String text) throws Exception
  {
    File f = new File(root, path);
    f.getParentFile().mkdirs();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
  }

  /**
   * dir is pasted into a single-quoted attribute, so it must contain no quote or ampersand.
   */
  static String store(String dir)
  {
    return "<metadata-store xmlns='" + CONFIG_NS + "' class-name=" +
           "'oracle.mds.persistence.stores.file.FileMetadataStore'>" +
           "<property name='metadata-path' value='" + dir + "'/></metadata-store>";
  }

  @Before
  public void setUp() throws Exception
  {
    mSrc = mTmp.newFolder("src");
    mParams = new File(mTmp.getRoot(), "params.xml");
    write(mSrc, "com/acme/home.xml", "<page xmlns='urn:p'/>");
    write(mSrc, "com/acme/mdssys/cust/site/s1/home_xml.xml", "<customization/>");
    write(mSrc, "com/acme/mdssys/cust/site/s1/mdssys/trans/fr-FR/home_xml.xlf", "<xliff/>");
    write(mSrc, "com/acme/mdssys/cust/site/s2/home_xml.xml", "<customization/>");
    write(mSrc, "com/acme/mdssys/trans/fr-FR/home_xml.xlf", "<xliff/>");
    write(mSrc, "com/acme/mdssys/trans/de-DE/home_xml.xlf", "<xliff/>");
    write(mSrc, "com/acme/mdssys/trans/fr/home_xml.xlf", "<xliff/>");
    write(mSrc, "com/acme/mdssys/mdx/home_xml.rdf", "<RDF/>");
  }

  /** Runs the tool; returns its exit status and what it wrote to stderr. */
  private String run(String params, String... args) throws Exception
  {
    // Every call writes to the same params.xml and replaces what the last call wrote.
    write(mParams.getParentFile(), mParams.getName(), params);
    PrintStream err = System.err;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // The autoflushing stream sends each println into buf at once. The finally restores the real
    // stderr even when mainMethod throws, and commandLineChecks relies on that.
    System.setErr(new PrintStream(buf, true));
    try
    {
      // The parameter file always comes first, followed by the caller's arguments.
      String[] all = new String[args.length + 2];
      all[0] = "--paramfile";
      all[1] = mParams.getPath();
      System.arraycopy(args, 0, all, 2, args.length);
      // The result is the status followed by a space and the captured stderr, for example "0 " on
      // a quiet success.
      return new MDSTransferTool().mainMethod(all) + " " + buf;
    }
    finally
    {
      System.setErr(err);
    }
  }

  private String params(String body)
  {
    return "<mds-tool-params xmlns='urn:mds:tools:params'>" + body + "</mds-tool-params>";
  }

  /** The tool fails with the message of key; an argument given as null, and what follows it, is
   * not compared. */
  private void fails(String params, String key, Object[] args) throws Exception
  {
    String out = run(params, "/com/acme/home.xml");
    // The expected text is rendered from the key and arguments. Cutting at the first "null" keeps
    // only the prefix: with {file, "1", null, null}, only the text up to the first null argument
    // is compared.
    String message = new MDSException(key, args).getErrorMessage();
    int cut = message.indexOf("null");
    assertTrue(out, out.startsWith("1 ") && out.contains(cut < 0 ? message : message.substring(0, cut)));
  }

  @Test
  public void transfersDocumentWithAssociatedDocuments() throws Exception
  {
    File tgt = mTmp.newFolder("tgt");
    // Every customization is included, but only translations for fr-FR and fr.
    String out = run(params("<source-dir value='" + mSrc + "'/><target-store>" + store(tgt.getPath()) +
                            "</target-store><associated-docs><customizations>" +
                            "<include-all-customizations value='true'/></customizations>" +
                            "<translations><locale-list><locale value='fr-FR'/><locale value='fr'/>" +
                            "</locale-list></translations></associated-docs>"),
                     "/com/acme/home.xml");
    assertTrue(out, out.startsWith("0 "));
    assertTrue(new File(tgt, "com/acme/home.xml").isFile());
    assertTrue(new File(tgt, "com/acme/mdssys/cust/site/s1/home_xml.xml").isFile());
    // The fr-FR translation nested under site s1 is copied along with the customizations.
    assertTrue(new File(tgt, "com/acme/mdssys/cust/site/s1/mdssys/trans/fr-FR/home_xml.xlf").isFile());
    assertTrue(new File(tgt, "com/acme/mdssys/cust/site/s2/home_xml.xml").isFile());
    assertTrue(new File(tgt, "com/acme/mdssys/trans/fr-FR/home_xml.xlf").isFile());
    assertTrue(new File(tgt, "com/acme/mdssys/trans/fr/home_xml.xlf").isFile());
    // The rdf is copied although these parameters name no extended-metadata element.
    assertTrue(new File(tgt, "com/acme/mdssys/mdx/home_xml.rdf").isFile());
    // de-DE is not in the locale list, so its folder is never created.
    assertFalse(new File(tgt, "com/acme/mdssys/trans/de-DE").exists());
  }

  @Test
  public void commandLineChecks() throws Exception
  {
    try
    {
      // With no document argument, the tool throws ERROR_NO_DOCUMENTS_FOUND instead of returning a
      // status.
      run(params(""));
      fail();
    }
    catch (MDSException e)
    {
      assertEquals("ERROR_NO_DOCUMENTS_FOUND", e.getErrorMsgKey());
    }
    try
    {
      // A missing parameter file is also thrown, as FILE_NOT_EXIST.
      new MDSTransferTool().mainMethod(new String[] {"--paramfile", "/no/such/file", "/a.xml"});
      fail();
    }
    catch (MDSException e)
    {
      assertEquals("FILE_NOT_EXIST", e.getErrorMsgKey());
    }
  }

  @Test
  public void paramFileChecks() throws Exception
  {
    String file = mParams.getPath();
    String src = "<source-dir value='" + mSrc + "'/>";
    // The root element has no namespace.
    fails("<mds-tool-params/>", "ERROR_PARAM_FILE_NO_NS", new Object[] {file});
    // A source is given but no target of either kind.
    fails(params(src), "MISSING_STORE_DEFINITION",
          new Object[] {file, "target-dir", "target-store"});
    // The unknown element fails validation; the arguments after "1" are not compared.
    fails(params(src + "<target-dir value='x'/><unknown/>"), "PARAMFILE_VALIDATION_ERROR",
          new Object[] {file, "1", null, null});
    // A source-dir cannot be paired with a target-dir.
    fails(params(src + "<target-dir value='x'/>"), "INVALID_PARAM_COMBINATION",
          new Object[] {file, "source-dir", "target-dir"});
    // Both definitions name the same path.
    fails(params("<source-store>" + store("/a") + "</source-store><target-store>" + store("/a") +
                 "</target-store>"), "SAME_SOURCE_TARGET_STORES", new Object[] {file});
    // The same folder, opened as a class-path store, does not find /com/acme/home.xml.
    fails(params("<source-store>" + store(mSrc.getPath()).replace("FileMetadataStore", "ClassPathMetadataStore") +
                 "</source-store><target-store>" + store(mSrc.getPath()) + "</target-store>"),
          "DOCUMENT_NOT_EXIST", new Object[] {"/com/acme/home.xml"});
    // source-dir is present but has no value attribute.
    fails(params("<source-dir/><target-store>" + store(mSrc.getPath()) + "</target-store>"),
          "ERROR_MISSING_PROP_VALUE", new Object[] {"source-dir"});
  }
}
