package com.example.page;

import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;

/**
 * Test bean package of the namespace http://example.com/page, in the form the JAXB context of
 * stubs/oracle/xml/jaxb reads (its jaxb.properties names that context).
 */
public class ObjectFactory
{
  public Object unmarshal(Node node)
  {
    return "page".equals(node.getLocalName()) ? new Page((XMLElement)node) : null;
  }
}
