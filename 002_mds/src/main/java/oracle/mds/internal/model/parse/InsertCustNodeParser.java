package oracle.mds.internal.model.parse;

import oracle.mds.core.LocalReference;
import oracle.mds.core.ReferenceException;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.Location;
import oracle.mds.internal.model.ModelDocument;
import oracle.mds.internal.model.ModelFactory;
import oracle.mds.internal.model.ModelNode;
import oracle.mds.internal.model.Traversal;
import oracle.mds.internal.parsefwk.BaseNodeParser;
import oracle.mds.internal.parsefwk.NodeParser;
import oracle.mds.internal.parsefwk.ParseContext;
import oracle.mds.internal.util.MDSLogger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * This class is associated with the <insert> element.
 */
class InsertCustNodeParser extends MDSCustNodeParser
{
  /**
   * Adds child node into the document relative to the insertion point.
   *
   * @param context Parse context.
   * @param nsUri The Namespace URI.
   * @param localName The local name
   * @param qname The qualified name
   * @param child The node that is being appended.
   * 
   * @throws SAXParseException If unable to add the child to the parent.
   */
  public void addCompletedChild(ParseContext context, 
                                String nsUri,
                                String localName, 
                                String qname, 
                                Object child)
      throws SAXParseException
  {
    // If the mRelativeNode is null it means that we couldn't find the
    // insertion point - we should ignore the rest of the insert.
    if (mRelativeNode == null)
    {
      return;
    }

    // child must be a ModelNode; any other object fails this cast.
    ModelNode newNode = (ModelNode) child;

    // In parent mode the node is appended under the relative node. Otherwise the document places
    // it before or after the relative node, according to mLocation.
    if (mIsParentNode)
    {
      // We are inserting the node as children of the mRelativeNode
      mRelativeNode.addNode(getMDSContext(context), newNode);
    }
    else
    {
      // Insert the node as a sibling of the mRelativeNode
      getModelDocument(context).addNode(getMDSContext(context), newNode, 
                                        mLocation, mRelativeNode);

      // If we are inserting after  the mRelativeNode, update the 
      // mRelativeNode pointer to point to the newly inserted node.
      if (mLocation == Location.AFTER_LOCATION)
      {
        // Moving the anchor keeps document order. With after="x" and children A, B, the result is
        // x, A, B. Without the move, B would land between x and A. For BEFORE the anchor stays at
        // x, which also gives A, B, x.
        mRelativeNode = newNode;
      }
    }
  }

  /**
   * Processes the read in text and adds a text or CDATA node into the 
   * document.
   *
   * @param context     Parse context.
   * @param ch    Character array.
   * @param start The start index to the character array.
   * @param chLength    Number of characters in ch.
   *    
   * @throws SAXParseException If unable to add the the text node to
   * the parent.
   */                             
  public void addText(ParseContext context, 
                      char[] ch, 
                      int start,
                      int chLength)
      throws SAXParseException
  {
    // If the mRelativeNode is null it means that we couldn't find the
    // insertion point - we should ignore the rest of the insert.
    if (mRelativeNode == null)
    {
      return;
    }

    String text = new String(ch, start, chLength);
    ModelNode newNode = null;

    // Is the text inside CDATA?
    Boolean b = (Boolean)context.getProperty("CDATA");
    // A missing "CDATA" property means plain text.
    boolean isCDATA = (b != null) ? b.booleanValue() : false;

    // Inserting text under an ElementNode  
    if (mIsParentNode)
    {
      mRelativeNode.addText(text, isCDATA);
      return;
    }

    // Inserting text before or after the mRelativeNode
    ModelDocument modelDOM = getModelDocument(context);
    ModelFactory factory = getModelFactory(context);
    MDSContext mdsContext = getMDSContext(context);

    // Outside parent mode, text needs its own node so it can be placed beside the relative node.
    newNode = factory.createTextNode(modelDOM, text, isCDATA);      
    modelDOM.addNode(mdsContext, newNode, mLocation, mRelativeNode);

    // If we are inserting after  the mRelativeNode, update the 
    // mRelativeNode pointer to point to the newly inserted text node.
    if (mLocation == Location.AFTER_LOCATION)
    {
      // The anchor moves for the same reason as for elements, so consecutive text and elements
      // keep their order.
      mRelativeNode = newNode;
    }
  }

  /**
   * Starts the parsing of the <insert> element and finds the insertion
   * point.
   * 
   * @param context The parse context.
   * @param nsUri The namespace URI.
   * @param localName The name of the element.
   * @param qname The qualified name.
   * @param attributes The list of attributes for this element.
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
    // super runs first, so this parser becomes current and its parent is recorded even when no
    // insertion point is found. endElement then restores the parent.
    super.startElement(context, nsUri, localName, qname, attributes);

    // The mRelativeNode stays null if we couldn't find the relative node.
    // getChildParser checks this variable and ignores all the nodes
    // beneath the <insert> in the case it's null.
    String relativeRef = attributes.getValue("before");
    Location loc = null;

    ModelDocument modelDOM = getModelDocument(context);

    // Precedence is before, then after, then parent. Parent mode keeps loc as AFTER_LOCATION, so
    // it also takes the last match.
    if (relativeRef == null)
    {
      relativeRef = attributes.getValue("after");

      loc = Location.AFTER_LOCATION;

      if (relativeRef == null)
      {
        relativeRef = attributes.getValue("parent");
        mIsParentNode = true;
      }
    }
    else
    {
      loc = Location.BEFORE_LOCATION;
    }

    // Unable to do anything - give up - if no location has been specified.
    if (relativeRef == null)
    {
      // mRelativeNode stays null, so every child of this element is ignored.
      return;
    }

    try
    {
      // Find the relative point of inserting of new stuff into the document.
      LocalReference localRef = LocalReference.createLocalReference(
                                                          relativeRef);
      Traversal iter = modelDOM.findNodes(localRef);

      // With matches n1, n2, n3, "after" and "parent" anchor at n3 and "before" anchors at n1. No
      // match leaves mRelativeNode null.
      if (loc == Location.AFTER_LOCATION)
      {
        // For AFTER (and parent) use the last node found
        ImmutableModelNode tNode = null;

        while (iter.hasNext())
        {
          tNode = iter.getNextNode();
        }

        mRelativeNode = (ModelNode)tNode;
      }
      else if (iter.hasNext())
      {
        // For BEFORE use the first node found
        mRelativeNode = (ModelNode)iter.getNextNode();
      }

      // Only an element node (type 1) can be a parent.
      if (mIsParentNode && 
          (mRelativeNode != null) &&
          (mRelativeNode.getNodeType() != 1))
      {
        // A non-element parent disables the whole insert, as if nothing had matched.
        mRelativeNode = null;
      }

      // remember the location
      mLocation = loc;

    }
    catch (ReferenceException re)
    {
      // A bad reference is only logged. mRelativeNode stays null and the element's content is
      // skipped.
      if (MDSLogger.willLog(MDSLogger.WARNING))
      {
        MDSLogger.log(MDSLogger.WARNING, null, re.getErrorMessage(), null);
      }
    }
  }

  /**
   * Return the parser to handle the child element.
   * 
   * @param nsUri The namespace.
   * @param localname The name of the element.
   * 
   * @return the parser that can handle such element.
   */
  NodeParser getChildParser(String nsUri, String localname)
  {
    // If there is no node point ignore all sub-nodes.
    if (mRelativeNode == null)
    {
      return BaseNodeParser.getIgnoreParser();
    }

    // Each child parser gets the anchor as it stands when that child starts. In AFTER mode this is
    // the most recently inserted node.
    return new InsertOrReplaceParser(mRelativeNode);
  }
  
  /**
   * This is null when no insertion point was found. In AFTER mode it advances to each newly
   * inserted node.
   */
  private ModelNode mRelativeNode;

  /**
   * Location is BEFORE_LOCATION or AFTER_LOCATION.
   */
  private Location mLocation;

  /**
   * mIsParentNode is set to true if the new nodes are inserted
   * as children of the relative node.
   */
  private boolean mIsParentNode;
}
