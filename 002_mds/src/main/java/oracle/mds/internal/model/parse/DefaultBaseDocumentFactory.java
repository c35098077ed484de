/*
 * Shared, stateless factory that returns a new MDSNodeParser on every call, whatever the context
 * and element name are.
 */
package oracle.mds.internal.model.parse;

import oracle.mds.internal.parsefwk.NodeParser;
import oracle.mds.internal.parsefwk.ParseContext;
import oracle.mds.internal.parsefwk.ParserFactory;

/**
 * Gives the root parser of a base document.
 */
public final class DefaultBaseDocumentFactory implements ParserFactory
{
  public static DefaultBaseDocumentFactory sharedInstance()
  {
    return sInstance;
  }

  public NodeParser getParser(ParseContext context, String namespaceURI, String localName)
  {
    return new MDSNodeParser();
  }

  private DefaultBaseDocumentFactory()
  {
  }

  private static final DefaultBaseDocumentFactory sInstance = new DefaultBaseDocumentFactory();
}
