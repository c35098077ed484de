/*
 * Shared, stateless factory that returns a new MDSCustNodeParser on every call, whatever the
 * context and element name are.
 */
package oracle.mds.internal.model.parse;

import oracle.mds.internal.parsefwk.NodeParser;
import oracle.mds.internal.parsefwk.ParseContext;
import oracle.mds.internal.parsefwk.ParserFactory;

/**
 * Gives the root parser of a customization document.
 */
public final class DefaultCustDocumentFactory implements ParserFactory
{
  public static DefaultCustDocumentFactory sharedInstance()
  {
    return sInstance;
  }

  public NodeParser getParser(ParseContext context, String namespaceURI, String localName)
  {
    return new MDSCustNodeParser();
  }

  private DefaultCustDocumentFactory()
  {
  }

  private static final DefaultCustDocumentFactory sInstance = new DefaultCustDocumentFactory();
}
