/*
 * Tests that Validator checks whole documents, detached subtrees and single attributes against the
 * order.xsd schema. Each check reports through one shared ErrorHandler, which records every report
 * as a prefixed message and also keeps the error objects. Each test parses a schema-test document,
 * changes it where needed, and compares the recorded messages in the order they were reported.
 */
package oracle.bali.xml.validator;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;

import org.junit.Before;
import org.junit.Test;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ValidatorTest
{
  @Before
  public void setUp() throws Exception
  {
    // A new provider is built before every test, so no grammar state carries over between tests.
    _gp = new SchemaGrammarProvider();
    _gp.addSchema(getClass().getResource("/oracle/bali/xml/grammar/order.xsd"));
  }

  @Test
  public void validDocumentHasNoErrors() throws Exception
  {
    Document doc = _parse("valid.xml");
    // Passing a clone of the document element also covers an element that is not attached to any
    // document tree.
    assertTrue(Validator.validateDocument(doc, _handler, _gp));
    // an element not yet inserted anywhere
    assertTrue(Validator.validateSubtree((Element)doc.getDocumentElement().cloneNode(true),
                                         _handler, _gp));
    // Comparing against an empty list shows the handler received no warning, error or fatal
    // report.
    assertEquals(new ArrayList(), _messages);
  }

  @Test
  public void invalidDocumentReportsEachError() throws Exception
  {
    // The four messages must arrive in this order, which shows validation goes on after the first
    // error.
    assertFalse(Validator.validateDocument(_parse("invalid.xml"), _handler, _gp));
    List expected = new ArrayList();
    expected.add("E Element bogus not defined in parent order");
    expected.add("E Value of attribute size not of sizeType type");
    expected.add("E Required attribute size missing from element item");
    expected.add("E Value of attribute color not of colorType type");
    assertEquals(expected, _messages);
  }

  @Test
  public void singleAttributeAndSimpleContent() throws Exception
  {
    Document doc = _parse("invalid.xml");
    // Index 1 is the second item element. In invalid.xml its size attribute is out of range.
    Element item = (Element)doc.getElementsByTagNameNS("urn:test:order", "item").item(1);
    Attr size = item.getAttributeNode("size");
    assertFalse(Validator.validateAttribute(size, _handler, _gp));
    // the facet-aware text travels with the error
    GrammarException cause = (GrammarException)_errors.get(0).getRelatedObject();
    // The GrammarException travels as the ValidationException's related object, and its message
    // carries the facet limit.
    assertTrue(cause.getMessage(), cause.getMessage().contains("Maximum value:  10"));

    // "10" satisfies the maximum facet, so the next check passes and adds no message.
    size.setValue("10");
    assertTrue(Validator.validateAttribute(size, _handler, _gp));
    Element id = (Element)doc.getElementsByTagNameNS("urn:test:order", "id").item(0);
    id.setTextContent("abc");
    assertFalse(Validator.validateSubtree(id, _handler, _gp));
    // Index 1 is used because index 0 holds the earlier size error, and the passing check in
    // between added nothing.
    assertEquals("E Value of element id not of codeType type", _messages.get(1));
  }

  @Test
  public void wildcardsAdmitTheirNamespacesOnly() throws Exception
  {
    Document doc = _parse("valid.xml");
    Element order = doc.getDocumentElement();
    // anyAttribute ##other: neither the target namespace nor none
    order.setAttributeNS("urn:test:order", "o:zz", "1");
    // This attribute has no namespace, so it also falls outside the ##other wildcard.
    order.setAttributeNS(null, "zz", "1");
    // any "urn:test:ext ##local": an unqualified element as well
    order.replaceChild(doc.createElementNS(null, "plain"),
                       order.getLastChild().getPreviousSibling());
    // Only the two attributes are reported. The unqualified element put in place of the node
    // before the last child is admitted by ##local.
    assertFalse(Validator.validateDocument(doc, _handler, _gp));
    List expected = new ArrayList();
    expected.add("E Attribute o:zz not defined on element order");
    expected.add("E Attribute zz not defined on element order");
    assertEquals(expected, _messages);
  }

  private Document _parse(String name) throws Exception
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // The parser must be namespace aware, or getElementsByTagNameNS and the namespace checks would
    // see no namespaces.
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(getClass().getResource(
      "/oracle/bali/xml/grammar/" + name).toString());
  }

  private SchemaGrammarProvider _gp;
  private final List _messages = new ArrayList();
  private final List<ValidationException> _errors = new ArrayList<ValidationException>();
  private final ErrorHandler _handler = new ErrorHandler()
  {
    public void warning(SAXParseException e)
    {
      _messages.add("W " + e.getMessage());
    }

    public void error(SAXParseException e)
    {
      // The cast means any SAXParseException here must be a ValidationException, or a
      // ClassCastException is thrown.
      _errors.add((ValidationException)e);
      _messages.add("E " + e.getMessage());
    }

    public void fatalError(SAXParseException e)
    {
      _messages.add("F " + e.getMessage());
    }
  };
}
