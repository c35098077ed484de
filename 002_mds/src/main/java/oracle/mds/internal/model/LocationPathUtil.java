/*
 * Builds a reference to a text node by appending a text() location step to the reference of its
 * parent element. The step's position predicate counts runs of adjacent text and CDATA siblings.
 */
package oracle.mds.internal.model;

import oracle.mds.core.CompositeLocalReference;
import oracle.mds.core.Id;
import oracle.mds.core.LocalReference;
import oracle.mds.core.LocationPath;
import oracle.mds.core.ReferenceException;
import oracle.mds.internal.MDSConstants;

public final class LocationPathUtil {
  /**
   * Returns null when baseNode is not text or CDATA, when its element is not an element node, when
   * that element has no reference, or when the path cannot be created.
   */
  public static LocalReference getTextNodeReference(ImmutableModelDocument modelDoc,
                                                    ImmutableModelNode baseNode,
                                                    ImmutableModelNode baseNodeElement) {
    // only text or CDATA nodes (3, 4) under an element node (1)
    if (((baseNode.getNodeType() != 4) &&
         (baseNode.getNodeType() != 3)) ||
        (baseNodeElement.getNodeType() != 1)) {
      return null;
    }

    boolean found = false;
    boolean insideSet = false;
    int counter = 0;

    Traversal trav = modelDoc.getTraversal(null, baseNode, TraversalType.SIBLING_TRAVERSAL);

    // count runs of adjacent text nodes up to the one containing baseNode
    while (trav.hasNext()) {
      ImmutableModelNode nxt = (ImmutableModelNode)trav.getNextNode();

      // Adjacent text and CDATA nodes form one set and are counted once. For example, text, CDATA,
      // element, then text (base) gives a counter of 2.
      if ((nxt.getNodeType() == 4) ||
          (nxt.getNodeType() == 3)) {
        if (!insideSet) {
          insideSet = true;
          ++counter;
        }

        if (nxt.equals(baseNode)) {
          found = true;
          break;
        }
      }
      else {
        insideSet = false;
      }
    }

      LocalReference parentElemRef = (LocalReference)modelDoc.getReference(baseNodeElement);

      if (parentElemRef == null) {
          return null;
      }

      String fragment = MDSConstants.PATH_SEPARATOR_CHAR + "text()";

      // The first set needs no predicate; counter 2 yields text()[2] after the separator.
      if (counter > 1) {
          // Predicate needed
          fragment += "[" + counter + "]";
      }

      try {
          LocationPath locPath = LocationPath.create(fragment);

          CompositeLocalReference clref =
          CompositeLocalReference.create((Id)parentElemRef, locPath);

          return clref;
      } catch (ReferenceException rex) {
          return null;
      }
  }

  private LocationPathUtil() {
    super();
  }
}
