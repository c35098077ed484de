/*
 * Applies a move customization during parsing: startElement reads the node reference and one of
 * the before, after or parent attributes, then resolves both through findNode. If both resolve, it
 * detaches the node and inserts it at the new place. A reference that is absent, fails or matches
 * nothing is logged as a warning instead, and the element has no effect, so parsing goes on.
 */
package oracle.mds.internal.model.parse;

import oracle.mds.core.LocalReference;
import oracle.mds.core.ReferenceException;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.Location;
import oracle.mds.internal.model.ModelDocument;
import oracle.mds.internal.model.ModelNode;
import oracle.mds.internal.model.Traversal;
import oracle.mds.internal.parsefwk.ParseContext;
import oracle.mds.internal.util.MDSLogger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * This class is associated with the <move node="ref"> element, which moves
 * the node before or after another node, or under it as its last child
 * (attributes before, after, parent). Node ids are kept.
 */
class MoveCustNodeParser extends MDSCustNodeParser
{
  public void startElement(ParseContext context, 
                           String nsUri,
                           String localName,
                           String qname,
                           Attributes attributes)
    throws SAXParseException
  {
    super.startElement(context, nsUri, localName, qname, attributes);

    String nodeRef = attributes.getValue("node");
    String relativeRef = attributes.getValue("before");
    Location loc = Location.BEFORE_LOCATION;
    boolean isParent = false;

    // The attributes are tried in the order before, after, parent, so the first one present wins;
    // when none is present relativeRef ends up null and the move is skipped below.
    if (relativeRef == null)
    {
      relativeRef = attributes.getValue("after");
      loc = Location.AFTER_LOCATION;
      if (relativeRef == null)
      {
        relativeRef = attributes.getValue("parent");
        isParent = true;
      }
    }

    ModelDocument doc = getModelDocument(context);
    ModelNode node = null;
    ModelNode anchor = null;
    if (nodeRef != null && relativeRef != null)
    {
      try
      {
        // The first node named is moved. Before takes the first match as anchor, after and
        // parent the last, as insert does.
        node = findNode(doc, nodeRef, false);
        anchor = findNode(doc, relativeRef, loc == Location.AFTER_LOCATION);
      }
      catch (ReferenceException re)
      {
        if (MDSLogger.willLog(MDSLogger.WARNING))
        {
          MDSLogger.log(MDSLogger.WARNING, null, re.getErrorMessage(), null);
        }
        return;
      }
    }

    // Also reached when either attribute was missing, because node and anchor then stay null; a
    // parent anchor must in addition have node type 1.
    if (node == null || anchor == null ||
        (isParent && anchor.getNodeType() != 1))
    {
      if (MDSLogger.willLog(MDSLogger.WARNING))
      {
        MDSLogger.log(MDSLogger.WARNING, null,
                      "Move of " + nodeRef + " to " + relativeRef + " is not applied", null);
      }
      return;
    }

    MDSContext ctx = getMDSContext(context);
    // The node is removed first so that it leaves its old place before it is inserted beside or
    // under the anchor.
    doc.removeNode(ctx, node);
    if (isParent)
    {
      anchor.addNode(ctx, node);
    }
    else
    {
      doc.addNode(ctx, node, loc, anchor);
    }
  }

  /**
   * Walks the matches of the reference: with last false it stops at the first, with last true it
   * returns the final one, and with no match it returns null.
   */
  private static ModelNode findNode(ModelDocument doc, String ref, boolean last)
    throws ReferenceException
  {
    Traversal iter = doc.findNodes(LocalReference.createLocalReference(ref));
    ImmutableModelNode found = null;
    while (iter.hasNext())
    {
      found = iter.getNextNode();
      if (!last)
      {
        break;
      }
    }
    return (ModelNode) found;
  }
}
