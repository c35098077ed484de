package oracle.mds.internal.model.parse;

import java.util.List;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.mds.internal.model.ModelNode;
import oracle.mds.internal.model.melement.MModelNode;
import oracle.mds.internal.parsefwk.ParseContext;
import oracle.mds.melement.MElement;
import oracle.mds.type.TypeManager;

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
    mAnchor = anchor;
  }

  /**
   * The top element of the subtree has no parent definition here. When the anchor is an element
   * with a definition, the new element is looked up as a child of the anchor (an insert under
   * it), then as a child of the anchor's parent (a sibling of it), found along the anchor's key;
   * else among the global elements.
   */
  ElementDef findMMElement(ParseContext context, ElementDef parentElement, String namespace,
                           String localName)
  {
    if (parentElement == null && mAnchor instanceof MModelNode &&
        ((MModelNode) mAnchor).getMNode() instanceof MElement)
    {
      MElement anchor = (MElement) ((MModelNode) mAnchor).getMNode();
      TypeManager tm = getTypeManager(context);
      ElementDef def = tm.getElementDef(anchor.getElementDef(), namespace, localName);
      XmlKey key = anchor.getXmlKey();

      if (def == null && key != null)
      {
        List path = key.getElementQNamePath();
        ElementDef parent = null;
        for (int i = 0; i < path.size() - 1; i++)
        {
          QualifiedName qn = (QualifiedName) path.get(i);
          parent = tm.getElementDef(parent, qn.getNamespace(), qn.getName());
        }
        if (parent != null)
        {
          def = tm.getElementDef(parent, namespace, localName);
          key = ImmutableXmlKey.createElementKey(path.subList(0, path.size() - 1));
        }
      }
      if (def != null)
      {
        mAnchorKey = key;
        return def;
      }
    }
    return super.findMMElement(context, parentElement, namespace, localName);
  }

  XmlKey createXmlKey(XmlKey parentElement, String namespace, String localName)
  {
    return super.createXmlKey(parentElement == null ? mAnchorKey : parentElement, namespace,
                              localName);
  }

  private ModelNode mAnchor;
  private XmlKey mAnchorKey;
}
