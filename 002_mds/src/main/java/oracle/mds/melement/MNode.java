package oracle.mds.melement;

/**
 * A node of a metadata object's MElement tree.
 */
public interface MNode {
  /**
   * The DOM node type: 1 for an element, 3 for text, 4 for CDATA.
   */
  public short getNodeType();
}
