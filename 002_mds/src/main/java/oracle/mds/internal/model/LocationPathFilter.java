/*
 * Picks out the text run that "text()[n]" names among a context node's children, counting runs of
 * adjacent text (3) or CDATA (4) nodes that any other node type separates. For children text,
 * text, element, CDATA, run 1 is the two texts and run 2 is the CDATA, so n = 2 accepts only the
 * CDATA. Runs count from 1, so 0, or an index past the last run, accepts nothing. The accepted
 * nodes are fixed at construction.
 */
package oracle.mds.internal.model;

import java.util.ArrayList;
import java.util.List;

import oracle.mds.core.LocationPath;
import oracle.mds.internal.util.NamingUtil;

/**
 * Accepts the text and CDATA children of a context node that form the run of adjacent text the
 * location path "text()[n]" names; runs are counted as LocationPathUtil counts them.
 */
public class LocationPathFilter
  implements ModelNodeFilter
{
  public static LocationPathFilter createLocationPathFilter(ImmutableModelDocument doc,
                                                            ImmutableModelNode contextNode,
                                                            LocationPath locationPath)
  {
    return new LocationPathFilter(doc, contextNode,
                                  NamingUtil.getTextBlockIndex(locationPath));
  }

  public boolean acceptModelNode(ImmutableModelNode node)
  {
    // contains uses equals, so this depends on the document giving equal wrappers for the same
    // node.
    return mAccepted.contains(node);
  }

  private LocationPathFilter(ImmutableModelDocument doc,
                             ImmutableModelNode contextNode, int index)
  {
    Traversal trav = doc.getTraversal(null, contextNode, TraversalType.CHILD_TRAVERSAL);
    boolean insideSet = false;
    int counter = 0;

    while (trav.hasNext()) {
      ImmutableModelNode nxt = trav.getNextNode();

      if ((nxt.getNodeType() == 3) || (nxt.getNodeType() == 4)) {
        if (!insideSet) {
          insideSet = true;
          ++counter;
        }
        if (counter == index) {
          mAccepted.add(nxt);
        }
      }
      else {
        insideSet = false;
      }
    }
  }

  private List mAccepted = new ArrayList();
}
