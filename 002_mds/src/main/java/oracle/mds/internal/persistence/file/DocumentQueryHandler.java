/*
 * Feeds SAX events into the query conditions and reports the document once they are met. The first
 * startElement records the root name and namespace and checks the top-level condition; each
 * element is then tested against the element and attribute conditions. Text is gathered across
 * characters calls and tested at the next start tag, end tag or document end. report passes the
 * root and the document's absolute name to the query strategy. After that, mReported makes every
 * later callback do nothing.
 */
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
    // Text buffered so far belongs to the enclosing element, so it must be checked before this
    // element's own conditions are tested.
    checkCollectedText();
    if ( mReported )
      return;
    // Only the first start tag sets the root, so mRootName stays fixed for the rest of the
    // document.
    if ( mRootName == null )
    {
      mRootName = localName;
      mRootNamespace = namespaceName;
      checkTopLevelElement( localName, namespaceName );
    }
    // Once a condition is satisfied, the remaining checks are skipped.
    if ( !conditionSatisfied() && isElementCondition() )
      checkElement( localName, namespaceName );
    if ( !conditionSatisfied() && isAttributeCondition() )
      checkAttribute( attributes );
    report();
  }

  /**
   * The parser may hand one text in several pieces; they are collected and checked as one.
   */
  public void characters( char[] text, int start, int length )
  {
    if ( !mReported )
      mText.append( text, start, length );
  }

  public void endElement( String namespaceName, String localName, String qualifiedName )
  {
    checkCollectedText();
  }

  public void endDocument()
  {
    checkCollectedText();
    report();
  }

  private void checkCollectedText()
  {
    if ( mText.length() > 0 && !mReported && !conditionSatisfied() && isTextCondition() )
    {
      checkText( mText.toString() );
      report();
    }
    // The buffer is emptied even when no check ran, so text from one element never joins the next.
    mText.setLength( 0 );
  }

  private void report()
  {
    // A document with no element never sets mRootName, so it is never reported.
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
  private StringBuilder mText = new StringBuilder();
}
