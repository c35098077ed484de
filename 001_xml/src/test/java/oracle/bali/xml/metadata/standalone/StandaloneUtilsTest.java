/*
 * Checks that StandaloneUtils reads metadata items from standalone.xml once it is registered in a
 * StandaloneMetadataFileRegistry. setUp parses the file once and registers its root element. The
 * tests compare flattened item maps for element, attribute and namespace keys, expect an empty map
 * for an unknown namespace, and check pseudo keys and attribute variants.
 */
package oracle.bali.xml.metadata.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;

import org.junit.BeforeClass;
import org.junit.Test;

public class StandaloneUtilsTest
{
  @BeforeClass
  public static void setUp() throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Without namespace awareness the DOM reports no namespace URIs, and the file's entries would
    // not match keys in APP.
    factory.setNamespaceAware(true);
    _registry = new StandaloneMetadataFileRegistry();
    _registry.registerStandaloneMetadataFile(new StandaloneMetadataFile(
      factory.newDocumentBuilder().parse(StandaloneUtilsTest.class
        .getResource("/oracle/bali/xml/metadata/standalone.xml").toString()).getDocumentElement()));
  }

  @Test
  public void elementMetadataMergesOverSharedMetadata()
  {
    XmlKey root = ImmutableXmlKey.createElementKey(APP, "root");
    // root's map holds the shared VISIBLE item together with its own label.
    assertEquals(_map(new Object[] { VISIBLE, "true", LABEL, "Root" }),
                 StandaloneUtils.getMetadataMap(_registry, root));
    List childPath = Arrays.asList(new Object[] { _name("root"), _name("child") });
    assertEquals(_map(new Object[] { VISIBLE, "true", LABEL, "Any", COUNT, "2" }),
                 StandaloneUtils.getMetadataMap(_registry, ImmutableXmlKey.createElementKey(childPath)));
    // The attribute key's map has no VISIBLE item, so the shared item is not merged into attribute
    // metadata here.
    assertEquals(_map(new Object[] { COUNT, "0", LABEL, "Kind" }),
                 StandaloneUtils.getMetadataMap(_registry,
                   ImmutableXmlKey.createAttributeKey(root.getElementQNamePath(),
                                                      QualifiedName.getQualifiedName(null, "kind"))));
    assertEquals(_map(new Object[] { LABEL, "App" }),
                 StandaloneUtils.getMetadataMap(_registry, ImmutableXmlKey.createNamespaceKey(APP)));
    assertTrue(StandaloneUtils.getMetadataMap(_registry,
                 ImmutableXmlKey.createElementKey("urn:other", "root")).isEmpty());
  }

  @Test
  public void pseudoElementsAndVariantsHaveTheirOwnItems()
  {
    XmlKey root = ImmutableXmlKey.createElementKey(APP, "root");
    Collection pseudoKeys = StandaloneUtils.getPseudoXmlKeys(root, _registry);
    List labels = new ArrayList();
    for (Iterator i = pseudoKeys.iterator(); i.hasNext(); )
      labels.add(StandaloneUtils.getMetadataMap(_registry, (XmlKey)i.next()).get(LABEL));
    // List equality also checks the order in which the pseudo keys come back.
    assertEquals(Arrays.asList(new Object[] { "Header", "Any" }), labels);
    XmlKey big = ImmutableXmlKey.createElementKey(Arrays.asList(new Object[] {
      QualifiedName.getQualifiedName(APP, "root", null, "kind", "big") }));
    // The kind="big" variant replaces the label with "Big" and keeps VISIBLE.
    assertEquals(_map(new Object[] { VISIBLE, "true", LABEL, "Big" }),
                 StandaloneUtils.getMetadataMap(_registry, big));
  }

  /**
   * Builds a map from alternating keys and values, so { VISIBLE, "true", LABEL, "Root" } gives two
   * entries; an odd-length array throws at the last key.
   */
  private static Map _map(Object[] keysAndValues)
  {
    Map map = new HashMap();
    for (int i = 0; i < keysAndValues.length; i += 2)
      map.put(keysAndValues[i], keysAndValues[i + 1]);
    return map;
  }

  private static QualifiedName _name(String local)
  {
    return QualifiedName.getQualifiedName(APP, local);
  }

  private static final String APP = "urn:test:app";
  private static final QualifiedName LABEL = QualifiedName.getQualifiedName("urn:test:meta", "label");
  private static final QualifiedName COUNT = QualifiedName.getQualifiedName("urn:test:meta", "count");
  private static final QualifiedName VISIBLE =
    QualifiedName.getQualifiedName("urn:test:meta", "visible");

  private static StandaloneMetadataFileRegistry _registry;
}
