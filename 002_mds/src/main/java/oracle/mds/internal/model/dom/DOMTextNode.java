/*
 * Adapts a DOM CharacterData node to the model's node interface. It has no namespace, local name,
 * attributes or children, and every mutator throws UnsupportedOperationException. Equality and
 * hashing use the wrapped node's identity, which LocationPathFilter relies on when it matches
 * nodes with List.contains.
 */
package oracle.mds.internal.model.dom;

import java.util.Collections;
import java.util.Iterator;

import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.ModelNode;

import org.w3c.dom.CharacterData;

/**
 * Model node over a DOM text or CDATA node. It has no children or attributes. Two wrappers of the
 * same node are equal.
 */
public class DOMTextNode
  implements ModelNode
{
  public DOMTextNode(CharacterData text)
  {
    mText = text;
  }

  public CharacterData getContent()
  {
    return mText;
  }

  public short getNodeType()
  {
    // Whatever type the DOM node reports, such as 3 for text or 4 for CDATA.
    return mText.getNodeType();
  }

  public String getNamespace()
  {
    return null;
  }

  public String getLocalName()
  {
    return null;
  }

  public String getQName()
  {
    // DOM gives a fixed name here, such as "#text" or "#cdata-section".
    return mText.getNodeName();
  }

  public String getData()
  {
    return mText.getData();
  }

  public Iterator getAttributeNodes()
  {
    return Collections.EMPTY_LIST.iterator();
  }

  public String getAttribute(MDSContext context, String namespace, String name)
  {
    return null;
  }

  public void addNode(MDSContext context, ModelNode node)
  {
    throw new UnsupportedOperationException();
  }

  public void addText(String text, boolean cdata)
  {
    throw new UnsupportedOperationException();
  }

  public void setAttribute(MDSContext context, String namespace, String name,
                           Object value)
  {
    throw new UnsupportedOperationException();
  }

  public void removeAttribute(MDSContext context, String namespace, String name)
  {
    throw new UnsupportedOperationException();
  }

  public boolean equals(Object obj)
  {
    return (obj instanceof DOMTextNode) && ((DOMTextNode) obj).mText == mText;
  }

  public int hashCode()
  {
    // Identity hash, matching the identity test in equals.
    return System.identityHashCode(mText);
  }

  private final CharacterData mText;
}
