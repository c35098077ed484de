package oracle.mds.melement;

/**
 * A text or CDATA node.
 */
public interface MText extends MNode {
  public String getData();
}
