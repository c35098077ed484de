/*
 * Drives a file-based metadata query. Subclasses supply the file lists, the choice of the next
 * file and the result storage. parse pulls names one at a time from a sorted set, loads each
 * document from the store connection and feeds its SAX events to a DocumentQueryHandler or an
 * ElementQueryHandler. addParsedElement and addParsedDocument turn document names into MDS
 * references and pass the results to addSearchResult. The package-search and document-search flags
 * must be set before parse runs, because they decide whether files are parsed at all and which
 * handler is used.
 */
package oracle.mds.internal.persistence.file;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import oracle.mds.core.DocumentName;
import oracle.mds.core.InvalidReferenceException;
import oracle.mds.core.InvalidReferenceTypeException;
import oracle.mds.core.LocalReference;
import oracle.mds.core.MDSReference;
import oracle.mds.core.MOName;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.persistence.MetadataStoreQuery;
import oracle.mds.internal.query.QueryAttributeValue;
import oracle.mds.internal.query.SearchResultImpl;
import oracle.mds.internal.util.SAXHelper;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.MDSParseException;
import oracle.mds.persistence.MetadataStoreConnection;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import oracle.mds.query.QueryAttribute;
import oracle.mds.query.SearchResult;

import org.xml.sax.Attributes;

/**
 * This class is the base class for all file query implementations.
 * 
 */
abstract class QueryStrategy {

    /**
     * One PContext shared by every instance and used for all document loads.
     */
    private static final PContext STATIC_CONTEXT = new PContext();

    private MetadataStoreQuery mStoreQuery;
    private MetadataStoreConnection mStoreConnection;
    private SearchStrategy mSearchStrategy;

    private boolean mPackageSearch;
    private boolean mDocumentSearch;

    QueryStrategy(MetadataStoreQuery query, 
                  MetadataStoreConnection connect, SearchStrategy st) {
        mStoreQuery = query;
        mStoreConnection = connect;
        mSearchStrategy = st;
    }

    abstract void addSearchResult(SearchResult sr);

    abstract void complexSearch(List startFilesList,
                                ComplexCondition condition);

    abstract void simpleSearch(Set startFilesSet, ComplexCondition condition);

    abstract void addToResultSet(List addList);

    abstract void addMatchingFile(Set fileReadSet, String fileName);

    abstract void createFileLists();

    abstract Set getFileReadSet();

    abstract Set getFileResultSet();

    abstract void addToList(Set fileSet, Set fileReadSet);

    abstract String getFileToParse(SortedSet fileReadSet);

    abstract void writeFile(String fileName);

    /**
     * Checked I/O and parse failures are rethrown as MDSRuntimeException, which propagates out of
     * parse and ends the loop.
     */
    void startParsing(DocumentName docName, PDocument document, ComplexCondition condition) {
        try {
            document.getURL();
            try {
                if (mDocumentSearch) {
                    document.getSAXEvents(new DocumentQueryHandler(this, docName, condition));
                } else {
                    document.getSAXEvents(new ElementQueryHandler(this, docName, condition));
                }
            } catch (MDSIOException mdse) {
                throw new MDSRuntimeException(mdse);
            } catch (MDSParseException mdse) {
                throw new MDSRuntimeException(mdse);
            }
        } catch (MalformedURLException mfe) {
            throw new MDSRuntimeException(mfe);
        } catch (IOException ioe) {
            throw new MDSRuntimeException(ioe);
        } 
    }

    /**
     * Loops until the set is empty, so getFileToParse must remove each name it returns, or the
     * loop never ends. Names that are not valid document references are skipped. In package
     * search, files are not parsed but are added directly as document results.
     */
    void parse(SortedSet fileReadSet, ComplexCondition condition) {
        PContext pctx = getPContext();
        while (fileReadSet.size() > 0) {
            String fileToParse = getFileToParse(fileReadSet);
            if (fileToParse == null || fileToParse.equals("/") ) {
                continue;
            }
            if (mSearchStrategy.isFile(fileToParse)) {
                if (mPackageSearch) {
                    addParsedDocument(null, null, fileToParse);
                } else {
                    try {
                        DocumentName docName = DocumentName.create(fileToParse);                    
                        PDocument document = 
                            mStoreQuery.getStoreConnection().getDocument(pctx, docName);
                        if (document != null) {
                            startParsing(docName, document, condition);
                        }
                    } catch (InvalidReferenceTypeException irte) {
                        continue;
                    } catch (InvalidReferenceException ire) {
                        continue;
                    }
                }
            } else {
                if (mPackageSearch) {
                    // strip a trailing slash from the package name
                    int index = fileToParse.lastIndexOf("/");
                    if (index == fileToParse.length() - 1) {
                        fileToParse = fileToParse.substring(0, index); 
                    }
                    // Only package search records folders; other searches pass them over. Example:
                    // "/a/b/" is written as "/a/b".
                    writeFile(fileToParse);
                }
                continue;
            }
        }
    }

    synchronized boolean isQueryExecuting() {
      return false;
    }

    void findFiles(List fileList, Set resultList) {
      mSearchStrategy.findFiles(fileList, resultList); 
    }

    /**
     * Produces a result only for metadata-object names. An element with an id attribute is
     * referenced as that local reference inside the document; otherwise the reference is to the
     * whole document. elementSeq is kept on the result, and ResultComparator uses it to order
     * elements without an id. When the store query lists attributes, each value is read from this
     * element, by namespace when given, and stored even when the attribute is absent (null).
     */
    void addParsedElement(Attributes attributes, String docName, String elementName, int elementSeq) {
      MDSReference mdsRef = null;
      DocumentName docRef = null;
      LocalReference localRef = null;
      List<QueryAttributeValue> attValueList = new LinkedList();
      List addAttributes = mStoreQuery.getAttributes();
      String id = SAXHelper.getXMLAttrValue("id", attributes);
      try {
        docRef = DocumentName.create(docName);
        if (docRef.isMetadataObjectName()) {
          if (id != null) {
            localRef = LocalReference.createLocalReference(id);
            mdsRef = MDSReference.create((MOName)docRef, localRef);
          } else {
            mdsRef = MDSReference.create(docName);
          }
        }
      } catch (InvalidReferenceTypeException irte) {
        // Invalid names are rethrown here, unlike addParsedDocument, which skips them.
        throw new MDSRuntimeException(irte);
      } catch (InvalidReferenceException irte) {
        throw new MDSRuntimeException(irte);
      }
      if (docRef.isMetadataObjectName()) {
        if (addAttributes != null && addAttributes.size() > 0) {
          for (Object oAtt : addAttributes) {
            QueryAttribute qAtt = (QueryAttribute)oAtt;
            String attName = qAtt.getQueryAttribute();
            String attNS = qAtt.getQueryAttributeNS();
            String attValue = null;
            if (attNS != null) {
              attValue = SAXHelper.getXMLAttrValue(attName, attNS, attributes);
            } else {	
              attValue = SAXHelper.getXMLAttrValue(attName, attributes);
            }
            QueryAttributeValue qav = new QueryAttributeValue(attName, attNS, attValue);
            attValueList.add(qav);
          }
          FileSearchResultImpl fsr = new FileSearchResultImpl(mdsRef, elementName,
                                                        elementSeq, attValueList);
          addSearchResult(fsr);  
        } else {
          FileSearchResultImpl fsr = new FileSearchResultImpl(mdsRef, elementName,
                                                        elementSeq);
          addSearchResult(fsr);  
        }
      }
    }

    /**
     * The element name and namespace travel as a two-item list, and both are null in package
     * search. Only metadata-object names carry that list; other documents get a result built from
     * the name alone. Names that are not valid references add nothing.
     */
    protected void addParsedDocument(String elementName, String namespace, String docName) {
      SearchResultImpl sr = null;
      DocumentName docRef = null;

      List<String> elementList = new LinkedList();
      elementList.add(elementName);
      elementList.add(namespace);

      try {
        docRef = DocumentName.create(docName);
          if (docRef.isMetadataObjectName()) {
            MDSReference mdsRef = MDSReference.create(docName); 
            sr = new SearchResultImpl(mdsRef, elementList);
          } else {
            sr = new SearchResultImpl(docRef);
          }
      } catch (InvalidReferenceTypeException irte) {
        return;
      } catch (InvalidReferenceException ire) {
        return;
      }
      addSearchResult(sr);
    }

    /**
     * Requires the store query to be a FileMetadataStoreQuery, or the cast fails.
     */
    List getOrderByAttributes() {
      return ((FileMetadataStoreQuery)mStoreQuery).getOrderByAttributes();
    }

    static PContext getPContext() {
      return STATIC_CONTEXT;
    }

    boolean isDocumentSearch() {
      return mDocumentSearch;
    }

    void setPackageSearch (boolean packageSearch) {
      mPackageSearch = packageSearch;
    }

    void setDocumentSearch (boolean docSearch) {
      mDocumentSearch = docSearch;
    }
}
