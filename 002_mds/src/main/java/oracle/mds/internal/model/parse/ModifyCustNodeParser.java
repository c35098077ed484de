/*
 * Parses a modify instruction of a customization document. startElement resolves the element
 * reference once and keeps every matching node. Each child that carries a name then sets or
 * removes that attribute on all of them, so the nodes must be gathered before any child is read.
 */
package oracle.mds.internal.model.parse;

import java.util.ArrayList;
import java.util.List;

import oracle.mds.core.LocalReference;
import oracle.mds.core.ReferenceException;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.ModelNode;
import oracle.mds.internal.model.Traversal;
import oracle.mds.internal.parsefwk.BaseNodeParser;
import oracle.mds.internal.parsefwk.NodeParser;
import oracle.mds.internal.parsefwk.ParseContext;
import oracle.mds.internal.util.MDSLogger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * This class is associated with the <modify element="ref"> element. Its
 * <attribute name namespace? value> children set attributes and its
 * <removeAttribute name namespace?> children remove them, on every node the
 * reference names.
 */
class ModifyCustNodeParser extends MDSCustNodeParser
{
  public void startElement(ParseContext context, 
                           String nsUri,
                           String localName,
                           String qname,
                           Attributes attributes)
    throws SAXParseException
  {
    // The superclass runs first, so its handling of the start tag comes before the reference
    // lookup.
    super.startElement(context, nsUri, localName, qname, attributes);

    String ref = attributes.getValue("element");
    if (ref == null)
    {
      // Without an element attribute no nodes are collected, and the children have no effect.
      return;
    }

    try
    {
      // All matches are copied into the list up front; a reference that matches several nodes
      // applies each child to every one of them.
      Traversal iter = getModelDocument(context).findNodes(
                                 LocalReference.createLocalReference(ref));
      while (iter.hasNext())
      {
        mNodes.add(iter.getNextNode());
      }
    }
    catch (ReferenceException re)
    {
      // A reference that cannot be used is only logged as a warning. The parse goes on with no
      // nodes, so the children change nothing.
      if (MDSLogger.willLog(MDSLogger.WARNING))
      {
        MDSLogger.log(MDSLogger.WARNING, null, re.getErrorMessage(), null);
      }
    }
  }

  public NodeParser startChildElement(ParseContext context, 
                                      String nsUri,
                                      String localName,
                                      String qname, 
                                      Attributes attributes)
      throws SAXParseException
  {
    String name = attributes.getValue("name");
    // A child without a name attribute is skipped.
    if (name != null)
    {
      String ns = attributes.getValue("namespace");
      if (ns != null && ns.length() == 0)
      {
        // An empty namespace is treated as no namespace.
        ns = null;
      }
      MDSContext ctx = getMDSContext(context);
      // Any child not named removeAttribute is treated as a set, with a null value when the child
      // has no value attribute.
      boolean remove = localName.equals("removeAttribute");
      String value = attributes.getValue("value");

      for (int i = 0; i < mNodes.size(); i++)
      {
        ModelNode node = (ModelNode) mNodes.get(i);
        if (remove)
        {
          node.removeAttribute(ctx, ns, name);
        }
        else
        {
          node.setAttribute(ctx, ns, name, value);
        }
      }
    }
    // The child's own content is never parsed; the ignore parser consumes it.
    return BaseNodeParser.getIgnoreParser();
  }

  private List mNodes = new ArrayList(1);
}
