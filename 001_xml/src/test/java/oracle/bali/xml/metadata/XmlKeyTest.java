/*
 * Checks how DerivedXmlKey extends keys through a GrammarResolver over meta-app.xsd, and how
 * GrammarUtils maps keys back to grammar definitions. A path grows while the element is local to
 * its parent. It restarts at a global element and shrinks to that one step for an element no
 * grammar knows. An attribute key drops the element path when the attribute is a global one the
 * element does not declare.
 */
package oracle.bali.xml.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;
import oracle.bali.xml.metadata.grammar.GrammarUtils;

import org.junit.BeforeClass;
import org.junit.Test;

public class XmlKeyTest
{
  @BeforeClass
  public static void setUp() throws Exception
  {
    SchemaGrammarProvider app = new SchemaGrammarProvider();
    app.addSchema(XmlKeyTest.class.getResource("meta-app.xsd"));
    _resolver = new GrammarResolver(app);
  }

  @Test
  public void keysDeriveThroughTheResolver()
  {
    XmlKey root = ImmutableXmlKey.createElementKey(APP, "root");
    XmlKey child = DerivedXmlKey.createElementKey(_resolver, root, CHILD);
    // child is local to root, so the derived path keeps both steps.
    assertEquals(Arrays.asList(new Object[] { ROOT, CHILD }), child.getElementQNamePath());
    ElementDef childDef = GrammarUtils.getElementDef(_resolver, child);
    // The child's definition is local, not a global declaration.
    assertFalse(GrammarUtils.isElementDefGloballyDefined(_resolver, childDef));

    XmlKey name = DerivedXmlKey.createAttributeKey(_resolver, child, NAME);
    // 2 is the node type reported for attribute keys.
    assertEquals(2, name.getNodeType());
    assertEquals(child.getElementQNamePath(), name.getElementQNamePath());
    // The attribute key resolves to the very AttributeDef its element declares.
    assertSame(childDef.getAttributeDefByName(NAME), GrammarUtils.getAttributeDef(_resolver, name));
    assertSame(_resolver.getGrammarForNamespace(APP),
               GrammarUtils.getGrammar(_resolver, ImmutableXmlKey.createNamespaceKey(APP)));
  }

  @Test
  public void pathsStartAtTheLastGlobalOrUnknownElement()
  {
    XmlKey child = ImmutableXmlKey.createElementKey(Arrays.asList(new Object[] { ROOT, CHILD }));
    // a reference to the global item
    XmlKey item = DerivedXmlKey.createElementKey(_resolver, child, ITEM);
    // item is global, so the path restarts: the key equals one built directly from "item" alone.
    assertEquals(ImmutableXmlKey.createElementKey(APP, "item"), item);
    assertSame(_resolver.getGrammarForNamespace(APP).getElementDefByName("item"),
               GrammarUtils.getElementDef(_resolver, item));
    // an element no grammar knows
    QualifiedName other = QualifiedName.getQualifiedName("urn:other", "x");
    // An unknown element gives a path of just that element.
    assertEquals(Collections.singletonList(other),
                 DerivedXmlKey.createElementKey(_resolver, child, other).getElementQNamePath());
    // a global attribute the element does not declare
    QualifiedName flag = QualifiedName.getQualifiedName(APP, "flag");
    XmlKey flagKey = DerivedXmlKey.createAttributeKey(_resolver, child, flag);
    // flag is global and undeclared by child, so the key keeps only its namespace and no element
    // path, yet still resolves to a definition.
    assertTrue(flagKey.getElementQNamePath().isEmpty());
    assertEquals(APP, flagKey.getTargetNamespace());
    assertNotNull(GrammarUtils.getAttributeDef(_resolver, flagKey));
  }

  private static final String APP = "urn:test:app";
  private static final QualifiedName ROOT = QualifiedName.getQualifiedName(APP, "root");
  private static final QualifiedName CHILD = QualifiedName.getQualifiedName(APP, "child");
  private static final QualifiedName ITEM = QualifiedName.getQualifiedName(APP, "item");
  private static final QualifiedName NAME = QualifiedName.getQualifiedName(null, "name");

  private static GrammarResolver _resolver;
}
