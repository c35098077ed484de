/*
 * A SAX handler that reports each element meeting the query's conditions to the query strategy
 * through addParsedElement, with its attributes, document path, local name and sequence number. On
 * each start tag it calls initializeConditions, then tests in order the top-level element (first
 * element only), the element name and the attributes. A failed top-level or element check clears
 * mContinueParsing, so the later checks for that element are skipped. Text conditions are checked
 * in characters, against the text collected since the last tag.
 */
package oracle.mds.internal.persistence.file;

import java.util.LinkedList;

import oracle.mds.core.DocumentName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class ElementQueryHandler
  extends QueryHandler
{
  public ElementQueryHandler( QueryStrategy strategy, DocumentName docName,
                              ComplexCondition conditions )
  {
    super( strategy, docName, conditions );
    mRootNode = true;
  }

  public void characters( char[] text, int start, int length )
  {
    if ( !conditionSatisfied() )
    {
      if ( super.isTextCondition() && mContinueParsing )
      {
        // The parser may hand one text in several pieces, so the text collected since the last
        // element event is checked.
        String aValue = mText.append( text, start, length ).toString();
        checkText( aValue );

        if ( conditionSatisfied() )
        {
          // Text is reported only while the element numbered mCompSeq is still innermost. For
          // <a>x<b/>y</a>, a is 1 and b is 2; after </b> the open list is [1] but mCompSeq is 2,
          // so "y" is never reported.
          if ( mOpenElements.getLast().equals( new Integer( mCompSeq ) ) )
          {
            DocumentName aDocument = super.getDocRef();
            String aPath = aDocument.getAbsoluteName();
            super.getQueryStrategy().addParsedElement( mAttributes, aPath, mLocalName, mCompSeq );
          }
        }
      }
    }
  }

  public void endElement( String namespaceName, String localName, String qualifiedName )
    throws SAXException
  {
    // Ending a tag pops its number and clears the collected text, so a text condition never spans
    // a tag.
    mOpenElements.removeLast();
    mText.setLength( 0 );
  }

  public void startElement( String namespaceName, String localName, String qualifiedName,
                            Attributes attributes ) throws SAXParseException
  {
    super.initializeConditions();
    mText.setLength( 0 );
    DocumentName aDocument = super.getDocRef();
    String aPath = aDocument.getAbsoluteName();

    // Elements are numbered in document order from 1, and the count never goes down.
    mCompSeq++;
    mAttributes = attributes;
    mLocalName = localName;
    mContinueParsing = true;

    mOpenElements.add( new Integer( mCompSeq ) );

    if ( !conditionSatisfied() )
    {
      if ( mRootNode )
      {
        mRootNode = false;
        if ( checkTopLevelElement( localName, namespaceName ) )
        {
          if ( conditionSatisfied() )
          {
            super.getQueryStrategy().addParsedElement( mAttributes, aPath, mLocalName, mCompSeq );
          }
        }
        else
        {
          mContinueParsing = false;
        }
      }
      if ( !conditionSatisfied() && mContinueParsing )
      {
        if ( super.isElementCondition() )
        {
          if ( checkElement( localName, namespaceName ) )
          {
            if ( conditionSatisfied() )
            {
              super.getQueryStrategy().addParsedElement( mAttributes, aPath, mLocalName, mCompSeq );
            }
          }
          else
          {
            mContinueParsing = false;
          }
        }
        if ( !conditionSatisfied() && mContinueParsing )
        {
          if ( super.isAttributeCondition() )
          {
            checkAttribute( attributes );
            if ( conditionSatisfied() )
              super.getQueryStrategy().addParsedElement( mAttributes, aPath, mLocalName, mCompSeq );
          }
        }
      }
    }
    else
    {
      // When the conditions already hold after initializeConditions, the element is reported
      // without any check.
      super.getQueryStrategy().addParsedElement( mAttributes, aPath, mLocalName, mCompSeq );
    }
  }

  private boolean mRootNode;
  private int mCompSeq;
  private boolean mContinueParsing;
  private String mLocalName;
  private Attributes mAttributes;
  private LinkedList mOpenElements = new LinkedList();
  private StringBuffer mText = new StringBuffer();
}
