package oracle.mds.internal.model.parse;

import oracle.mds.internal.parsefwk.NodeParser;
import oracle.mds.internal.parsefwk.ParseContext;
import oracle.mds.internal.parsefwk.ParserManager;

/**
 * The ParserManager of MDS documents. A base document whose namespace has no factory (a document
 * without a schema, or of a namespace registered after the manager was made) gets the base
 * parser; a translation document always gets the translation parser. A customization document in
 * another namespace gets no parser.
 */
class MDSParserManager extends ParserManager
{
  public NodeParser getParser(ParseContext context, Class rootClass,
                              String namespaceURI, String localName)
  {
    NodeParser parser = super.getParser(context, rootClass, namespaceURI, localName);
    if (parser == null)
    {
      if (rootClass == SAXParserUtils.sBaseRootClass)
      {
        parser = DefaultBaseDocumentFactory.sharedInstance().getParser(context, namespaceURI,
                                                                       localName);
      }
      else if (rootClass == SAXParserUtils.sTransRootClass)
      {
        parser = new MDSTransNodeParser();
      }
    }
    return parser;
  }
}
