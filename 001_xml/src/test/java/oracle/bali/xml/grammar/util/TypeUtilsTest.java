package oracle.bali.xml.grammar.util;

import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.Wildcard;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TypeUtilsTest
{
  @Test
  public void wildcardNamespaceRules() throws Exception
  {
    SchemaGrammarProvider gp = new SchemaGrammarProvider();
    gp.addSchema(getClass().getResource("/oracle/bali/xml/grammar/order.xsd"));
    Grammar g = gp.getGrammarForNamespace("urn:test:order");
    ComplexType order = (ComplexType)g.getElementDefByName("order").getType();

    // anyAttribute namespace="##other" processContents="skip"
    Wildcard other = order.getAttributeWildcard();
    assertEquals(2, other.getProcessingRule());
    assertTrue(TypeUtils.wildcardAllowsNamespace(other, "urn:test:ext"));
    assertFalse(TypeUtils.wildcardAllowsNamespace(other, "urn:test:order"));
    assertFalse(TypeUtils.wildcardAllowsNamespace(other, null));

    // any namespace="urn:test:ext ##local" processContents="lax"
    Wildcard list = (Wildcard)order.getContentGroup().getParticles().get(5);
    assertEquals(1, list.getProcessingRule());
    assertTrue(TypeUtils.wildcardAllowsNamespace(list, "urn:test:ext"));
    assertTrue(TypeUtils.wildcardAllowsNamespace(list, null));
    assertTrue(TypeUtils.wildcardAllowsNamespace(list, ""));
    assertFalse(TypeUtils.wildcardAllowsNamespace(list, "urn:test:order"));

    // xs:anyType: any namespace
    ComplexType anyType = (ComplexType)order.getBaseType();
    Wildcard any = (Wildcard)anyType.getContentGroup().getParticles().get(0);
    assertTrue(TypeUtils.wildcardAllowsNamespace(any, "urn:x"));
    assertTrue(TypeUtils.wildcardAllowsNamespace(any, null));
    assertEquals(null, TypeUtils.getSimpleTypeAncestor(order));
  }
}
