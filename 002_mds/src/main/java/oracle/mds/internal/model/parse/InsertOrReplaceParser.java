package oracle.mds.internal.model.parse;

import oracle.mds.internal.model.ModelNode;

/**
 * Builds one subtree of the content of an insert or replace instruction. Its endElement returns
 * the new node, which the instruction's parser places next to, or under, the anchor.
 */
class InsertOrReplaceParser extends MDSNodeParser
{
  /**
   * @param anchor the node the instruction places the new content against
   */
  InsertOrReplaceParser(ModelNode anchor)
  {
    super();
  }
}
