/*
 * Builds a file store holding home.xml, an unrelated document, and one customization, translation
 * and extended-metadata file for home.xml. It then writes a parameter file that names the store as
 * source and runs the delete tool on /com/acme/home.xml. The assertions show which associated
 * documents the parameters removed along with the base document.
 */
package oracle.mds.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import oracle.mds.tools.delete.MDSDeleteTool;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * mdsdelete.
 */
public class MDSDeleteToolTest
{
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  @Test
  public void deletesDocumentWithAssociatedDocuments() throws Exception
  {
    File src = mTmp.newFolder("src");
    MDSTransferToolTest.write(src, "com/acme/home.xml", "<page xmlns='urn:p'/>");
    MDSTransferToolTest.write(src, "com/acme/other.xml", "<page xmlns='urn:p'/>");
    // An associated document's name is the base name with its dot made an underscore: home.xml
    // becomes home_xml.xml, .xlf or .rdf, under mdssys/cust, mdssys/trans or mdssys/mdx.
    MDSTransferToolTest.write(src, "com/acme/mdssys/cust/site/s1/home_xml.xml", "<customization/>");
    MDSTransferToolTest.write(src, "com/acme/mdssys/trans/fr-FR/home_xml.xlf", "<xliff/>");
    MDSTransferToolTest.write(src, "com/acme/mdssys/mdx/home_xml.rdf", "<RDF/>");
    File params = new File(mTmp.getRoot(), "params.xml");
    // Every translation is selected and extended metadata is excluded; customizations are not
    // mentioned.
    MDSTransferToolTest.write(mTmp.getRoot(), "params.xml",
      "<mds-tool-params xmlns='urn:mds:tools:params'><source-store>" +
      MDSTransferToolTest.store(src.getPath()) + "</source-store><associated-docs>" +
      "<translations><include-all-translations value='true'/></translations>" +
      "<extended-metadata exclude='true'/></associated-docs></mds-tool-params>");

    int status = new MDSDeleteTool().mainMethod(new String[] {"--paramfile", params.getPath(),
                                                              "/com/acme/home.xml"});
    assertEquals(0, status);
    assertFalse(new File(src, "com/acme/home.xml").exists());
    // The translation goes with the base document.
    assertFalse(new File(src, "com/acme/mdssys/trans/fr-FR/home_xml.xlf").exists());
    // The rdf survives because extended-metadata is excluded. The customization and other.xml were
    // never selected.
    assertTrue(new File(src, "com/acme/mdssys/mdx/home_xml.rdf").exists());
    assertTrue(new File(src, "com/acme/mdssys/cust/site/s1/home_xml.xml").exists());
    assertTrue(new File(src, "com/acme/other.xml").exists());
  }
}
