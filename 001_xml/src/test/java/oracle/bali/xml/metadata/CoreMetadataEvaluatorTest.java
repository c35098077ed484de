/*
 * Checks CoreMetadataEvaluator, which answers metadata items for keys of an application grammar
 * through a GrammarMetadataProvider and types the items with a separate metadata-language grammar.
 * setUp loads meta-app.xsd into one provider, and XmlMetadata.xsd plus meta-lang.xsd into another.
 * It wraps each provider in a GrammarResolver and builds one shared evaluator that every test
 * reads. The tests cover items and expressions, reading a DOM node, logging of syntax errors,
 * layering over a base evaluator together with its garbage collection, and defaults and types from
 * MetadataValueConverter.
 */
package oracle.bali.xml.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;
import oracle.bali.xml.metadata.grammar.GrammarMetadataProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class CoreMetadataEvaluatorTest
{
  @BeforeClass
  public static void setUp() throws Exception
  {
    SchemaGrammarProvider app = new SchemaGrammarProvider();
    app.addSchema(CoreMetadataEvaluatorTest.class.getResource("meta-app.xsd"));
    SchemaGrammarProvider lang = new SchemaGrammarProvider();
    // XmlMetadata.xsd is located next to MetadataSchemaRegistry and added to the same provider as
    // meta-lang.xsd.
    lang.addSchema(MetadataSchemaRegistry.class.getResource("XmlMetadata.xsd"));
    lang.addSchema(CoreMetadataEvaluatorTest.class.getResource("meta-lang.xsd"));
    _appResolver = new GrammarResolver(app);
    _langResolver = new GrammarResolver(lang);
    _app = app;
    _lang = lang;
    // null as the base evaluator makes this the bottom of any layering.
    _evaluator = new CoreMetadataEvaluator(new GrammarMetadataProvider(_appResolver), app,
                                           new GrammarMetadataProvider(_langResolver),
                                           lang, null, Locale.ROOT);
  }

  @Test
  public void itemsAreTypedByTheMetadataGrammar()
  {
    XmlKey root = ImmutableXmlKey.createElementKey(APP, "root");
    assertEquals("Root", _evaluator.getMetadataItem(root, LABEL, null));
    // a function the schema declares, in an expression
    assertEquals(Integer.valueOf(8), _evaluator.getMetadataItem(root, COUNT, null));
    // A key whose one path step carries kind="big"; it gets its own label but still yields root's
    // count of 8.
    XmlKey big = ImmutableXmlKey.createElementKey(Collections.singletonList(
      QualifiedName.getQualifiedName(APP, "root", null, "kind", "big")));
    assertEquals("Big root", _evaluator.getMetadataItem(big, LABEL, null));
    assertEquals(Integer.valueOf(8), _evaluator.getMetadataItem(big, COUNT, null));
    XmlKey name = DerivedXmlKey.createAttributeKey(_appResolver,
      DerivedXmlKey.createElementKey(_appResolver, root, QualifiedName.getQualifiedName(APP, "child")),
      QualifiedName.getQualifiedName(null, "name"));
    assertEquals("Name", _evaluator.getMetadataItem(name, LABEL, null));
  }

  @Test
  public void expressionsReadTheNode() throws Exception
  {
    Element item = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
                     .createElementNS(APP, "item");
    item.setAttribute("title", "Hello");
    XmlKey key = ImmutableXmlKey.createElementKey(APP, "item");
    // With a node, the label expression reads its title attribute; with a null node the same item
    // evaluates to an empty string.
    assertEquals("Hello", _evaluator.getMetadataItem(key, LABEL, item));
    assertEquals("", _evaluator.getMetadataItem(key, LABEL, null));
  }

  @Test
  public void syntaxErrorFailsWithItsMessage()
  {
    final List thrown = new ArrayList();
    // Collects every throwable logged while the item is evaluated, since the evaluator logs the
    // error and returns null rather than throwing.
    Handler handler = new Handler()
    {
      public void publish(LogRecord record)
      {
        if (record.getThrown() != null)
          thrown.add(record.getThrown());
      }
      public void flush() { }
      public void close() { }
    };
    Logger logger = Logger.getLogger("oracle.bali.xml.metadata");
    logger.addHandler(handler);
    // Parent handlers are turned off so the expected error is not printed, and the finally block
    // restores them.
    logger.setUseParentHandlers(false);
    try
    {
      assertNull(_evaluator.getMetadataItem(ImmutableXmlKey.createElementKey(APP, "root"), RATIO,
                                            null));
    }
    finally
    {
      logger.removeHandler(handler);
      logger.setUseParentHandlers(true);
    }
    // Only the last logged throwable is checked, because others may have been logged earlier.
    Throwable last = (Throwable)thrown.get(thrown.size() - 1);
    assertTrue(last instanceof MetadataException);
    assertEquals("Error in expression \"#{1 +}\" at position 5: unexpected end of expression",
                 last.getMessage());
  }

  @Test
  public void layerOverridesItsBase()
  {
    XmlKey root = ImmutableXmlKey.createElementKey(APP, "root");
    MetadataProvider top = new MetadataProvider()
    {
      public Object getMetadataItem(Object key, Object itemKey)
      {
        // Identity comparison against LABEL; every other item returns null, so COUNT falls through
        // to the base evaluator.
        return (itemKey == LABEL) ? "Top" : null;
      }
      public Object getFunction(String namespace, String name)
      {
        return null;
      }
      public Collection getPseudoXmlKeys(Object baseKey)
      {
        return Collections.EMPTY_LIST;
      }
    };
    CoreMetadataEvaluator layered =
      new CoreMetadataEvaluator(top, _app,
                                new GrammarMetadataProvider(_langResolver),
                                _lang, _evaluator, Locale.ROOT);
    // the layer's label, the base's count
    assertEquals("Top", layered.getMetadataItem(root, LABEL, null));
    assertEquals(Integer.valueOf(8), layered.getMetadataItem(root, COUNT, null));
    // the grammar providers it listens to outlive it, and do not keep it reachable
    WeakReference dropped = new WeakReference(layered);
    layered = null;
    for (int i = 0; i < 20 && dropped.get() != null; i++)
      System.gc();
    assertNull(dropped.get());
  }

  @Test
  public void defaultsAndTypesComeFromTheMetadataGrammar() throws Exception
  {
    MetadataValueConverter converter = new MetadataValueConverter(_lang);
    // Defaults come back as strings from the metadata grammar; LABEL has none, so it is null.
    assertEquals("1", converter.getDefaultMetadataValue(COUNT));
    assertEquals("false", converter.getDefaultMetadataValue(VISIBLE));
    assertNull(converter.getDefaultMetadataValue(LABEL));
    assertEquals(Arrays.asList(new Object[] { Integer.class, Boolean.class, Double.class, String.class }),
                 Arrays.asList(new Object[] { converter.getExpectedMetadataType(COUNT),
                                              converter.getExpectedMetadataType(VISIBLE),
                                              converter.getExpectedMetadataType(RATIO),
                                              converter.getExpectedMetadataType(LABEL) }));
    assertEquals(Double.valueOf(2.5), converter.coerceMetadataValue("2.5", RATIO));
    try
    {
      converter.coerceMetadataValue("many", COUNT);
      // Reached only if no MetadataException is thrown; the AssertionError is not caught below.
      assertTrue(false);
    }
    catch (MetadataException e)
    {
      // expected
    }
  }

  private static final String APP = "urn:test:app";
  private static final QualifiedName LABEL = QualifiedName.getQualifiedName("urn:test:meta", "label");
  private static final QualifiedName COUNT = QualifiedName.getQualifiedName("urn:test:meta", "count");
  private static final QualifiedName VISIBLE =
    QualifiedName.getQualifiedName("urn:test:meta", "visible");
  private static final QualifiedName RATIO = QualifiedName.getQualifiedName("urn:test:meta", "ratio");

  private static SchemaGrammarProvider _app;
  private static SchemaGrammarProvider _lang;
  private static GrammarResolver _appResolver;
  private static GrammarResolver _langResolver;
  private static CoreMetadataEvaluator _evaluator;
}
