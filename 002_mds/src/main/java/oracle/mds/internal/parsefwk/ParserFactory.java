package oracle.mds.internal.parsefwk;

/**
 * Creates the parser for the root element of a document.
 */
public interface ParserFactory
{
  public NodeParser getParser(ParseContext context, String namespaceURI,
                              String localName);
}
