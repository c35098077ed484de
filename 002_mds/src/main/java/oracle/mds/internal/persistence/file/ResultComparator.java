/*
 * Orders file query results. When an order-by list is given, results are compared by each
 * attribute in turn; otherwise, or when every attribute ties, they are compared by a string key
 * built from the result's reference. The document-search flag given at construction decides
 * whether that key includes element detail.
 */
package oracle.mds.internal.persistence.file;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.mds.core.LocalReference;
import oracle.mds.internal.MDSConstants;
import oracle.mds.query.OrderByAttribute;
import oracle.mds.query.SearchResult;

/**
 * This class is used to sort the results of a file query.
 * 
 */
public class ResultComparator implements Comparator {

    private List mOrderByAttributes;
    private boolean mDocumentSearch;

    /**
     * A null or empty orderby list orders results by reference alone.
     */
    public ResultComparator (List orderby, boolean docSearch) {
        mOrderByAttributes = orderby;
        mDocumentSearch = docSearch;
    }
         
  /** Compares its two arguments for order. 
   */
  public int compare(Object o1, Object o2) {
    SearchResult sr1 = (SearchResult) o1;
    SearchResult sr2 = (SearchResult) o2;
    if (mOrderByAttributes != null) {
      return compareOrderAtts (sr1, sr2);
    }
    return compareRefs (sr1, sr2);
  }

  /**
   * Builds a string key for each result and compares the keys. Packages use the package name. In
   * document search the key is the absolute document name. In element search it is that name, then
   * MDSConstants.DOCUMENT_SEPARATOR, then either the local reference value or, without one, the
   * element name followed by its sequence number. Example: document "/a/b.xml", element "item",
   * sequence 3 gives "/a/b.xml", the separator, then "item3".
   */
  private int compareRefs (SearchResult sr1, SearchResult sr2) {
    String documentName1 = null;
    String documentName2 = null;
    LocalReference localRef = null;
    
    if (!sr1.isPackage()) {
        documentName1 = sr1.getDocumentName().getAbsoluteName();
        if (!mDocumentSearch) {
            localRef = sr1.getMDSReference().getLocalReference();
            // Without a local reference the result must be a FileSearchResultImpl, since the cast
            // reads the sequence number from it.
            if (localRef == null) {
                documentName1 = new StringBuffer(String.valueOf(documentName1)).append
                    (MDSConstants.DOCUMENT_SEPARATOR).append
                        (sr1.getElementName()).append
                            (((FileSearchResultImpl)sr1).getElementSeq()).toString();
            } else {
                documentName1 = new StringBuffer(String.valueOf(documentName1)).append
                    (MDSConstants.DOCUMENT_SEPARATOR).append
                        (localRef.getLocalReferenceValue()).toString();
            }
        }
    } else {
      documentName1 = sr1.getPackageName();
    }

    if (!sr2.isPackage()) {
        documentName2 = sr2.getDocumentName().getAbsoluteName();
        if (!mDocumentSearch) {
            localRef = sr2.getMDSReference().getLocalReference();
            if (localRef == null) {
                documentName2 = new StringBuffer(String.valueOf(documentName2)).append
                    (MDSConstants.DOCUMENT_SEPARATOR).append
                        (sr2.getElementName()).append
                            (((FileSearchResultImpl)sr2).getElementSeq()).toString();
            } else {
                documentName2 = new StringBuffer(String.valueOf(documentName2)).append
                    (MDSConstants.DOCUMENT_SEPARATOR).append
                        (localRef.getLocalReferenceValue()).toString();
            }
        }    
    } else {
      documentName2 = sr2.getPackageName();
    }    
    return documentName1.compareTo(documentName2);
  }

  /**
   * Compares attribute by attribute and moves to the next attribute when both values are equal or
   * both are null. A present value sorts before a missing one when ascending and after it when
   * descending; for example, ascending "x" against null gives -1. A tie on every attribute falls
   * back to compareRefs.
   */
  private int compareOrderAtts (SearchResult sr1, SearchResult sr2) {
        String orderByAttributeValue1 = null;
        String orderByAttributeValue2 = null;
        for (Iterator it = mOrderByAttributes.iterator(); it.hasNext(); ) {
          OrderByAttribute orderByAttribute = (OrderByAttribute)it.next();
          String orderBy = orderByAttribute.getOrderByAttribute();
          String orderByNS = orderByAttribute.getOrderByAttributeNS();
          boolean ascending = orderByAttribute.isAscending();
          if (orderByNS != null) {
            orderByAttributeValue1 = 
                           sr1.getAttributeValue(orderBy, orderByNS);
            orderByAttributeValue2 = 
                           sr2.getAttributeValue(orderBy, orderByNS);
          } else {
            orderByAttributeValue1 = 
                           sr1.getAttributeValue(orderBy);
            orderByAttributeValue2 = 
                           sr2.getAttributeValue(orderBy);
          }
      if (orderByAttributeValue1 != null) {
        if (orderByAttributeValue1.equals(orderByAttributeValue2)) {
		  continue;
		}
        if (orderByAttributeValue2 != null) {
          if (ascending) {
            return orderByAttributeValue1.compareTo(orderByAttributeValue2);
          } else {
            return orderByAttributeValue2.compareTo(orderByAttributeValue1);
          }
        } else {
          if (ascending) {
            return -1;
          } else {
            return 1;
          }
        }
      } else {
        if (orderByAttributeValue2 != null) {
          if (ascending) {
            return 1;
          } else {
            return -1;
          }
        }
      }
    }
    return compareRefs (sr1, sr2);
  }
}
