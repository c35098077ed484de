package oracle.mds.internal.persistence.file;

import java.util.List;

import oracle.mds.core.MDSReference;
import oracle.mds.internal.query.SearchResultImpl;

/**
 * An element found by a file query, told apart from the other elements of its
 * document by its sequence number in document order.
 */
public class FileSearchResultImpl
  extends SearchResultImpl
{
  public FileSearchResultImpl( MDSReference reference, String elementName, int elementSeq )
  {
    super( reference, elementName );
    mElementSeq = elementSeq;
  }

  public FileSearchResultImpl( MDSReference reference, String elementName, int elementSeq,
                               List attributeValues )
  {
    super( reference, elementName, attributeValues );
    mElementSeq = elementSeq;
  }

  public int getElementSeq()
  {
    return mElementSeq;
  }

  private int mElementSeq;
}
