// Stand-in for the vendor XML parser's node interface: every node the parser creates implements it.
package oracle.xml.parser.v2;

import org.w3c.dom.Node;

public interface XMLNode extends Node
{
  /** The text content of this node. */
  String getText();
}
