package com.example.page;

import javax.xml.bind.Element;

import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLElement;

public class Page extends JaxbNode implements Element
{
  public Page(XMLElement element)
  {
    super(element);
  }

  public String getId()
  {
    return getJaxbAttr("id", "");
  }
}
