/*
 * Builds a pipeline of content model builders by hand over a temporary file store and checks the
 * merged DOM. setUp writes a base page whose root children are b1, b2, panel p1 holding label l1,
 * and t1, whose text has two runs split by sep. Tests write customization layers with layer() and
 * XLIFF with transName and xliff. read() then adds the builders in this order: base, base
 * translation, then each layer, and each layer is paired with its own translation when a locale is
 * given. Results are checked through child() and childIds().
 */
package oracle.mds.internal.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;

import oracle.mds.config.PConfig;
import oracle.mds.config.TypeConfig;
import oracle.mds.core.DocumentName;
import oracle.mds.core.MDSReference;
import oracle.mds.cust.CacheHint;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.melement.MDocument;
import oracle.mds.internal.melement.MElementModelFactory;
import oracle.mds.internal.model.dom.DOMModelFactory;
import oracle.mds.internal.util.NamingUtil;
import oracle.mds.melement.MElement;
import oracle.mds.persistence.PManager;
import oracle.mds.persistence.stores.file.FileMetadataStore;
import oracle.mds.type.TypeManager;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The read pipeline: a base document, customization layers and XLIFF translations merged into
 * one DOM, with the builders in the order MetadataObject.createPipeline gives them.
 */
public class ContentModelPipelineTest
{
  private static final String BASE = "/app/page.xml";
  private static final String UI = "http://example.com/ui";

  /**
   * New temporary root for each test; the store and managers are built over it again.
   */
  private File mRoot;
  private PManager mPManager;
  private TypeManager mTypeManager;

  @Before
  public void setUp() throws Exception
  {
    mRoot = Files.createTempDirectory("mdspipe").toFile();
    mPManager = PManager.create(new PConfig(new FileMetadataStore(mRoot.getPath())));
    // An empty schema list. Only the grammar test builds a manager with a schema.
    mTypeManager = TypeManager.create(new TypeConfig(new URL[0]));
    write(BASE, "<page xmlns='" + UI + "' id='root'><button id='b1' text='Save' hint='h'/>" +
          "<button id='b2' text='Cancel'/><panel id='p1'><label id='l1' text='Name'/></panel>" +
          "<text id='t1'>one<sep/>two</text></page>");
  }

  @Test
  public void testPipeline() throws Exception
  {
    Locale fr = new Locale("fr");
    // French unit for b2's text attribute in the base.
    write(transName(BASE, fr), xliff("fr", ".app.page..b2...text", "Annuler"));
    String modify = layer("site", "<modify element='b1'><attribute name='text' value='Store'/>" +
                          "<removeAttribute name='hint'/></modify>");
    String insert = layer("s2", "<insert after='b2'><button xmlns='" + UI +
                          "' id='b3' text='Help'/></insert>");
    // Translation of the insert layer, applied through CustTransContentBuilder.
    write(transName(insert, fr), xliff("fr", ".app.page..b3...text", "Aide"));
    String move = layer("s3", "<move node='l1' before='b1'/>");
    String replace = layer("s4", "<replace node='p1'><box xmlns='" + UI + "' id='x1'/></replace>");

    // Traced from b1,b2,p1,t1: modify changes b1. Inserting b3 after b2 gives b1,b2,b3,p1,t1;
    // moving l1 before b1 gives l1,b1,b2,b3,p1,t1; replacing p1 with x1 gives the order checked
    // next.
    Element root = read(fr, modify, insert, move, replace);
    assertEquals("l1,b1,b2,b3,x1,t1", childIds(root));
    Element b1 = child(root, 1);
    assertEquals("Store", b1.getAttribute("text"));
    assertEquals(null, b1.getAttributeNode("hint"));
    assertEquals("Annuler", child(root, 2).getAttribute("text"));
    assertEquals("Aide", child(root, 3).getAttribute("text"));
  }

  @Test
  public void testInsertBeforeAndParent() throws Exception
  {
    // Both elements go before b1 in the order given. insert parent appends a3 to p1 after l1, and
    // each &amp; decodes to &.
    String c = layer("site", "<insert before='b1'><a xmlns='" + UI + "' id='a1'/>" +
                     "<a xmlns='" + UI + "' id='a2'/></insert>" +
                     "<insert parent='p1'><a xmlns='" + UI + "' id='a3'>x &amp; &amp; y</a></insert>");
    Element root = read(null, c);
    assertEquals("a1,a2,b1,b2,p1,t1", childIds(root));
    // Root index 4 is p1 after a1,a2,b1,b2; inside it, index 1 is a3 after l1.
    Element a3 = child(child(root, 4), 1);
    assertEquals("a3", a3.getAttribute("id"));
    assertEquals(UI, a3.getNamespaceURI());
    assertEquals("x & & y", a3.getTextContent());
  }

  @Test
  public void testMoveAfterAndIntoParent() throws Exception
  {
    // b1 after b2 gives b2,b1,p1,t1. Moving b2 into p1 appends it after l1.
    String c = layer("site", "<move node='b1' after='b2'/><move node='b2' parent='p1'/>");
    Element root = read(null, c);
    assertEquals("b1,p1,t1", childIds(root));
    assertEquals("l1,b2", childIds(child(root, 1)));
  }

  @Test
  public void testReplaceTextRun() throws Exception
  {
    // text()[2] is the run after <sep/>; the element with an unknown id is left alone.
    String c = layer("site", "<replace node='t1/text()[2]'>deux</replace>" +
                     "<modify element='nope'><attribute name='text' value='v'/></modify>");
    Element root = read(null, c);
    // Root index 3 is t1, now "one" plus "deux". The modify on the missing id raises no error.
    assertEquals("onedeux", child(root, 3).getTextContent());
  }

  @Test
  public void testTranslationSkippedForOwnLanguage() throws Exception
  {
    // The base declares xml:lang fr, so the French translation is not applied to it.
    write(BASE, "<page xmlns='" + UI + "' xml:lang='fr' id='root'><button id='b1' text='Oui'/>" +
          "</page>");
    Locale fr = new Locale("fr");
    write(transName(BASE, fr), xliff("fr", ".app.page..b1...text", "Non"));
    assertEquals("Oui", child(read(fr), 0).getAttribute("text"));
  }

  @Test
  public void testTranslationOfAnotherLanguageRefused() throws Exception
  {
    Locale fr = new Locale("fr");
    // A German file under the French name makes the read fail, and the message names the target
    // language.
    write(transName(BASE, fr), xliff("de", ".app.page..b1...text", "Ja"));
    try
    {
      read(fr);
      fail();
    }
    catch (MDSRuntimeException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("target language \"de\""));
    }
  }

  @Test
  public void testTranslationSplitAtEntityKeptWhole() throws Exception
  {
    Locale fr = new Locale("fr");
    write(transName(BASE, fr), xliff("fr", ".app.page..b1...text", "Sauver &amp; fermer"));
    // The entity in the target ends up in the attribute as one & and the text is kept whole.
    assertEquals("Sauver & fermer", child(read(fr), 0).getAttribute("text"));
  }

  @Test
  public void testTranslationUnitWithoutExistingAttribute() throws Exception
  {
    Locale fr = new Locale("fr");
    write(transName(BASE, fr), xliff("fr", ".app.page..b2...hint", "x"));
    // A unit for an attribute b2 lacks does not create it.
    assertNull(child(read(fr), 1).getAttributeNode("hint"));
  }

  @Test
  public void testInsertLocalElementWithGrammar() throws Exception
  {
    // item is declared only inside panel; foo of another namespace is admitted by a lax wildcard.
    write("/s.xsd", "<schema xmlns='http://www.w3.org/2001/XMLSchema' targetNamespace='" + UI +
          "' elementFormDefault='qualified'><element name='page'><complexType><sequence>" +
          "<element name='panel'><complexType><sequence><element name='item' maxOccurs='9'>" +
          "<complexType><attribute name='n' type='int'/><attribute name='id' type='ID'/>" +
          "</complexType></element></sequence><attribute name='id' type='ID'/></complexType>" +
          "</element><any namespace='##other' processContents='lax'/></sequence>" +
          "<attribute name='id' type='ID'/></complexType></element></schema>");
    write(BASE, "<page xmlns='" + UI + "' id='root'><panel id='p1'><item id='i1' n='1'/></panel>" +
          "<x:foo xmlns:x='urn:x'/></page>");
    String item = "<item xmlns='" + UI + "' n='2' id='i2'/>";
    // i2 is appended to p1 and i3 is placed after i1, giving i1, i3, i2: three children, with i3
    // at index 1.
    String c = layer("site", "<insert parent='p1'>" + item + "</insert><insert after='i1'>" +
                     item.replace("i2", "i3") + "</insert>");
    // A separate type manager with the schema; the shared one stays without schemas.
    TypeManager tm = TypeManager.create(new TypeConfig(new URL[] {
      new File(mRoot, "s.xsd").toURI().toURL() }));
    ContentModelPipeline pipeline = new ContentModelPipeline();
    pipeline.addContentModelBuilder(new BaseDocBuilder(mPManager, tm, MDSReference.create(BASE)));
    pipeline.addContentModelBuilder(new CustDocBuilder(mPManager, tm, DocumentName.create(c),
                                                       CacheHint.ALL_USERS));
    MDocument doc =
      (MDocument)pipeline.processPipeline(new MDSContext(null, null, null), new BuilderContext(true),
                                          MElementModelFactory.sharedInstance(), null);
    MElement panel = (MElement)doc.getTopElement().getChildren().item(0);
    assertEquals(3, panel.getChildren().length());
    MElement i3 = (MElement)panel.getChildren().item(1);
    assertEquals("i3", i3.getAttributeValue("id"));
    assertEquals(Integer.valueOf(2), i3.getAttributeValue("n"));
  }

  /**
   * Builds the pipeline as MetadataObject.createPipeline does and runs it for a DOM.
   */
  private Element read(Locale locale, String... layers) throws Exception
  {
    MDSReference ref = MDSReference.create(BASE);
    ContentModelPipeline pipeline = new ContentModelPipeline();
    pipeline.addContentModelBuilder(new BaseDocBuilder(mPManager, mTypeManager, ref));
    // The base translation builder is added only when a locale is given.
    if (locale != null)
    {
      pipeline.addContentModelBuilder(new TranslationDocBuilder(mPManager, mTypeManager, locale,
                                                                ref.getMOName()));
    }
    for (String l : layers)
    {
      CustDocBuilder cust = new CustDocBuilder(mPManager, mTypeManager, DocumentName.create(l),
                                               CacheHint.ALL_USERS);
      // Without a locale a layer is added as it is. With one, it is wrapped together with a
      // translation builder for that layer's own document.
      pipeline.addContentModelBuilder(locale == null ? (ContentModelBuilder)cust :
        new CustTransContentBuilder(cust, new TranslationDocBuilder(mPManager, mTypeManager,
                                                                     locale,
                                                                     DocumentName.create(l))));
    }
    ModelDocument doc =
      pipeline.processPipeline(new MDSContext(null, null, null), new BuilderContext(false),
                               DOMModelFactory.sharedInstance(), null);
    return ((Document)doc.getContentModel()).getDocumentElement();
  }

  private String layer(String name, String instructions) throws Exception
  {
    // Customization file for layer name with the fixed value v. Calling it twice with one name
    // overwrites the earlier file.
    String docName = "/app/mdssys/cust/" + name + "/v/page.xml.xml";
    write(docName, "<customization xmlns='http://xmlns.oracle.com/mds' customizes='" + BASE +
          "'>" + instructions + "</customization>");
    return docName;
  }

  private static String transName(String docName, Locale locale) throws Exception
  {
    // Translation document name for the locale, as NamingUtil forms it.
    return NamingUtil.generateTransDocName(DocumentName.create(docName), locale).getAbsoluteName();
  }

  private static String xliff(String lang, String id, String target)
  {
    // A single unit with source language en; the source text is a placeholder that no test reads.
    return "<xliff version='1.0'><file source-language='en' target-language='" + lang +
      "' original='x' datatype='xml'><body><trans-unit id='" + id +
      "'><source>s</source><target>" + target + "</target></trans-unit></body></file></xliff>";
  }

  private void write(String docName, String text) throws Exception
  {
    // The leading slash is stripped so the name resolves under the store root. Parent directories
    // are made and the text is written as UTF-8.
    File f = new File(mRoot, docName.substring(1));
    f.getParentFile().mkdirs();
    Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
    w.write(text);
    w.close();
  }

  private static Element child(Element parent, int index)
  {
    int i = 0;
    for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
    {
      // Only elements are counted, skipping text nodes; the result is null if there are fewer than
      // index+1.
      if (n instanceof Element && i++ == index)
      {
        return (Element)n;
      }
    }
    return null;
  }

  private static String childIds(Element parent)
  {
    StringBuilder sb = new StringBuilder();
    for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element)
      {
        // Comma-joined ids of the element children in order; an element without an id adds an
        // empty entry.
        sb.append(sb.length() == 0 ? "" : ",").append(((Element)n).getAttribute("id"));
      }
    }
    return sb.toString();
  }
}
