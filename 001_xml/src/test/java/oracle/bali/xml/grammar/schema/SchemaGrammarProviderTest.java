/*
 * Checks how SchemaGrammarProvider loads schemas: imports load with them, each addSchema raises at
 * most one listener event, a namespace that is already present keeps its grammar instance, and
 * clearSchemas removes everything. Other tests check that schema errors reach the caller as
 * GrammarException and that substitution groups grow as later schemas arrive.
 * XmlInstanceGrammarProvider is checked loading from schema-location identifiers.
 * LayeredGrammarProvider is checked letting a layer override base grammars and filter the base's
 * events. The schema helper and the namespace constants are shared with OracleSimpleTypeTest.
 */
package oracle.bali.xml.grammar.schema;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.GrammarIdentifier;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.GrammarProviderEvent;
import oracle.bali.xml.grammar.GrammarProviderListener;
import oracle.bali.xml.grammar.LayeredGrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.instance.XmlInstanceGrammarProvider;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SchemaGrammarProviderTest
{
  static final String ORDER = "urn:test:order";
  static final String COMMON = "urn:test:common";

  /**
   * Resolves a test schema from the shared resource folder; Class.getResource returns null for a
   * missing name.
   */
  static URL schema(String name)
  {
    return SchemaGrammarProviderTest.class.getResource("/oracle/bali/xml/grammar/" + name);
  }

  @Test
  public void loadsImportedGrammarsByNamespaceAndNotifies() throws Exception
  {
    SchemaGrammarProvider gp = new SchemaGrammarProvider();
    List events = new ArrayList();
    gp.addGrammarProviderListener(e -> events.add(e));

    Set added = gp.addSchema(schema("order.xsd"));
    Grammar order = gp.getGrammarForNamespace(ORDER);
    Grammar common = gp.getGrammarForNamespace(COMMON);
    // order.xsd plus its imported common grammar gives two grammars, both reported in the single
    // event.
    assertEquals(2, added.size());
    assertNotNull(order.getElementDefByName("order"));
    assertNotNull(common.getElementDefByName("shape"));
    assertEquals(1, events.size());
    assertEquals(added, ((GrammarProviderEvent)events.get(0)).getGrammarsAdded());

    // the imported namespace is already there: same instance, nothing new
    assertTrue(gp.addSchema(schema("common.xsd")).isEmpty());
    assertSame(common, gp.getGrammarForNamespace(COMMON));

    gp.clearSchemas();
    assertNull(gp.getGrammarForNamespace(ORDER));
    // Index 1 is the clearSchemas event, which removes both grammars.
    assertEquals(2, ((GrammarProviderEvent)events.get(1)).getGrammarsRemoved().size());
  }

  @Test
  public void schemaErrorsReachTheCaller() throws Exception
  {
    // A schema that refers to an undefined type, written to a temporary file.
    File xsd = File.createTempFile("undefined", ".xsd");
    xsd.deleteOnExit();
    Files.write(xsd.toPath(), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>" +
                               "<xs:element name='a' type='undefinedType'/></xs:schema>").getBytes());
    // Each case pairs a URL with a fragment the error message must contain; the second URL names a
    // file that does not exist.
    String[][] cases = { { xsd.toURI().toString(), "src-resolve" },
                         { xsd.toURI() + ".missing", "schema_reference.4" } };
    for (int i = 0; i < cases.length; i++)
    {
      try
      {
        new SchemaGrammarProvider().addSchema(new URL(cases[i][0]));
        // fail throws an AssertionError, which the GrammarException catch does not swallow.
        fail(cases[i][0]);
      }
      catch (GrammarException e)
      {
        assertTrue(e.getMessage(), e.getMessage().contains(cases[i][1]));
      }
    }
  }

  @Test
  public void substitutionGroupGrowsWithLaterGrammars() throws Exception
  {
    SchemaGrammarProvider gp = new SchemaGrammarProvider();
    gp.addSchema(schema("common.xsd"));
    ElementDef shape = gp.getGrammarForNamespace(COMMON).getElementDefByName("shape");
    // Before order.xsd is loaded, the group of "shape" has one member.
    assertEquals(1, shape.getSubstitutionGroup().getElementDefs().size());

    gp.addSchema(schema("order.xsd"));
    QualifiedName square = QualifiedName.getQualifiedName(ORDER, "square");
    // The same ElementDef instance now reports order's "square" in its group, so the group grows
    // in place as grammars arrive.
    assertEquals(2, shape.getSubstitutionGroup().getElementDefs().size());
    assertNotNull(shape.getSubstitutionGroup().getElementDefByName(square));
  }

  @Test
  public void instanceGrammarsFromSchemaLocationHints() throws Exception
  {
    XmlInstanceGrammarProvider gp = new XmlInstanceGrammarProvider();
    Set ids = Collections.singleton(new GrammarIdentifier(ORDER, schema("order.xsd").toString()));
    // true because the identifiers changed; the grammars, including the imported common one, are
    // then available.
    assertTrue(gp.setSchemaIdentifiers(ids));
    assertNotNull(gp.getGrammarForNamespace(COMMON));
    assertEquals(ORDER, gp.getGrammarForNamespace(ORDER).getTargetNamespace());
    // An equal set in a new instance returns false, so identifiers are compared by equality rather
    // than identity.
    assertTrue(!gp.setSchemaIdentifiers(new java.util.HashSet(ids)));
  }

  @Test
  public void layerOverridesBaseAndFiltersItsEvents() throws Exception
  {
    SchemaGrammarProvider base = new SchemaGrammarProvider();
    base.addSchema(schema("common.xsd"));
    SchemaGrammarProvider other = new SchemaGrammarProvider();
    other.addSchema(schema("common.xsd"));
    Grammar layerCommon = other.getGrammarForNamespace(COMMON);
    Map layerMap = new HashMap();
    layerMap.put(COMMON, layerCommon);
    // The layer maps COMMON to a grammar from a separate provider; every other namespace falls
    // through to base.
    LayeredGrammarProvider layered = new LayeredGrammarProvider(base)
    {
      protected Map getLayerGrammarMap()
      {
        return layerMap;
      }
    };
    assertSame(layerCommon, layered.getGrammarForNamespace(COMMON));
    assertSame(layerCommon, layered.getGrammarMap().get(COMMON));

    List events = new ArrayList();
    GrammarProviderListener l = e -> events.add(e);
    layered.addGrammarProviderListener(l);
    // Adding order.xsd and then clearing gives the listener two events, at index 0 and index 1.
    base.addSchema(schema("order.xsd"));
    Grammar order = base.getGrammarForNamespace(ORDER);
    base.clearSchemas();
    // both grammars leave the base, but the layer overrides common
    Set removed = ((GrammarProviderEvent)events.get(1)).getGrammarsRemoved();
    // Only order is reported removed, since the layer still supplies common.
    assertEquals(Collections.singleton(order), removed);
    assertSame(layerCommon, layered.getGrammarForNamespace(COMMON));

    layered.removeGrammarProviderListener(l);
    base.addSchema(schema("order.xsd"));
    // After the listener is removed, the later addSchema adds no events.
    assertEquals(2, events.size());
  }
}
