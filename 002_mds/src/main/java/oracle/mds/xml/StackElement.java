package oracle.mds.xml;

import oracle.mds.melement.MNode;

/**
 * A node waiting on MergedXML's stack, with what is still to be sent for it: 1 its start, 2 its
 * end, 3 its text.
 */
class StackElement {
  StackElement(MNode node, int indicator) {
    mNode = node;
    mIndicator = indicator;
  }

  MNode getMNode() {
    return mNode;
  }

  int getIndicator() {
    return mIndicator;
  }

  void setIndicator(int indicator) {
    mIndicator = indicator;
  }

  private final MNode mNode;
  private int mIndicator;
}
