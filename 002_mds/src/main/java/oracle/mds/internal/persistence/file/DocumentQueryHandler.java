package oracle.mds.internal.persistence.file;

import oracle.mds.core.DocumentName;

import org.xml.sax.Attributes;

/**
 * SAX handler that reports a document, with its root element, once the query
 * conditions are satisfied anywhere in it.
 */
class DocumentQueryHandler
  extends QueryHandler
{
  public DocumentQueryHandler( QueryStrategy strategy, DocumentName docName,
                               ComplexCondition conditions )
  {
    super( strategy, docName, conditions );
    initializeConditions();
  }

  public void startElement( String namespaceName, String localName, String qualifiedName,
                            Attributes attributes )
  {
    if ( mReported )
      return;
    if ( mRootName == null )
    {
      mRootName = localName;
      mRootNamespace = namespaceName;
      checkTopLevelElement( localName, namespaceName );
    }
    if ( !conditionSatisfied() && isElementCondition() )
      checkElement( localName, namespaceName );
    if ( !conditionSatisfied() && isAttributeCondition() )
      checkAttribute( attributes );
    report();
  }

  public void characters( char[] text, int start, int length )
  {
    if ( !mReported && !conditionSatisfied() && isTextCondition() )
    {
      checkText( new String( text, start, length ) );
      report();
    }
  }

  public void endDocument()
  {
    report();
  }

  private void report()
  {
    if ( !mReported && mRootName != null && conditionSatisfied() )
    {
      mReported = true;
      getQueryStrategy().addParsedDocument( mRootName, mRootNamespace,
                                            getDocRef().getAbsoluteName() );
    }
  }

  private String mRootName;
  private String mRootNamespace;
  private boolean mReported;
}
