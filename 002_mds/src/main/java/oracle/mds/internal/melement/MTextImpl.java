package oracle.mds.internal.melement;

import oracle.mds.melement.MText;

/**
 * A text or CDATA node of an MElement tree.
 */
public class MTextImpl
        implements MText {

  public MTextImpl(String data, boolean isCData) {
    mData = data;
    mCData = isCData;
  }

  public short getNodeType() {
    // 3 and 4 are the DOM node types for text and CDATA.
    return mCData ? (short)4 : (short)3;
  }

  public String getData() {
    return mData;
  }

  /**
   * The data of the element this node is a child of, or null.
   */
  ElementData getParentData() {
    return mParentData;
  }

  void setParentData(ElementData parentData) {
    mParentData = parentData;
  }

  private final String mData;
  private final boolean mCData;
  private ElementData mParentData;
}
