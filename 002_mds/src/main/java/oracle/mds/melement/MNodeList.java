package oracle.mds.melement;

/**
 * The children of an element.
 */
public interface MNodeList {
  public int length();

  public MNode item(int index);
}
