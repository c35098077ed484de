/*
 * Supplies the XML reader and DOM parser for an MDS parse. The reader is set up for namespaces
 * with prefixes reported, and a lexical handler marks CDATA by switching a property on the shared
 * parse context, which node parsers can check while they read character data.
 */
package oracle.mds.internal.model.parse;

import java.io.IOException;

import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.parsefwk.ParseContext;
import oracle.mds.internal.parsefwk.XMLProvider;
import oracle.mds.internal.util.DOMUtil;
import oracle.mds.internal.util.SAXHelper;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

/**
 * The XMLProvider of MDS parses. Its reader reports the xmlns attributes, and marks CDATA
 * sections by setting the context property "CDATA" to TRUE while one is read.
 */
class MDSXMLProvider implements XMLProvider
{
  MDSXMLProvider(ParseContext context)
  {
    mContext = context;
  }

  public XMLReader getXMLReader()
  {
    try
    {
      XMLReader reader = SAXHelper.getXMLReader();
      reader.setFeature("http://xml.org/sax/features/namespaces", true);
      // With namespace-prefixes on, xmlns declarations appear in each element's Attributes.
      reader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
      // Only the CDATA callbacks are overridden; the other lexical events, such as comments, do
      // nothing.
      reader.setProperty("http://xml.org/sax/properties/lexical-handler",
                         new DefaultHandler2()
                         {
                           public void startCDATA()
                           {
                             mContext.setProperty("CDATA", Boolean.TRUE);
                           }

                           public void endCDATA()
                           {
                             // Setting null clears the flag, so text after the section is no
                             // longer marked as CDATA.
                             mContext.setProperty("CDATA", null);
                           }
                         });
      return reader;
    }
    catch (SAXException e)
    {
      // A reader that rejects one of these features or the handler throws SAXException, which is
      // wrapped as an unchecked MDSRuntimeException.
      throw new MDSRuntimeException(e);
    }
  }

  public Document parseDocument(InputSource isrc)
    throws SAXException, IOException
  {
    return DOMUtil.parse(isrc);
  }

  private final ParseContext mContext;
}
