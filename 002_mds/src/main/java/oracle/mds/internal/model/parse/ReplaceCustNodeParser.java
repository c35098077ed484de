/*
 * Applies a customization element that replaces existing nodes named by its "node" attribute.
 * startElement resolves that reference in the document, records every match and uses the last
 * match as the insertion anchor. Each child node and text piece is inserted after the anchor,
 * which then moves to it, so the new content keeps source order. endElement removes the matched
 * nodes with REMOVE_REFERENCEABLE_NODE_FLG set on the MDS context. When nothing matched, children
 * get the ignore parser and text is dropped.
 */
package oracle.mds.internal.model.parse;

import java.util.ArrayList;
import java.util.List;

import oracle.mds.core.LocalReference;
import oracle.mds.core.ReferenceException;
import oracle.mds.internal.MDSConstants;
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

class ReplaceCustNodeParser extends MDSCustNodeParser
{
  @Override
  public void addCompletedChild(ParseContext parserContext, String uri, String name, String qname, Object object) throws SAXParseException
  {
    // With no match, children got the ignore parser, so there is nothing to insert.
    if (mNodesToBeReplaced.size() == 0)
      return;
    
    ModelNode childNode = (ModelNode) object;
    ModelDocument doc = getModelDocument(parserContext);
    MDSContext ctx = getMDSContext(parserContext);
    
    doc.addNode(ctx, childNode, Location.AFTER_LOCATION, mRelativeNode);
    // Moving the anchor keeps order: children A then B after original X give X, A, B before X is
    // removed.
    mRelativeNode = childNode;
  }

  @Override
  public void addText(ParseContext parserContext, char[] cha, int i, int i1) throws SAXParseException
  {
    if (mNodesToBeReplaced.size() == 0)
      return;
    
    // Each text callback becomes its own text node, and whitespace-only text is inserted too.
    String value = new String(cha, i, i1);
    Boolean isCData = (Boolean) parserContext.getProperty("CDATA");
    
    boolean cdata = (isCData != null) ? isCData.booleanValue() : false;
    
    ModelDocument doc = getModelDocument(parserContext);
    MDSContext context = getMDSContext(parserContext);
    ModelFactory factory = getModelFactory(parserContext);
    ModelNode textNode = factory.createTextNode(doc, value, cdata);
    
    // Insert new nodes after last inserted node
    doc.addNode(context, textNode, Location.AFTER_LOCATION, mRelativeNode);
    mRelativeNode = textNode;
  }

  @Override
  public Object endElement(ParseContext parserContext, String uri, String name, String qname) throws SAXParseException
  {
    Object ret = super.endElement(parserContext, uri, name, qname);
    
    if (mNodesToBeReplaced.size() == 0)
      return ret;

    // Remove the replaced nodes.
    ModelDocument document = getModelDocument(parserContext);
    MDSContext mdsContext = getMDSContext(parserContext);
    try
    {
      // The flag is cleared in finally, so later removals on this context do not see it even if a
      // removal throws.
      mdsContext.setProperty(MDSConstants.REMOVE_REFERENCEABLE_NODE_FLG, Boolean.TRUE);
      for (ModelNode node : (List<ModelNode>) mNodesToBeReplaced)
      {
        document.removeNode(mdsContext, node);
      }
    }
    finally 
    {
      mdsContext.setProperty(MDSConstants.REMOVE_REFERENCEABLE_NODE_FLG, null);
    }
    
    return ret;
  }

  @Override
  public void startElement(ParseContext parserContext, String uri, String name, String qname, Attributes attrs) throws SAXParseException
  {
    super.startElement(parserContext, uri, qname, name, attrs);
    
    // Replace Node
    String idValue = attrs.getValue("node");
    ImmutableModelNode currentNode = null;
    
    if (idValue != null)
    {
      ModelDocument document = getModelDocument(parserContext);
      try
      {
          LocalReference localRef = LocalReference.createLocalReference(idValue);
          Traversal traversal = document.findNodes(localRef);
          // All matches are recorded for removal, but only the last one becomes the anchor.
          while (traversal.hasNext())
          {
            currentNode = traversal.getNextNode();
            mNodesToBeReplaced.add(currentNode);
          }

          // If nothing matches, the anchor is null and the empty list makes the other handlers
          // return early; a ReferenceException is only logged.
          mRelativeNode = (ModelNode) currentNode;
          return;
      }
      catch (ReferenceException e)
      {
          if (MDSLogger.willLog(MDSLogger.WARNING))
          {
            MDSLogger.log(MDSLogger.WARNING, null, e.getErrorMessage(), null);
          }
      }
    }

    return;
  }

  @Override
  NodeParser getChildParser(String uri, String name)
  {
    if (mNodesToBeReplaced.size() == 0)
    {
      // Ignore if node is not found
      return BaseNodeParser.getIgnoreParser();
    }
    // The child parser is given only the first matched node.
    return new InsertOrReplaceParser((ModelNode) mNodesToBeReplaced.get(0));
  }

  private List mNodesToBeReplaced = new ArrayList(1);
  private ModelNode mRelativeNode;
}
