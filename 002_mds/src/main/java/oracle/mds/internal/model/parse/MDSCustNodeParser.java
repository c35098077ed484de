package oracle.mds.internal.model.parse;

import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.parsefwk.NodeParser;
import oracle.mds.internal.parsefwk.ParseContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * This class represents the base class for the parser that handles the 
 * complex types portion of the customization document 
 * (such as <insert>, <modify>, <move>, 
 *  <modifications> and <replace> elements).
 */
class MDSCustNodeParser extends MDSNodeParser
{
  /**
   * Called when this element has been parsed. Sets the current parser
   * back to the parent parser.
   *
   * @param context The parser context.
   * @param nsUri The namespace URI.
   * @param localName The local name.
   * @param qname The qualified name.
   * @return Always null.
   * @exception SAXParseException If failed to parse the object.
   */
  public Object endElement(ParseContext context, 
                           String nsUri, 
                           String localName,
                           String qname)
      throws SAXParseException
  {
    // This restores the parser that was current when startElement ran, so parser nesting follows
    // element nesting.
    MDSNodeParser.setCurrentNodeParser(context, getParentNodeParser());

    return null;
  }

  /**
   * Called when a child element ends. Does nothing by default.
   *
   * @param context The parse context.
   * @param nsUri The namespace.
   * @param localName The local name of the child.
   * @param qname The qualified name.
   *
   * @exception SAXParseException If the child cannot be handled.
   */
  public void endChildElement(ParseContext context, 
                              String nsUri,
                              String localName,
                              String qname)
    throws SAXParseException
  {
  }

  /**
   * Called with a parsed child. Does nothing by default.
   * 
   * @param context The parse context.
   * @param nsUri The namespace.
   * @param localName The local name of the element.
   * @param qname The qualified name.
   * @param child The parsed child object.
   * 
   * @exception SAXParseException If fails to add the child.
   */
  public void addCompletedChild(ParseContext context, 
                                String nsUri,
                                String localName,
                                String qname,
                                Object child)
    throws SAXParseException
  {
  }


  /**
   * Starts the parsing of the element.
   *   
   * @param context The parse context.
   * @param nsUri The namespace.
   * @param localName The local name of the element.
   * @param qname The qualified name.
   * @param attributes The list of attributes.
   * 
   * @exception SAXParseException If the element cannot be parsed.
   */
  public void startElement(ParseContext context, 
                           String nsUri,
                           String localName,
                           String qname,
                           Attributes attributes)
    throws SAXParseException
  {
    // Set for future use
    setParentNodeParser(MDSNodeParser.getCurrentNodeParser(context));
    // The parent must be read before this parser becomes current. Swapping the two lines would
    // record this parser as its own parent, and endElement would never leave it.
    MDSNodeParser.setCurrentNodeParser(context, this);

    // Record the language of the element from its attributes.
    recordLocale(getMDSContext(context), attributes);
  }

  /**
   * Called when the parser encounters a child element. 
   * 
   * @param context The parse context.
   * @param nsUri The namespace.
   * @param localName The local name of the child.
   * @param qname The qualified name.
   * @param attributes The list of attributes.
   * 
   * @return The parser to handle the child element.
   * 
   * @exception SAXParseException If fails to get a child parser.
   */
  public NodeParser startChildElement(ParseContext context, 
                                      String nsUri,
                                      String localName,
                                      String qname, 
                                      Attributes attributes)
      throws SAXParseException
  {
    // Subclasses change routing by overriding getChildParser. InsertCustNodeParser, for example,
    // sends every child to the ignore parser or to an InsertOrReplaceParser.
    return getChildParser(nsUri, localName);
  }
  
  /**
   * Return the parser to handle the child element.
   * 
   * @param nsUri The namespace of the child element.
   * @param localname The name of the child element.
   * 
   * @return The parser that can handle such element.
   */
  NodeParser getChildParser(String nsUri, String localname)
  {
    // Only the local name is matched and nsUri is ignored. "modifications" reuses this parser
    // instead of creating a new one.
    if (localname.equals("modify"))
      return new ModifyCustNodeParser();
    else if (localname.equals("insert"))
      return new InsertCustNodeParser();
    else if (localname.equals("move"))
      return new MoveCustNodeParser();
    else if (localname.equals("modifications"))
      return this;
    else if (localname.equals("replace"))
      return new ReplaceCustNodeParser();
    else
    {
      // Any other name stops parsing with CUST_INVALID_ELEMENT. For example, a <remove> child
      // gives args {"remove"}.
      String args[] = new String[1];
      args[0] = localname;

      throw new MDSRuntimeException(null, "CUST_INVALID_ELEMENT", args);
    }
  }

}
