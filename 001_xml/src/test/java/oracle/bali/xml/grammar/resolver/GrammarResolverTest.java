/*
 * Checks that a GrammarResolver built over a SchemaGrammarProvider passes the provider's added
 * grammars on to its own listeners, and that a registered grammar extension supplies
 * fixed-attribute variants of an element. The test builds a variant of "shape" as a dynamic proxy
 * and wraps it in an Extension that offers it only for that element. It then checks the resolver's
 * lookups by attribute name and value. Last, it fires the listener the resolver handed to the
 * extension and expects the namespace's grammar to be reported as changed.
 */
package oracle.bali.xml.grammar.resolver;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDefProvider;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class GrammarResolverTest
{
  /**
   * Namespace the Extension returns from getNamespace; it must be the namespace whose grammar
   * holds "shape" for the later change event to match.
   */
  static final String COMMON = "urn:test:common";

  @Test
  public void resolvesVariantsThroughExtensionsAndPassesEvents() throws Exception
  {
    SchemaGrammarProvider gp = new SchemaGrammarProvider();
    GrammarResolver resolver = new GrammarResolver(gp);
    List events = new ArrayList();
    // The listener is registered before addSchema so that the add event lands at index 0 and the
    // change event at index 1.
    resolver.addGrammarResolverListener(e -> events.add(e));
    gp.addSchema(getClass().getResource("/oracle/bali/xml/grammar/common.xsd"));
    assertEquals(1, ((GrammarResolverEvent)events.get(0)).getGrammarsAdded().size());

    ElementDef shape = resolver.getGrammarForNamespace(COMMON).getElementDefByName("shape");
    QualifiedName name = QualifiedName.getQualifiedName(null, "name");
    // With no extension registered, the resolver knows no fixed attribute for "shape".
    assertNull(resolver.getFixedAttributeName(shape));

    // the caller's extension: shape varies with its name attribute
    FixedAttributeElementDef round = _variant(shape, name, "round");
    Extension extension = new Extension(shape, name, round);
    resolver.addGrammarExtension(extension);
    assertEquals(name, resolver.getFixedAttributeName(shape));
    assertSame(round, resolver.getFixedAttributeElementDef(shape, name, "round"));
    // "flat" yields null because Extension.getFixedAttributeElementDef compares against the
    // variant's own value "round".
    assertNull(resolver.getFixedAttributeElementDef(shape, name, "flat"));
    QualifiedName other = QualifiedName.getQualifiedName(null, "x");
    // A matching value under another attribute name still yields null.
    assertNull(resolver.getFixedAttributeElementDef(shape, other, "round"));
    assertEquals(Collections.singleton(round), resolver.getFixedAttributeElementDefs(shape));
    assertEquals("round", round.getQualifiedName().getAttributeValue());

    // a change of the extension is a change of the grammar of its namespace
    extension._listener.grammarExtensionChanged(new GrammarExtensionEvent(extension));
    GrammarResolverEvent changed = (GrammarResolverEvent)events.get(1);
    assertEquals(Collections.singleton(resolver.getGrammarForNamespace(COMMON)),
                 changed.getGrammarsChanged());
  }

  /**
   * Returns a proxy whose getQualifiedName carries base's namespace and name plus the attribute
   * and value, so shape, name and "round" give a name whose attribute value is "round". equals is
   * identity, which lets the singleton comparison above succeed. Every other call is delegated to
   * base.
   */
  private static FixedAttributeElementDef _variant(ElementDef base, QualifiedName attr,
                                                   String value)
  {
    QualifiedName qn = QualifiedName.getQualifiedName(base.getTargetNamespace(), base.getName(),
                                                      attr.getNamespace(), attr.getName(), value);
    return (FixedAttributeElementDef)Proxy.newProxyInstance(
      GrammarResolverTest.class.getClassLoader(), new Class[] { FixedAttributeElementDef.class },
      (proxy, m, args) -> "getQualifiedName".equals(m.getName()) ? qn :
                          "equals".equals(m.getName()) ? proxy == args[0] :
                          m.invoke(base, args));
  }

  /**
   * Test extension that varies one element, matched by identity, on one attribute with a single
   * variant.
   */
  private static class Extension
    implements GrammarExtension, FixedAttributeElementDefProvider
  {
    Extension(ElementDef base, QualifiedName attr, FixedAttributeElementDef variant)
    {
      _base = base;
      _attr = attr;
      _variant = variant;
    }

    public String getNamespace()
    {
      return COMMON;
    }

    public FixedAttributeElementDefProvider getFixedAttributeElementDefProvider(ElementDef def)
    {
      // Any other ElementDef, even an equal one, gets no provider.
      return (def == _base) ? this : null;
    }

    public void addGrammarExtensionListener(GrammarExtensionListener l)
    {
      // Keeps only the most recently added listener.
      _listener = l;
    }

    public QualifiedName getFixedAttributeName()
    {
      return _attr;
    }

    public Collection getFixedAttributeElementDefs()
    {
      return Collections.singleton(_variant);
    }

    public FixedAttributeElementDef getFixedAttributeElementDef(String value)
    {
      return _variant.getQualifiedName().getAttributeValue().equals(value) ? _variant : null;
    }

    private final ElementDef _base;
    private final QualifiedName _attr;
    private final FixedAttributeElementDef _variant;
    /**
     * Null until the resolver adds its listener.
     */
    private GrammarExtensionListener _listener;
  }
}
