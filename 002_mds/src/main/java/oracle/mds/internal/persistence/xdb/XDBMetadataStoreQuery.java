/*
 * Builds an Oracle SQL query over the MDS_XDB_PATHS and MDS_XDB_DOCUMENTS tables from a tree of
 * MDS query conditions, runs it over JDBC and turns the rows into search results.
 * setDocumentSearch picks the mode: listing path rows with their documents, or listing every
 * element of every document as a row aliased mds_query_node. It fills the select, from and join
 * text, and it must run first because the condition builders read mListDocuments and mFromClause.
 * processCondition and the order-by and retrieved-attribute builders then append text, and push
 * bind values onto mBindVariables, whose size becomes each placeholder number. execute joins the
 * parts via getQuery, binds the values by position and keeps the result set, which fetch reads
 * page by page until close releases the statement and the store connection.
 */
package oracle.mds.internal.persistence.xdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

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
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.MetadataStoreConnection;
import oracle.mds.query.AttributeCondition;
import oracle.mds.query.Condition;
import oracle.mds.query.ElementCondition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.OrderByAttribute;
import oracle.mds.query.QueryAttribute;
import oracle.mds.query.TextCondition;
import oracle.mds.query.TopLevelElementCondition;

// Class to hold data necessary for a query and methods that manipulate/persist that data
public final class XDBMetadataStoreQuery extends MetadataStoreQuery {
    // Constants for where clauses
    private static final String X = "'x'";
    /**
     * SQL keyword fragments carry their own surrounding spaces where the builders concatenate them
     * directly.
     */
    private static final String FROM = " FROM ";
    private static final String SELECT = "SELECT ";
    private static final String XMLSEQUENCE = "XMLSEQUENCE";
    private static final String EXTRACT = "EXTRACT";
    private static final String TABLE = "TABLE";
    private static final String DOCUMENT = "DOCUMENT";
    private static final String PACKAGE = "PACKAGE";
    private static final String COMMA = ",";
    private static final String DOC_CONTENTS = "DOC_CONTENTS";
    private static final String DOCS_TABLE = "MDS_XDB_DOCUMENTS";
    private static final String PATH_TABLE = "MDS_XDB_PATHS";
    private static final String DOC_DOCID = "DOC_ID";
    private static final String PATH_DOCID = "PATH_DOCID";
    /**
     * Column of a path row that holds the document id of the package owning it; the package tests
     * compare it with a bound package id.
     */
    private static final String PATH_OWNER = "PATH_OWNER_DOCID";
    private static final String PATH_FULLNAME = "PATH_FULLNAME";
    private static final String PATH_NAME = "PATH_NAME";
    private static final String PATH_TYPE = "PATH_TYPE";
    /**
     * XPath step prefixes: "//" matches an element anywhere in a document, "/" matches only the
     * root element of the node being tested.
     */
    private static final String MATCH_NODE = "//";
    private static final String MATCH_TOP_NODE = "/";
    private static final String EQUALS = "=";
    private static final String XPATH_NOT = "!=";
    private static final String NOT_EQUALS = "<>";
    /**
     * Oracle outer-join marker, written after DOC_ID in the join so path rows without a matching
     * document row are still returned.
     */
    private static final String OUTER = "(+)";
    private static final String AND = " AND ";
    private static final String CONNECT_BY = " CONNECT BY PRIOR ";
    /**
     * Ends with a colon so that appending a bind number gives a placeholder, e.g.
     * PATH_OWNER_DOCID=:1.
     */
    private static final String PATH_OWNER_EQUALS = "PATH_OWNER_DOCID=:";
    private static final String START_WITH =
        " START WITH ";
    private static final String ATTRIBUTE = "@";
    private static final String COLON = ":";
    private static final String SPACE = " ";
    /**
     * Alias of the table expression that unnests each document into one row per element;
     * VALUE(mds_query_node) is that element as its own XML fragment.
     */
    private static final String THIS_NODE = "mds_query_node";
    private static final String VALUE = "VALUE";
    private static final String EXTRACTVALUE = "EXTRACTVALUE";
    private static final String EXISTSNODE = "EXISTSNODE";
    private static final String TEXT = "/text()";
    private static final String SINGLE_QUOTE = "'";
    private static final String QUOTE = "\"";
    private static final String LIKE = "LIKE";
    private static final String CONTAINS = "contains";
    private static final String XDB_NS_ALIAS = "ora";
    private static final String XDB_NS = "http://xmlns.oracle.com/xdb";
    private static final String ORDER_BY = "ORDER BY ";
    private static final String ASCENDING = " ASC";
    private static final String DESCENDING = " DESC";
    /**
     * XPath that matches every element of a document; it is what gets unnested into mds_query_node
     * rows.
     */
    private static final String ANY_NODE = "//*";
    private static final String GETSTRINGVAL = "GETSTRINGVAL()";
    private static final String GETNAMESPACE = "GETNAMESPACE()";
    private static final String DOT = ".";
    private static final String GETROOTELEMENT = "GETROOTELEMENT()";
    private static final String ANY_TOP_NODE = "/*";
    private static final String EXISTS = "EXISTS";
    private static final String WHERE = "WHERE ";
    private static final String OPEN_PAREN = "(";
    private static final String CLOSE_PAREN = ")";
    private static final String IN = " IN ";
    private static final String OPEN_BRACKET = "[";
    private static final String CLOSE_BRACKET = "]";
    /**
     * Already quoted XPath for the id attribute of the root of a fragment; in element mode this
     * reads each element's own id.
     */
    private static final String ID_ATTRIBUTE = "'/*/@id'";
    /**
     * Prefix for reading an attribute of the root of a fragment; the builders append the attribute
     * name, or prefix:name when a namespace is given.
     */
    private static final String ANY_ATTRIBUTE = "/*/@";
    /**
     * EXISTSNODE yields 1 when the XPath matches and 0 otherwise, so every EXISTSNODE test is
     * completed with this comparison.
     */
    private static final String ABOVE_0 = ">0";
    private static final String XMLNS = "xmlns";
    
    // Private constructor
    private XDBMetadataStoreQuery(MetadataStore xStore, MetadataStoreConnection xConn) {
        // The store connection must be an XDBMSConnection; any other type fails this cast. The
        // JDBC connection obtained here is the one execute prepares statements on.
        super(xStore, xConn);
        mConnection = ((XDBMSConnection) xConn).getOrCreateDBConnection();
    }

    //Static factory method
    public static XDBMetadataStoreQuery create(MetadataStore xStore, MetadataStoreConnection xConn) {
        // Only way to build an instance, since the constructor is private.
        return new XDBMetadataStoreQuery(xStore, xConn);
    }
    
    // Release resources on close
    public void close() {
        // Closes the statement behind any open result set before the store connection is closed.
        // After close, mConnection is null, so a later execute would fail at prepareStatement.
        closeResultSet();
        ((XDBMSConnection) super.getStoreConnection()).close();
        mConnection = null;
    }
    
    /**
     * Reads at most searchSize further rows from the result set left by execute, continuing where
     * the previous call stopped, and returns fewer (possibly none) once the rows run out. Rows
     * that give no result or carry an invalid reference are skipped and do not count toward
     * searchSize. Columns are read by position and must match the select clause that
     * setDocumentSearch and processRetrievedAttributes built.
     */
    public List fetch(int searchSize) {
        mAttributes = super.getAttributes();
        
        List mReturnList = new Vector();
        try {
            // The size test comes first so that a full page does not advance the cursor; calling
            // next() first would consume a row that no later fetch could return.
            while((mReturnList.size() < searchSize) && (mResultSet.next())) {
                List mAttributeValues = new LinkedList();
                int i = 1;
                // Column 1 is PATH_FULLNAME in both select clauses built by setDocumentSearch.
                String mResultMONamespace = mResultSet.getString(i++);
                String mResultLocalReference = null;
                String mResultPath = null;
                String mResultType = null;
                LocalReference mLocalReference = null;
                Object mMO = null;
                List mEntries = new LinkedList();
                // Element mode: column 2 is the root element name of the element fragment and
                // column 3 is its id attribute, which may be null.
                if(mListDocuments == false) {
                    mResultPath = mResultSet.getString(i++);
                    mResultLocalReference = mResultSet.getString(i++);
                }
                else {
                    // Document mode: columns are PATH_TYPE, PATH_DOCID, the document's root
                    // element name and its namespace; the last two go into mEntries in that order.
                    mResultType = mResultSet.getString(i++);
                    long mDocID = mResultSet.getInt(i++);
                    mEntries.add(mResultSet.getString(i++));
                    mEntries.add(mResultSet.getString(i++)); 
                }
                // Retrieved attribute values start right after the fixed columns, e.g. at column 4
                // in element mode, and are read in list order, so mAttributes must follow the
                // order in which processRetrievedAttributes appended the columns.
                if(mListDocuments == false && mAttributes != null) {
                    int l = mAttributes.size();
                    for(int j = 0; j < l; j++) {
                        QueryAttribute queryAtt = (QueryAttribute) mAttributes.get(j);
                        mAttributeValues.add(new QueryAttributeValue(queryAtt.getQueryAttribute(), queryAtt.getQueryAttributeNS(), mResultSet.getString(i++)));
                    }
                }
                SearchResultImpl mSearchResultImpl = null;
                try {
                    // Document mode: a DOCUMENT row whose name is a metadata object name yields an
                    // MDSReference carrying the root element and namespace entries; any other
                    // DOCUMENT row yields a DocumentName, and rows of any other type yield just
                    // the path string.
                    if(mListDocuments == true && mResultType != null) {
                        if(mResultType.equalsIgnoreCase(DOCUMENT)) {
                            DocumentName docName = DocumentName.create(mResultMONamespace);
                            if(docName.isMetadataObjectName()) {
                                MDSReference mdsRef = MDSReference.create(mResultMONamespace);
                                mSearchResultImpl = new SearchResultImpl(mdsRef, mEntries);
                            }
                            else {
                                mSearchResultImpl = new SearchResultImpl(docName);
                            }
                        }
                        else {
                            mSearchResultImpl = new SearchResultImpl(mResultMONamespace);
                        }
                    }   
                    else {
                        // Element mode: an id attribute on the element becomes a local reference,
                        // so the result points at that element inside the document; without an id
                        // the reference is to the whole document.
                        if(mResultLocalReference != null) {
                            mLocalReference = LocalReference.createLocalReference(mResultLocalReference);
                        }
                        DocumentName docName = DocumentName.create(mResultMONamespace);
                        // When the name is not a metadata object name, no result is built and the
                        // row is dropped by the null test below.
                        if(docName.isMetadataObjectName()) {
                            MDSReference mdsRef;
                            if(mLocalReference != null) {
                                mdsRef = MDSReference.create((MOName) docName, mLocalReference);
                            }
                            else {
                                mdsRef = MDSReference.create(mResultMONamespace);
                            }
                            // Attribute values are attached only when retrieved attributes were
                            // requested and some were read.
                            if(mAttributes != null && mAttributeValues.size() > 0) {
                                mSearchResultImpl = new SearchResultImpl(mdsRef, mResultPath, mAttributeValues);
                            }
                            else {
                                mSearchResultImpl = new SearchResultImpl(mdsRef, mResultPath);
                            }
                        }
                    }
                } catch(InvalidReferenceTypeException e) {
                    continue;
                } catch(InvalidReferenceException e) {
                    continue;
                }
                if(mSearchResultImpl != null) {
                    mReturnList.add(mSearchResultImpl);
                }
            }
            return mReturnList;
        }
        catch(SQLException e) {
            // The full query text goes into the error parameters so the failing SQL can be seen in
            // the message.
            String[] params = {getQuery()};
            throw new MDSRuntimeException(e, "QAPI_SQL_ERROR", params);
        }
    }
    
    /**
     * The previous result set's statement is closed first, so running the query again does not
     * leave it open. Placeholders are written as :n, where n is the size of mBindVariables right
     * after the value was added. Each builder adds a value just before writing its placeholder, so
     * list index i is bound at position i+1. Only String, Long and Integer values are bound; the
     * builders add Strings and Longs. On success the statement stays open, owned by mResultSet
     * until closeResultSet.
     */
    protected void execute() {
        String query = this.getQuery();
        closeResultSet();
        PreparedStatement stmnt = null;
        try {
            stmnt = mConnection.prepareStatement(query);
            int l = mBindVariables.size();
            for(int i = 0; i < l; i++) {
                Object o = mBindVariables.get(i);
                if(o instanceof java.lang.String) {
                    stmnt.setString(i+1, (String)o);
                }
                else if(o instanceof java.lang.Long) {
                    stmnt.setLong(i+1, ((Long)o).longValue());
                }
                else if(o instanceof java.lang.Integer) {
                    stmnt.setInt(i+1, ((Integer)o).intValue());
                }
            }
            mResultSet = stmnt.executeQuery();
        }
        catch(SQLException e) {
            // On failure no result set owns the statement, so it is closed here; an error from
            // that close is ignored so the original SQLException is the one reported.
            if(stmnt != null) {
                try {
                    stmnt.close();
                } catch(SQLException e2) {
                }
            }
            String[] params = {query};
            throw new MDSRuntimeException(e, "QAPI_SQL_ERROR", params);
        }
    }

    /**
     * Walks the condition tree depth first, appending SQL to the where clause, and returns true on
     * every path. Null conditions, and conditions the base class reports as not applying, add
     * nothing. A logical node wraps its children as "(first OP second)", e.g. A AND B gives "(" +
     * A's text + " AND " + B's text + ")", with nesting that follows the tree. Condition types not
     * listed here add nothing.
     */
    protected boolean processCondition(Condition mCondition) {
        if(mCondition == null) {
            return true;
        }
        if(super.conditionApplies(mCondition) == false) {
            return true;
        }
        Condition mFirstChild = null;
        Condition mSecondChild = null;
        String logical = null;
        logical = mCondition.getLogical();
        if(logical != null) {
            // The operator word is padded with spaces because it is concatenated directly between
            // the children's text.
            StringBuffer buffer = new StringBuffer(SPACE).append(logical).append(SPACE);
            logical = buffer.toString();
            addToWhere(OPEN_PAREN);
            mFirstChild = mCondition.getFirstCondition();
            processCondition(mFirstChild);
            addToWhere(logical);
            mSecondChild = mCondition.getSecondCondition();
            processCondition(mSecondChild);
            addToWhere(CLOSE_PAREN);
        }
        else if(mCondition instanceof AttributeCondition) {
            processAttributeCondition((AttributeCondition) mCondition);
        }
        else if(mCondition instanceof TopLevelElementCondition) {
            processTopLevelElementCondition((TopLevelElementCondition) mCondition);
        }
        else if(mCondition instanceof ElementCondition) {
            processElementCondition((ElementCondition) mCondition);
        }
        else if(mCondition instanceof NameCondition) {
            processNameCondition((NameCondition) mCondition);
        }
        else if(mCondition instanceof TextCondition) {
            processTextCondition((TextCondition) mCondition);
        }
        return true;
    }
    
    protected void processOrderByAttributes(List mOrderBy) {
        int l = mOrderBy.size();
        for(int i = 0; i <l; i++) {
            String orderByAtt = escapeLiteral(((OrderByAttribute) mOrderBy.get(i)).getOrderByAttribute());
            String orderByNS = escapeLiteral(((OrderByAttribute) mOrderBy.get(i)).getOrderByAttributeNS());
            boolean ascending = ((OrderByAttribute) mOrderBy.get(i)).isAscending();
            
            // The first entry starts the clause and later entries are separated by commas, e.g.
            // "ORDER BY term1 ASC,term2 DESC".
            if(mOrderByClause.indexOf(ORDER_BY) == -1) {
                mOrderByClause = ORDER_BY;
            }
            else {
                StringBuffer buffer = new StringBuffer(mOrderByClause).append(COMMA);
                mOrderByClause = buffer.toString();
            }
            // The namespace prefix is the attribute name followed by the current alias counter,
            // e.g. name3 for counter 3; this method reads the counter but does not advance it.
            StringBuffer mAttributeAlias = new StringBuffer(String.valueOf(orderByAtt)).append(mAttributeAliasCounter);
            
            if(orderByNS != null && !orderByNS.equals("")) {
                StringBuffer buffer = new StringBuffer(mOrderByClause).append(EXTRACTVALUE).append(OPEN_PAREN).append(VALUE).append(OPEN_PAREN).append(THIS_NODE).append(CLOSE_PAREN).append(COMMA).
                                              append(SINGLE_QUOTE).append(ANY_ATTRIBUTE).append(mAttributeAlias).append(COLON).append(orderByAtt).append(SINGLE_QUOTE).append(COMMA).append(SINGLE_QUOTE).
                                              append(XMLNS).append(COLON).append(mAttributeAlias).append(EQUALS).append(QUOTE).append(orderByNS).append(QUOTE).append(SINGLE_QUOTE).append(CLOSE_PAREN);
                mOrderByClause = buffer.toString();
            }
            else {
                StringBuffer buffer = new StringBuffer(mOrderByClause).append(EXTRACTVALUE).append(OPEN_PAREN).append(VALUE).append(OPEN_PAREN).
                                              append(THIS_NODE).append(CLOSE_PAREN).append(COMMA).append(SINGLE_QUOTE).append(ANY_ATTRIBUTE).append(orderByAtt).append(SINGLE_QUOTE).append(CLOSE_PAREN);
                mOrderByClause = buffer.toString();
            }
            if(ascending) {
                StringBuffer buffer = new StringBuffer(mOrderByClause).append(ASCENDING);
                mOrderByClause = buffer.toString();
            }
            else {
                StringBuffer buffer = new StringBuffer(mOrderByClause).append(DESCENDING);
                mOrderByClause = buffer.toString();
            }
        }
    }
    
    // Add conditions specific to limit the search to packages
    protected boolean processPackage(NameCondition mCondition) {
        // Adds a parenthesised test that limits path rows to those owned by the package at the
        // condition's package path, optionally including nested packages, and matches the document
        // name.
        boolean firstWhereAlreadyAdded = false;
        addToWhere(OPEN_PAREN);
        java.util.Collection mStoreList = mCondition.getStoreList();
        // When a store list is given and does not include this store, only the surrounding
        // parentheses are written.
        if((mStoreList != null) && (!mStoreList.contains(getStore()))) {
            ;
        }
        else {
            boolean mRecursive = mCondition.getRecursive();
            String mDocName = mCondition.getDocumentName();
            String packagePath = mCondition.getPackagePath();
            if(packagePath != null) {
                long packageID = -1;
                try {
                    // The package path is looked up as a PACKAGE entry; an I/O failure is rethrown
                    // unchecked.
                    packageID = ((XDBMSConnection) getStoreConnection()).getDocumentID(packagePath, PACKAGE);
                } catch(MDSIOException e) {
                    throw new MDSRuntimeException(e);
                }
                // The lookup reports a missing package as -1; the method then returns false and
                // writes no package test.
                if(packageID == -1) {
                    return false;
                }
                mBindVariables.add(new Long(packageID));
                int bindNum = getBindNum();
                // Recursive search uses a hierarchical subquery: START WITH PATH_OWNER_DOCID=:n
                // CONNECT BY PRIOR PATH_DOCID=PATH_OWNER_DOCID collects the owner ids of all rows
                // below the package, so documents in nested packages also match.
                if(mRecursive == true) {
                    firstWhereAlreadyAdded = true;
                    StringBuffer buffer = new StringBuffer(PATH_OWNER).append(" IN ").append(OPEN_PAREN).append("SELECT ").
                                                  append(PATH_OWNER).append(" FROM ").append(PATH_TABLE).append(START_WITH).
                                                  append(PATH_OWNER_EQUALS).append(bindNum).append(CONNECT_BY).append(PATH_DOCID).append(EQUALS).
                                                  append(PATH_OWNER).append(CLOSE_PAREN);
                    addToWhere(buffer.toString());
                }
                else {
                    firstWhereAlreadyAdded = true;
                    StringBuffer buffer = new StringBuffer(PATH_OWNER_EQUALS).append(bindNum);
                    addToWhere(buffer.toString());
                }
                // The document name is bound, not inlined; a '%' in it switches the test to LIKE,
                // e.g. "ab%" gives PATH_NAME LIKE :2 and "ab.xml" gives PATH_NAME=:2.
                mBindVariables.add(mDocName);
                String rel;
                if(mDocName.indexOf('%') != -1) {
                    rel = SPACE + LIKE + SPACE;
                }
                else {
                    rel = EQUALS;
                }
                // Both branches above set the flag, so the AND joining the owner test and the name
                // test is written here in every case.
                if(firstWhereAlreadyAdded) {
                    addToWhere(AND);
                }
                StringBuffer buffer = new StringBuffer(PATH_NAME).append(rel).append(COLON).append(getBindNum());
                addToWhere(buffer.toString());
            }
        }
        addToWhere(CLOSE_PAREN);
        return true;
    }
    
    // Add any requested attributes to the select string
    protected void processRetrievedAttributes(List mRetrievedAttributes) {
        int l = mRetrievedAttributes.size();
        for(int i = 0; i < l; i++) {
            String attName = escapeLiteral(((QueryAttribute) mRetrievedAttributes.get(i)).getQueryAttribute());
            String attNS = escapeLiteral(((QueryAttribute) mRetrievedAttributes.get(i)).getQueryAttributeNS());
            StringBuffer attNSAlias = new StringBuffer(String.valueOf(attName)).append(mAttributeAliasCounter++);
            
            StringBuffer mAttributeAlias = new StringBuffer(attNSAlias).append(COLON).append(attName);
            
            if(attNS != null && !attNS.equalsIgnoreCase("")) {
                StringBuffer buffer = new StringBuffer(String.valueOf(mSelectClause)).append(COMMA).append(EXTRACTVALUE).append(OPEN_PAREN).append(VALUE).append(OPEN_PAREN)
                                              .append(THIS_NODE).append(CLOSE_PAREN).append(COMMA).append(SINGLE_QUOTE).append(ANY_ATTRIBUTE).append(mAttributeAlias).append(SINGLE_QUOTE).append(COMMA)
                                              .append(SINGLE_QUOTE).append(XMLNS).append(COLON).append(attNSAlias).append(EQUALS).append(QUOTE).append(attNS).append(QUOTE).append(SINGLE_QUOTE).append(CLOSE_PAREN);
                mSelectClause = buffer.toString();
            }
            else {
                StringBuffer buffer = new StringBuffer(String.valueOf(mSelectClause)).append(COMMA).append(EXTRACTVALUE).append(OPEN_PAREN).append(VALUE).append(OPEN_PAREN)
                                              .append(THIS_NODE).append(CLOSE_PAREN).append(COMMA).append(SINGLE_QUOTE).append(ANY_ATTRIBUTE).append(attName).append(SINGLE_QUOTE).append(CLOSE_PAREN);
                mSelectClause = buffer.toString();
            }
        }
    }
    
    // Set up the select and from clauses for a document or element search
    protected void setDocumentSearch(boolean listDocuments) {
        mListDocuments = listDocuments;
        if(mListDocuments == true) {
            mFromClause = FROM + PATH_TABLE + COMMA + DOCS_TABLE + SPACE + DOCS_TABLE;
            mSelectClause = SELECT + PATH_FULLNAME + COMMA + PATH_TYPE + COMMA + PATH_DOCID + COMMA + DOCS_TABLE + DOT + DOC_CONTENTS + DOT + GETROOTELEMENT + COMMA + DOCS_TABLE + DOT + DOC_CONTENTS + DOT + GETNAMESPACE; 
        }
        else {
            mFromClause = FROM + DOCS_TABLE + COMMA + PATH_TABLE + COMMA + TABLE + OPEN_PAREN + XMLSEQUENCE + OPEN_PAREN + EXTRACT + OPEN_PAREN + DOC_CONTENTS + COMMA + SINGLE_QUOTE +
                          ANY_NODE + SINGLE_QUOTE + CLOSE_PAREN + CLOSE_PAREN + CLOSE_PAREN + SPACE + THIS_NODE;
            mSelectClause = SELECT + PATH_FULLNAME + COMMA + VALUE + OPEN_PAREN + THIS_NODE + CLOSE_PAREN + DOT + GETROOTELEMENT + COMMA + EXTRACTVALUE + OPEN_PAREN + VALUE + OPEN_PAREN + THIS_NODE + CLOSE_PAREN + COMMA +
                            ID_ATTRIBUTE + CLOSE_PAREN;
        }
        StringBuffer buffer = new StringBuffer(mJoinClause).append(PATH_DOCID).append(EQUALS).append(DOC_DOCID).append(OUTER).append(AND);
        mJoinClause = buffer.toString(); 
    }
    
    // Add an attribute condition on a document 
    private void addAttributeOnDocument(AttributeCondition mAttributeCondition) {
        String attName = mAttributeCondition.getAttributeName();
        String namespace = mAttributeCondition.getNamespace();
        String xPathRel = mAttributeCondition.getComparator();
        Number value = mAttributeCondition.getAttributeNumberValue();
        String[] stringVals = mAttributeCondition.getAttributeStringValues();
        String attAlias = null;
        addToWhere(OPEN_PAREN);
        if(xPathRel != null) {
                if(xPathRel.equals(NOT_EQUALS)) {
                xPathRel= new String(XPATH_NOT);
            }
        }
        else {
            xPathRel = null;
        }
        if(value != null) {
            StringBuffer buffer = new StringBuffer().append(EXISTSNODE).append(OPEN_PAREN).append(DOC_CONTENTS).append(COMMA).append(SINGLE_QUOTE).append(ANY_NODE).append(OPEN_BRACKET).append(ATTRIBUTE);
            addToWhere(buffer.toString());
            addNumber(attName, namespace, xPathRel, value);
            addDocsTable();
        }
        else if(stringVals == null) {
            ;
        }
        else if(xPathRel == null) {
            StringBuffer buffer = new StringBuffer().append(EXTRACTVALUE).append(OPEN_PAREN).append(DOC_CONTENTS).append(COMMA).append(SINGLE_QUOTE).append(ANY_ATTRIBUTE);
            addToWhere(buffer.toString());
            addStringVals(attName, namespace, stringVals);
            addDocsTable();
        }
        else {
            if(xPathRel.equalsIgnoreCase(LIKE)) {
                StringBuffer buffer = new StringBuffer().append(EXISTSNODE).append(OPEN_PAREN).append(DOC_CONTENTS).append(COMMA).append(SINGLE_QUOTE).append(ANY_NODE)
                                              .append(OPEN_BRACKET).append(XDB_NS_ALIAS).append(COLON).append(CONTAINS).append(OPEN_PAREN).append(ATTRIBUTE);
                addToWhere(buffer.toString());
                addStringLike(attName, namespace, stringVals[0]);
                addDocsTable();
            }
            else if(xPathRel.equalsIgnoreCase(EQUALS)) {
                StringBuffer buffer = new StringBuffer().append(EXISTSNODE).append(OPEN_PAREN).append(DOC_CONTENTS).append(COMMA).append(SINGLE_QUOTE).append(ANY_NODE)
                                              .append(OPEN_BRACKET).append(ATTRIBUTE);
                addToWhere(buffer.toString());
                addStringEquals(attName, namespace, stringVals[0]);
                addDocsTable();
            }
            else {
                // Each subquery gets its own alias of the paths table, e.g. MDS_XDB_PATHS0 then
                // MDS_XDB_PATHS1, by advancing the path alias counter.
                StringBuffer buffer = new StringBuffer(PATH_TABLE);
                attAlias = buffer.toString() + mPathAliasCounter++;
                buffer = new StringBuffer().append(EXISTS).append(OPEN_PAREN).append(SELECT).append(X).append(FROM).append(PATH_TABLE).append(SPACE).append(attAlias).append(COMMA).append(DOCS_TABLE).append(COMMA).append(TABLE).append(OPEN_PAREN).append(XMLSEQUENCE).append(OPEN_PAREN)
                                              .append(EXTRACT).append(OPEN_PAREN).append(DOC_CONTENTS).append(COMMA).append(SINGLE_QUOTE).append(ANY_NODE).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(CLOSE_PAREN).append(CLOSE_PAREN).append(SPACE).append(THIS_NODE).append(SPACE).
                                              append(WHERE).append(EXTRACTVALUE).append(OPEN_PAREN).append(VALUE).append(OPEN_PAREN).append(THIS_NODE).append(CLOSE_PAREN).append(COMMA).append(SINGLE_QUOTE).
                                              append(ANY_ATTRIBUTE);
                addToWhere(buffer.toString());
                addStringWithComparator(attName, namespace, xPathRel, stringVals[0]);
                buffer = new StringBuffer(AND).append(attAlias).append(DOT).append(PATH_DOCID).append(EQUALS).append(DOC_DOCID).append(AND).append(attAlias).append(DOT).append(PATH_DOCID).append(EQUALS).
                                              append(PATH_TABLE).append(DOT).append(PATH_DOCID).append(CLOSE_PAREN);
                addToWhere(buffer.toString());
                addDocsTable();
            }
        }
        addToWhere(CLOSE_PAREN);
    }
    
    // Add an attribute condition on an element 
    private void addAttributeOnElement(AttributeCondition mAttributeCondition) {
        String attName = mAttributeCondition.getAttributeName();
        String namespace = mAttributeCondition.getNamespace();
        String xPathRel = mAttributeCondition.getComparator();
        Number value = mAttributeCondition.getAttributeNumberValue();
        String[] stringVals = mAttributeCondition.getAttributeStringValues();
        String attAlias = null;
        addToWhere(OPEN_PAREN);
        if(xPathRel != null) {
            if(xPathRel.equals(NOT_EQUALS)) {
                xPathRel= new String(XPATH_NOT);
            }
        }
        else {
            xPathRel = null;
        }
        if(value != null) {
            StringBuffer buffer = new StringBuffer().append(EXISTSNODE).append(OPEN_PAREN).append(VALUE).append(OPEN_PAREN).append(THIS_NODE).append(CLOSE_PAREN).append(COMMA).append(SINGLE_QUOTE).
                                          append(ANY_TOP_NODE).append(OPEN_BRACKET).append(ATTRIBUTE);
            addToWhere(buffer.toString());
            addNumber(attName, namespace, xPathRel, value);
        }
        else if(stringVals == null) {
            ;
        }
        else if(xPathRel == null) {
            StringBuffer buffer = new StringBuffer().append(EXTRACTVALUE).append(OPEN_PAREN).append(VALUE).append(OPEN_PAREN).append(THIS_NODE).append(CLOSE_PAREN).append(COMMA).append(SINGLE_QUOTE).
                                          append(ANY_ATTRIBUTE);
            addToWhere(buffer.toString());
            addStringVals(attName, namespace, stringVals);
        }
        else {
            if(xPathRel.equalsIgnoreCase(LIKE)) {
                StringBuffer buffer = new StringBuffer().append(EXISTSNODE).append(OPEN_PAREN).append(VALUE).append(OPEN_PAREN).append(THIS_NODE).append(CLOSE_PAREN).append(COMMA).
                                              append(SINGLE_QUOTE).append(ANY_TOP_NODE).append(OPEN_BRACKET).append(XDB_NS_ALIAS).append(COLON).append(CONTAINS).append(OPEN_PAREN).append(ATTRIBUTE);
                addToWhere(buffer.toString());
                addStringLike(attName, namespace, stringVals[0]);
            }
            else if(xPathRel.equalsIgnoreCase(EQUALS)) {
                StringBuffer buffer = new StringBuffer().append(EXISTSNODE).append(OPEN_PAREN).append(VALUE).append(OPEN_PAREN).append(THIS_NODE).append(CLOSE_PAREN).append(COMMA).
                                              append(SINGLE_QUOTE).append(ANY_TOP_NODE).append(OPEN_BRACKET).append(ATTRIBUTE);
                addToWhere(buffer.toString());
                addStringEquals(attName, namespace, stringVals[0]);
            }
            else {
                StringBuffer buffer = new StringBuffer().append(EXTRACTVALUE).append(OPEN_PAREN).append(VALUE).append(OPEN_PAREN).append(THIS_NODE).append(CLOSE_PAREN).append(COMMA).
                                              append(SINGLE_QUOTE).append(ANY_ATTRIBUTE);
                addToWhere(buffer.toString());
                addStringWithComparator(attName, namespace, xPathRel, stringVals[0]);
            }  
        }
        addToWhere(CLOSE_PAREN);
    }
    
    // Add docs table if necessary
    private void addDocsTable() {
        // The table and its join are added only when the from clause does not already name the
        // documents table, so several conditions calling this add it at most once. mFromClause
        // must be set first by setDocumentSearch.
        if(mFromClause.indexOf(DOCS_TABLE) == -1) {
            StringBuffer buffer = new StringBuffer(mFromClause).append(COMMA).append(SPACE).append(DOCS_TABLE);
            mFromClause = buffer.toString();
            buffer = new StringBuffer(mJoinClause).append(DOC_DOCID).append(EQUALS).append(PATH_DOCID).append(AND);
            mJoinClause = buffer.toString();        
        }
    }
    
    // Add a numeric attribute condition to the where clause
    private void addNumber(String att, String ns, String rel, Number val) {
        att = escapeLiteral(att);
        ns = escapeLiteral(ns);
        rel = escapeLiteral(rel);
        String numberVal = escapeLiteral(String.valueOf(val));
        String mAttributeAlias = att;
        if(ns != null && !ns.equalsIgnoreCase("")) {
            StringBuffer buffer = new StringBuffer(String.valueOf(mAttributeAlias)).append(COLON).append(att).append(rel).append(numberVal).append(CLOSE_BRACKET).append(SINGLE_QUOTE).append(COMMA).append(SINGLE_QUOTE).append(XMLNS).append(COLON)
                                          .append(mAttributeAlias).append(EQUALS).append(QUOTE).append(ns).append(QUOTE).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(ABOVE_0);
            addToWhere(buffer.toString());
        }
        else {
            StringBuffer buffer = new StringBuffer(String.valueOf(att)).append(rel).append(numberVal).append(CLOSE_BRACKET).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(ABOVE_0);
            addToWhere(buffer.toString());
        }
        addDocsTable();
    }
    
    // Add a string comparison condition to the where clause
    private void addStringWithComparator(String att, String ns, String rel, String val) {
        checkComparator(rel);
        att = escapeLiteral(att);
        ns = escapeLiteral(ns);
        String mAttributeAlias = att;
        // Single quotes are doubled so the value stays inside the SQL string literal
        String escapedVal = String.valueOf(val).replace("'", "''");
        if(ns != null && !ns.equals("")) {
            StringBuffer buffer = new StringBuffer(String.valueOf(mAttributeAlias)).append(COLON).append(att).append(SINGLE_QUOTE).append(COMMA).append(SINGLE_QUOTE).append(XMLNS).append(COLON).append(mAttributeAlias)
                                          .append(EQUALS).append(QUOTE).append(ns).append(QUOTE).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(rel).append(SINGLE_QUOTE).append(escapedVal).append(SINGLE_QUOTE);
            addToWhere(buffer.toString());
        }
        else {
            StringBuffer buffer = new StringBuffer().append(att).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(rel).append(SINGLE_QUOTE).append(escapedVal).append(SINGLE_QUOTE);
            addToWhere(buffer.toString());
        }
    }
    
    // Add a string equality condition to the where clause
    private void addStringEquals(String att, String ns, String val) {
        att = escapeLiteral(att);
        ns = escapeLiteral(ns);
        String mAttributeAlias = att;
        // Single quotes are doubled so the value stays inside the SQL string literal
        String escapedVal = xpathLiteral(String.valueOf(val));
        if(ns != null && !ns.equalsIgnoreCase("")) {
            // The value is written as an XPath string literal inside the predicate. The xdb namespace
            // is declared as "ora" alongside the attribute's own prefix.
            StringBuffer buffer = new StringBuffer().append(mAttributeAlias).append(COLON).append(att).append(EQUALS).append(escapedVal).append(CLOSE_BRACKET).
                                          append(SINGLE_QUOTE).append(COMMA).append(SINGLE_QUOTE).append(XMLNS).append(COLON).append(XDB_NS_ALIAS).append(EQUALS).append(QUOTE).
                                          append(XDB_NS).append(QUOTE).append(SPACE).append(XMLNS).append(COLON).append(mAttributeAlias).append(EQUALS).append(QUOTE).append(ns).append(QUOTE).
                                          append(SINGLE_QUOTE).append(CLOSE_PAREN).append(ABOVE_0);
            addToWhere(buffer.toString());
        }
        else {
            StringBuffer buffer = new StringBuffer().append(att).append(EQUALS).append(escapedVal).append(CLOSE_BRACKET).append(SINGLE_QUOTE).append(COMMA).append(SINGLE_QUOTE).
                                          append(XMLNS).append(COLON).append(XDB_NS_ALIAS).append(EQUALS).append(QUOTE).append(XDB_NS).append(QUOTE).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(ABOVE_0);
            addToWhere(buffer.toString());
        }
    }
    
    // Add a string LIKE condition to the where clause
    private void addStringLike(String att, String ns, String val) {
        att = escapeLiteral(att);
        ns = escapeLiteral(ns);
        String mAttributeAlias = att;
        // Single quotes are doubled so the value stays inside the SQL string literal
        String escapedVal = String.valueOf(val).replace("'", "''");
        if(ns != null && !ns.equalsIgnoreCase("")) {
            StringBuffer buffer = new StringBuffer().append(mAttributeAlias).append(COLON).append(att).append(COMMA).append(QUOTE).append(escapedVal).append(QUOTE).append(CLOSE_PAREN).append(ABOVE_0).
                                          append(CLOSE_BRACKET).append(SINGLE_QUOTE).append(COMMA).append(SINGLE_QUOTE).append(XMLNS).append(COLON).append(XDB_NS_ALIAS).append(EQUALS).append(QUOTE).
                                          append(XDB_NS).append(QUOTE).append(SPACE).append(XMLNS).append(COLON).append(mAttributeAlias).append(EQUALS).append(QUOTE).
                                          append(ns).append(QUOTE).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(ABOVE_0);
            addToWhere(buffer.toString());
        }
        else {
            StringBuffer buffer = new StringBuffer().append(att).append(COMMA).append(QUOTE).append(escapedVal).append(QUOTE).append(CLOSE_PAREN).append(ABOVE_0)
                                          .append(CLOSE_BRACKET).append(SINGLE_QUOTE).append(COMMA).append(SINGLE_QUOTE).append(XMLNS).append(COLON).append(XDB_NS_ALIAS).append(EQUALS)
                                          .append(QUOTE).append(XDB_NS).append(QUOTE).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(ABOVE_0);
            addToWhere(buffer.toString());
        }
    }
    
    // Add a condition on an attribute value list to the where clause
    private void addStringVals(String att, String ns, String[] stringVals) {
        att = escapeLiteral(att);
        ns = escapeLiteral(ns);
        String mAttributeAlias = att;
        if(ns != null && !ns.equalsIgnoreCase("")) {
            StringBuffer buffer = new StringBuffer(String.valueOf(mAttributeAlias)).append(COLON).append(att).append(SINGLE_QUOTE).append(COMMA).append(SINGLE_QUOTE).append(XMLNS).append(COLON).append(mAttributeAlias).append(EQUALS).append(QUOTE)
                                          .append(ns).append(QUOTE).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(IN);
            addToWhere(buffer.toString());
        }
        else {
            StringBuffer buffer = new StringBuffer(String.valueOf(att)).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(IN);
            addToWhere(buffer.toString());
        }
        boolean firstTime = true;
        addToWhere(OPEN_PAREN);
        for(int i = 0; i < stringVals.length; i++) {
            mBindVariables.add(stringVals[i]);
            if(firstTime) {
                StringBuffer buffer = new StringBuffer(COLON).append(getBindNum());
                addToWhere(buffer.toString());
                firstTime = false;
            }
            else {
                StringBuffer buffer = new StringBuffer(COMMA).append(COLON).append(getBindNum());
                addToWhere(buffer.toString());
            }
        }
        addToWhere(CLOSE_PAREN);
    }
    
    // Add the requested string to where clause
    private void addToWhere(String whereString) {
        StringBuffer buffer = new StringBuffer(mWhereClause).append(whereString);
        mWhereClause = buffer.toString();
    }
    
    // Return the constructed query
    private String getQuery() {
        StringBuffer buffer = new StringBuffer(String.valueOf(mSelectClause)).append(SPACE).append(mFromClause).append(SPACE).append(mJoinClause).append(SPACE).append(mWhereClause).
                                      append(SPACE).append(mAttributeJoin).append(SPACE).append(mOrderByClause);
        return buffer.toString();
    }
    
    // Add an attribute condition to the where clause
    private void processAttributeCondition(AttributeCondition mCondition) {
        if(mListDocuments == true) {
            addAttributeOnDocument(mCondition);
        }
        else {
            addAttributeOnElement(mCondition);
        }
    }
    
    // Add an element condition to the where clause
    private void processElementCondition(ElementCondition mCondition) {
        String elementName = escapeLiteral(mCondition.getElementName());
        String namespace = escapeLiteral(mCondition.getNamespace());
        String elementAlias = null;
        addToWhere(OPEN_PAREN);
        if(mListDocuments == true) {
            StringBuffer buffer = new StringBuffer(String.valueOf(elementName)).append(mElementAliasCounter++);
            elementAlias = buffer.toString();
            if(namespace != null && !namespace.equalsIgnoreCase("")) {
                buffer = new StringBuffer().append(EXISTSNODE).append(OPEN_PAREN).append(DOC_CONTENTS).append(COMMA).append(SINGLE_QUOTE).append(MATCH_NODE).append(elementAlias).append(COLON).
                                           append(elementName).append(SINGLE_QUOTE).append(COMMA).append(SINGLE_QUOTE).append(XMLNS).append(COLON).append(elementAlias).append(EQUALS).
                                           append(QUOTE).append(namespace).append(QUOTE).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(ABOVE_0);
                addToWhere(buffer.toString());
            }
            else {
                buffer = new StringBuffer().append(EXISTSNODE).append(OPEN_PAREN).append(DOC_CONTENTS).append(COMMA).append(SINGLE_QUOTE).append(MATCH_NODE).append(elementName).
                                           append(SINGLE_QUOTE).append(CLOSE_PAREN).append(ABOVE_0);
                addToWhere(buffer.toString());
            }
        }
        else {
            elementAlias = DOCS_TABLE;
            if(namespace != null && !namespace.equalsIgnoreCase("")) {
                StringBuffer buffer = new StringBuffer().append(EXISTSNODE).append(OPEN_PAREN).append(VALUE).append(OPEN_PAREN).append(THIS_NODE).append(CLOSE_PAREN).append(COMMA).append(SINGLE_QUOTE).
                                              append(MATCH_TOP_NODE).append(elementAlias).append(COLON).append(elementName).append(SINGLE_QUOTE).append(COMMA).
                                              append(SINGLE_QUOTE).append(XMLNS).append(COLON).append(elementAlias).append(EQUALS).append(QUOTE).append(namespace).append(QUOTE).append(SINGLE_QUOTE).append(CLOSE_PAREN).
                                              append(ABOVE_0);
                addToWhere(buffer.toString());
            }
            else {
                StringBuffer buffer = new StringBuffer().append(EXISTSNODE).append(OPEN_PAREN).append(VALUE).append(OPEN_PAREN).append(THIS_NODE).append(CLOSE_PAREN).append(COMMA).append(SINGLE_QUOTE).
                                              append(MATCH_TOP_NODE).append(elementName).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(ABOVE_0);
                addToWhere(buffer.toString());
            }
        }
        addToWhere(CLOSE_PAREN);
        addDocsTable();
    }
    
    // Add a condition on document name to the where clause
    private void processNameCondition(NameCondition mCondition) {
        long packageID = -1;
        boolean recursive = mCondition.getRecursive();
        String docName = mCondition.getDocumentName();
        String packagePath = mCondition.getPackagePath();
        // As in processPackage, a lookup failure here is rethrown as a runtime exception.
        try {
            packageID = ((XDBMSConnection) getStoreConnection()).getDocumentID(packagePath, PACKAGE);
        }catch(MDSIOException e) {
            throw new MDSRuntimeException(e);
        }
        addToWhere(OPEN_PAREN);
        mBindVariables.add(new Long(packageID));
        int bindNum = getBindNum();
        if(recursive) {
            StringBuffer buffer = new StringBuffer(PATH_OWNER).append(" IN ").append(OPEN_PAREN).append("SELECT ").
                                          append(PATH_OWNER).append(" FROM ").append(PATH_TABLE).
                                          append(START_WITH).append(PATH_OWNER_EQUALS).append(bindNum).append(CONNECT_BY).append(PATH_DOCID).append(EQUALS).append(PATH_OWNER).
                                          append(CLOSE_PAREN).append(AND).append(PATH_TYPE).append(EQUALS).append(SINGLE_QUOTE).append(DOCUMENT).append(SINGLE_QUOTE);
            addToWhere(buffer.toString());
        }
        else {
            StringBuffer buffer = new StringBuffer().append(PATH_OWNER_EQUALS).append(bindNum).append(AND).append(PATH_TYPE).append(EQUALS).append(SINGLE_QUOTE).append(DOCUMENT).append(SINGLE_QUOTE);
            addToWhere(buffer.toString());
        }
        // A name of exactly "%" matches every name, so no name test and no bind value are written;
        // other names with '%' use LIKE and the rest use equality.
        if(!docName.equals("%")) {
            mBindVariables.add(docName);
            String rel;
            if(docName.indexOf('%') != -1) {
                rel = SPACE + LIKE + SPACE;
            }
            else {
                rel = EQUALS;
            }
            StringBuffer buffer = new StringBuffer(AND).append(PATH_NAME).append(rel).append(COLON).append(getBindNum());
            addToWhere(buffer.toString());
        }
        addToWhere(CLOSE_PAREN);
    }
    
    // Add a condition on text found in a document/element to the where clause
    private void processTextCondition(TextCondition mCondition) {
        String text = mCondition.getTextValue();
        mBindVariables.add(text);
        if(mListDocuments == true) {
            StringBuffer buffer = new StringBuffer(PATH_TABLE);
            String pathTableName = buffer.toString() + mPathAliasCounter++;
            buffer = new StringBuffer().append(EXISTS).append(OPEN_PAREN).append(SELECT).append(X).append(FROM).append(PATH_TABLE).append(SPACE).append(pathTableName).append(COMMA).
                                          append(DOCS_TABLE).append(COMMA).append(TABLE).append(OPEN_PAREN).append(XMLSEQUENCE).append(OPEN_PAREN).
                                          append(EXTRACT).append(OPEN_PAREN).append(DOC_CONTENTS).append(COMMA).append(SINGLE_QUOTE).append(ANY_NODE).append(SINGLE_QUOTE).append(CLOSE_PAREN).
                                          append(CLOSE_PAREN).append(CLOSE_PAREN).append(THIS_NODE).append(SPACE).append(WHERE).append(EXTRACTVALUE).append(OPEN_PAREN).
                                          append(VALUE).append(OPEN_PAREN).append(THIS_NODE).append(CLOSE_PAREN).append(COMMA).append(SINGLE_QUOTE).append(ANY_TOP_NODE).append(TEXT).append(SINGLE_QUOTE).
                                          append(CLOSE_PAREN).append(EQUALS).append(COLON).append(getBindNum()).append(AND).append(pathTableName).append(DOT).append(PATH_DOCID).append(EQUALS).
                                          append(DOC_DOCID).append(AND).append(pathTableName).append(DOT).append(PATH_DOCID).append(EQUALS).append(PATH_TABLE).append(DOT).append(PATH_DOCID).append(CLOSE_PAREN);
            addToWhere(buffer.toString());
        }
        else {
            StringBuffer buffer = new StringBuffer().append(EXTRACTVALUE).append(OPEN_PAREN).append(VALUE).append(OPEN_PAREN).append(THIS_NODE).append(CLOSE_PAREN).append(COMMA).append(SINGLE_QUOTE).
                                          append(ANY_TOP_NODE).append(TEXT).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(EQUALS).append(COLON).append(getBindNum());
            addToWhere(buffer.toString());
        }
    }
    
    // Add a condition specific to searching for a top level element, ie one that is a root node
    private void processTopLevelElementCondition(TopLevelElementCondition mCondition) {
        String elementName = escapeLiteral(mCondition.getElementName());
        String namespace = escapeLiteral(mCondition.getNamespace());
        String elementAlias = null;
        addToWhere(OPEN_PAREN);
        if(mListDocuments == true) {
            StringBuffer buffer = new StringBuffer(String.valueOf(elementName)).append(mElementAliasCounter++);
            elementAlias = buffer.toString();
            if(namespace != null && !namespace.equalsIgnoreCase("")) {
                buffer = new StringBuffer().append(EXISTSNODE).append(OPEN_PAREN).append(DOC_CONTENTS).append(COMMA).append(SINGLE_QUOTE).append(MATCH_TOP_NODE).append(elementAlias).
                                           append(COLON).append(elementName).append(SINGLE_QUOTE).append(COMMA).append(SINGLE_QUOTE).append(XMLNS).append(COLON).
                                           append(elementAlias).append(EQUALS).append(QUOTE).append(namespace).append(QUOTE).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(ABOVE_0);
                addToWhere(buffer.toString());
            }
            else {
                buffer = new StringBuffer().append(EXISTSNODE).append(OPEN_PAREN).append(DOC_CONTENTS).append(COMMA).append(SINGLE_QUOTE).
                                           append(MATCH_TOP_NODE).append(elementName).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(ABOVE_0);
                addToWhere(buffer.toString());
            }
        }
        else {
            elementAlias = elementName;
            if(namespace != null && !namespace.equalsIgnoreCase("")) {
                StringBuffer buffer = new StringBuffer().append(EXISTSNODE).append(OPEN_PAREN).append(DOC_CONTENTS).append(COMMA).append(SINGLE_QUOTE).
                                              append(MATCH_TOP_NODE).append(elementName).append(COLON).append(elementAlias).append(SINGLE_QUOTE).append(COMMA).
                                              append(SINGLE_QUOTE).append(XMLNS).append(COLON).append(elementAlias).append(EQUALS).append(QUOTE).append(namespace).
                                              append(QUOTE).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(ABOVE_0).append(AND).append(EXTRACT).
                                              append(OPEN_PAREN).append(VALUE).append(OPEN_PAREN).append(THIS_NODE).append(CLOSE_PAREN).append(COMMA).
                                              append(SINGLE_QUOTE).append(ANY_TOP_NODE).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(DOT).append(GETSTRINGVAL).append(EQUALS).
                                              append(EXTRACT).append(OPEN_PAREN).append(DOC_CONTENTS).append(COMMA).append(SINGLE_QUOTE).append(ANY_TOP_NODE).append(SINGLE_QUOTE).
                                              append(CLOSE_PAREN).append(DOT).append(GETSTRINGVAL);
                addToWhere(buffer.toString());
            }
            else {
                StringBuffer buffer = new StringBuffer().append(EXISTSNODE).append(OPEN_PAREN).append(DOC_CONTENTS).append(COMMA).append(SINGLE_QUOTE).
                                              append(MATCH_TOP_NODE).append(elementName).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(ABOVE_0).append(AND).append(EXTRACT).append(OPEN_PAREN).
                                              append(VALUE).append(OPEN_PAREN).append(THIS_NODE).append(CLOSE_PAREN).append(COMMA).append(SINGLE_QUOTE).append(ANY_TOP_NODE).append(SINGLE_QUOTE).append(CLOSE_PAREN).
                                              append(DOT).append(GETSTRINGVAL).append(EQUALS).append(EXTRACT).append(OPEN_PAREN).append(DOC_CONTENTS).append(COMMA).
                                              append(SINGLE_QUOTE).append(ANY_TOP_NODE).append(SINGLE_QUOTE).append(CLOSE_PAREN).append(DOT).append(GETSTRINGVAL);
                addToWhere(buffer.toString());
            }
        }
        addToWhere(CLOSE_PAREN);
        addDocsTable();
    }
    
    // Return the number of the most recently added bind variable
    private int getBindNum() {
        return mBindVariables.size();
    }

    // Double single quotes so the text stays inside an SQL string literal
    private static String escapeLiteral(String text) {
        return text == null ? null : text.replace("'", "''");
    }

    // Write the value as an XPath string literal, joining parts around double quotes with
    // concat(); single quotes are doubled for the enclosing SQL string literal
    private static String xpathLiteral(String val) {
        String escaped = val.replace("'", "''");
        if(escaped.indexOf('"') == -1) {
            return QUOTE + escaped + QUOTE;
        }
        return "concat(\"" + escaped.replace("\"", "\",''\"'',\"") + "\")";
    }

    // Close the statement behind the current result set, if any
    private void closeResultSet() {
        if(mResultSet != null) {
            try {
                mResultSet.getStatement().close();
            } catch(SQLException e) {
            }
            mResultSet = null;
        }
    }

    // Accept only SQL comparison operators between the extracted value and the literal
    private static void checkComparator(String rel) {
        String op = rel == null ? "" : rel.trim();
        if(!(op.equals("=") || op.equals("!=") || op.equals("^=") || op.equals("<>") || op.equals("<") ||
             op.equals(">") || op.equals("<=") || op.equals(">="))) {
            throw new IllegalArgumentException(rel);
        }
    }

    /**
     * Select and from text stay null until setDocumentSearch sets them.
     */
    private String mSelectClause;
    private String mFromClause;
    /**
     * Starts with "WHERE " so that setDocumentSearch and addDocsTable can append join tests, each
     * ending in " AND ".
     */
    private String mJoinClause = new String("WHERE ");
    private String mWhereClause = new String("");
    private String mAttributeJoin = new String("");
    private String mOrderByClause = new String("");
    /**
     * Alias counters keep generated prefixes and table aliases distinct within one query; each is
     * advanced where its alias is made.
     */
    private int mAttributeAliasCounter;
    private int mElementAliasCounter;
    private int mPathAliasCounter;
    private int mTextAliasCounter;
    /**
     * Shared by every builder: list order gives the bind positions used in execute, and the list
     * size gives the number of the latest placeholder.
     */
    private List mBindVariables = new Vector();
    /**
     * Refreshed from the base class at the start of each fetch; null means no retrieved attribute
     * columns are read.
     */
    private List mAttributes;
    private ResultSet mResultSet;
    /**
     * Starts in document mode until setDocumentSearch(false) selects element rows.
     */
    private boolean mListDocuments = true;
    private Connection mConnection;
    
}
