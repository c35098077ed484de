package oracle.mds.internal.util;

import java.io.IOException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * Base functionality parse methods.
 */
public final class SAXHelper
{
  // Private constructor for static class
  private SAXHelper()
  {
  }

  /**
   * Retrieves the default SAX parser appropriate for the current runtime.
   * <p>
   * A namespace aware JAXP parser is used if available; otherwise the Oracle parser is used.
   * 
   * @return default xml reader for the runtime
   * @throws SAXException 
   */
  public static XMLReader getXMLReader()
    throws SAXException
  {
    XMLReader xmlReader = null;
    
    // The flag is static and never reset, so after one JAXP failure every later call in the JVM
    // uses the Oracle parser.
    if (sJAXPSaxParserAvailable)
    {  
      try
      {
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        
        // Namespace awareness makes the reader report local names and URIs, which both
        // getXMLAttrValue overloads compare.
        saxParserFactory.setNamespaceAware(true);
        
        xmlReader = saxParserFactory.newSAXParser().getXMLReader();
      }
      catch (FactoryConfigurationError fce)
      {
        sJAXPSaxParserAvailable = false;
      }
      catch (ParserConfigurationException pce)
      {
        sJAXPSaxParserAvailable = false;
      }
      catch (NoClassDefFoundError ncdfe)
      {
        // JAXP parser classes are not loadable; fall back to the Oracle parser
        sJAXPSaxParserAvailable = false;
      }
    }
    
    // Fall back to the Oracle parser
    if (!sJAXPSaxParserAvailable)
    {
      SAXParser oracleSAXParser = new SAXParser();
      oracleSAXParser.setPreserveWhitespace(false);
      xmlReader = oracleSAXParser;
    }
    
    if (xmlReader != null)
    {
      // This is applied to whichever parser was chosen, so both the JAXP and Oracle paths get the
      // same entity settings.
      disableExternalEntities(xmlReader);
    }
    
    return xmlReader;
  }
  
  /**
   * Turns off resolution of external entities where the parser supports it.
   * 
   * @param reader the reader to configure
   */
  private static void disableExternalEntities(XMLReader reader)
  {
    String[] features = {
      "http://xml.org/sax/features/external-general-entities",
      "http://xml.org/sax/features/external-parameter-entities"
    };
    for (int i = 0; i < features.length; i++)
    {
      try
      {
        // Each feature is set separately, so rejecting the first one does not stop the second.
        reader.setFeature(features[i], false);
      }
      catch (SAXNotRecognizedException | SAXNotSupportedException e)
      {
        // feature not available on this parser; keep its default
      }
    }
  }
  
  /**
   * Return the value of the XML parser attribute with the given name (no namespace).
   * 
   * @param attrName attribute name
   * @param attrList attribute list
   * @return value of the attribute
   */
  public static String getXMLAttrValue(String attrName,
                                       Attributes attrList)
  {
    if (attrList == null)
    {
      return null;
    }
    
    int numAttributes = attrList.getLength();
    for (int index = 0;
         index < numAttributes;
         index++)
    {
      String attrLocalName = attrList.getLocalName(index);
      
      // Requiring the qualified name to equal the local name accepts only unprefixed attributes. A
      // prefixed attribute with the same local name is skipped.
      if (attrLocalName.equals(attrName) && 
          attrList.getQName(index).equals(attrLocalName))
      {
        return attrList.getValue(index);
      }
    }
    
    return null;
  }

  /**
   * Return the value of the XML parser attribute with the given name and namespace.
   * 
   * @param attrName attribute name
   * @param attrNamespace attribute namespace
   * @param attrList attribute list
   * @return value of the attribute
   */
  public static String getXMLAttrValue(String attrName,
                                       String attrNamespace,
                                       Attributes attrList)
  {
    if (attrList == null)
    {
      return null;
    }
    
    int numAttributes = attrList.getLength();
    for (int index = 0;
         index < numAttributes;
         index++)
    {
      String attrLocalName = attrList.getLocalName(index);
      String attrNS = attrList.getURI(index);

      // A null attrNamespace never matches, because equals(null) is false.
      if (attrLocalName.equals(attrName) && 
          (attrNS != null && attrNS.equals(attrNamespace)))
      {
        return attrList.getValue(index);
      }
    }
    
    return null;
  } 

  /**
   * Method to parse a XML file using a SAX parser.
   * 
   * @param xmlDoc the xml input source
   * @param contentHandler client defined content handler
   * @throws IOException
   * @throws SAXException
   */
  public static void parse(InputSource xmlDoc, 
                           ContentHandler contentHandler)
    throws IOException,
           SAXException
  {
    parse(xmlDoc, contentHandler, null);
  }
  
  /**
   * Method to parse a XML file using a SAX parser.
   * 
   * @param xmlDoc the xml input source
   * @param contentHandler client defined content handler
   * @param errorHandler client defined error handler
   * @throws IOException
   * @throws SAXException
   */
  public static void parse(InputSource xmlDoc, 
                           ContentHandler contentHandler,
                           ErrorHandler errorHandler)
    throws IOException,
           SAXException
  {
    XMLReader oracleSAXParser = null;
    // A new reader is created on every call, so handlers set here never carry over to another
    // parse.
    oracleSAXParser = SAXHelper.getXMLReader();

    oracleSAXParser.setContentHandler(contentHandler);
    // Without an error handler, the reader's own default error handling applies.
    if (errorHandler != null)
    {
      oracleSAXParser.setErrorHandler(errorHandler);
    }
    oracleSAXParser.parse(xmlDoc);
  }

  //
  // Static data.
  //
  private static boolean sJAXPSaxParserAvailable = true;
}
