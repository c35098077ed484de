/*
 * Turns a tree of MDS query conditions into one Oracle SQL query over the paths, components,
 * attributes and references tables, runs it, and converts the result rows into search results. The
 * SQL is kept as separate select, from, join, where, attribute-join and order-by strings plus an
 * ordered list of bind values; the process methods append to these and getQuery joins them in that
 * order. setDocumentSearch must run before any process method, because it fills the select and
 * from strings they search and extend, and it sets the mode that picks table aliases and joins.
 * execute prepares and binds the query and stores the result set, fetch then pages through it, and
 * close releases the store connection.
 */
package oracle.mds.internal.persistence.db;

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
import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.MetadataStoreConnection;
import oracle.mds.query.AttributeCondition;
import oracle.mds.query.Condition;
import oracle.mds.query.ElementCondition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.ReferenceCondition;
import oracle.mds.query.TextCondition;
import oracle.mds.query.TopLevelElementCondition;

/**
 * Metadata Store Query Implementation
 * 
 */

public final class DBMetadataStoreQuery extends MetadataStoreQuery {
  //----------------------------------------------------------------------
  // Constructor

  private DBMetadataStoreQuery(MetadataStore mdstore,
                               MetadataStoreConnection connection) {
    super(mdstore, connection);

    // Keeps the JDBC connection behind the store connection for preparing statements; the cast
    // means any connection that is not a DBMetadataStoreConnection fails here with
    // ClassCastException.
    mConnection = ((DBMetadataStoreConnection)connection).getConnection();
  }

  ////////////////////////////////////////////////////////////////////////
  // static factory methods
  ////////////////////////////////////////////////////////////////////////

  /**
   * Creates a query on the given store and connection.
   * @return the new query
   **/
  public static DBMetadataStoreQuery create(MetadataStore mdstore,
                                              MetadataStoreConnection connection) {
    // The constructor is private, so this factory is the only way to get an instance.
    return new DBMetadataStoreQuery(mdstore, connection);
  }

  ////////////////////////////////////////////////////////////////////////
  // instance methods
  ////////////////////////////////////////////////////////////////////////

  /**
   * Closes the query 
   **/

  public void close() {
    ((DBMetadataStoreConnection)getStoreConnection()).close();
    // With the JDBC connection dropped, a later execute fails with a NullPointerException at
    // prepareStatement.
    mConnection = null;
  }

  /**
   * Reads up to maxRows further rows of the executed query.
   *
   * @return List of search results
   */

  public List fetch(int maxRows) {
    // Attribute values below are read by column position, so this list must be in the same order
    // as the attribute value columns in the select list.
    mAttributes = getAttributes();
    List rows = new Vector();
    try {
      // Stops after maxRows collected rows or at the end of the result set. Skipped rows do not
      // count, so more database rows than maxRows may be consumed. A maxRows of zero or less
      // short-circuits before next() and returns an empty list without moving the cursor.
      while((rows.size() < maxRows) && mResultSet.next()) {
        List attVals = new LinkedList();
        // JDBC column index, 1-based, advanced after each column is read.
        int cnt=1;

        String docName = mResultSet.getString(cnt++);
        String refStr = null;
        String classType = null;
        String pathType = null;
        LocalReference ref = null;
        List topLevelElements = null;

        // The column layout follows the select list set by setDocumentSearch. Components give
        // document name, local name, component id and sequence. Documents give document name, path
        // type and document id.
        if (!mListDocuments) {
          classType = mResultSet.getString(cnt++);
          refStr = mResultSet.getString(cnt++);
          // The sequence column is selected but not used here. Skipping it leaves cnt at 5, the
          // first attribute value column.
          cnt++; // compSeq
        } else {
          pathType = mResultSet.getString(cnt++);
          int docID = mResultSet.getInt(cnt++);
          // Looks up the element ids through the store connection, keyed by the document id, once
          // per document row. The result is attached only to rows that become metadata-object
          // references.
          topLevelElements =
            ((DBMetadataStoreConnection)getStoreConnection()).
              getTopLevelElementID(docID);
        }

        // Attribute values follow the fixed columns in mAttributes order; for example, with two
        // retrieved attributes they are columns 5 and 6. Document mode never reads attribute
        // values.
        if (!mListDocuments && mAttributes != null) {
          int numAtts = mAttributes.size();
          for(int i=0; i < numAtts; i++) {
            DBQueryAttribute att = (DBQueryAttribute)mAttributes.get(i);

            attVals.add(new QueryAttributeValue(att.getQueryAttribute(),
                                                att.getQueryAttributeNS(),
                                                mResultSet.getString(cnt++)));
          }
        }

        SearchResultImpl row = null;

        try {

          // Document mode: DOCUMENT paths whose name is a metadata object name become reference
          // results with their top-level elements. Other DOCUMENT paths become document-name
          // results, and any other path type yields a result built from the bare name string. A
          // null path type falls through to the component branch, with no reference.
          if (mListDocuments && pathType != null) {
            if (pathType.equalsIgnoreCase("DOCUMENT")) {
              DocumentName doc = DocumentName.create(docName);
              if (doc.isMetadataObjectName()) {
                MDSReference ref2 = MDSReference.create(docName);
                row = new SearchResultImpl(ref2, topLevelElements);
              }
              else {
                row = new SearchResultImpl(doc);
              }
            }
            else {
              row = new SearchResultImpl(docName);
            }
          }
          else {

            // Component mode: when the component id string is present it becomes a local reference
            // into the document; without it, the reference covers the whole document.
            if (refStr != null)
              ref = LocalReference.createLocalReference(refStr);
            DocumentName doc = DocumentName.create(docName);
            // A row whose document is not a metadata object name leaves row null and is dropped
            // below.
            if (doc.isMetadataObjectName()) {
              MDSReference mdsNode = (ref != null) ?
                                     MDSReference.create((MOName)doc, ref) :
                                     MDSReference.create(docName);

              // Attribute values are attached only when attributes were requested and at least one
              // was read.
              if (mAttributes != null && attVals.size() > 0)
                row = new SearchResultImpl(mdsNode, classType, attVals);
              else
                row = new SearchResultImpl(mdsNode, classType);
            }
          }
        } catch (InvalidReferenceTypeException e) {
          // A row whose name or reference cannot be parsed is skipped, so one bad row does not
          // fail the whole fetch.
          continue;
        } catch (InvalidReferenceException e) {
          continue;
        }

        if (row != null) {
          rows.add(row);
        }
      }
    } catch (SQLException ex) {
      // SQL errors are rethrown unchecked, with the full query text as the message parameter.
      String[] parms = new String[1];
      parms[0] = getQuery();
      throw new MDSRuntimeException(ex, "QAPI_SQL_ERROR", parms);
    }

    return rows;
  }

  /**
   * Prepares the assembled query and binds mBindVariables to positions 1..n in list order. The
   * ':n' placeholder numbers written by the process methods are taken from the list size right
   * after each value is added, so each value's number equals its list position. The result set is
   * kept for fetch.
   */
  protected void execute() {
    String query = getQuery();
    PreparedStatement ps = null;
    int size;
    Object obj;

    try {
      ps = mConnection.prepareStatement(query);
      size = mBindVariables.size();

      for (int i = 0 ; i < size; i++) {
        obj = mBindVariables.get(i);
        // Strings, Longs and Integers use typed setters, and other Number subclasses go through
        // setObject. A value of any other type is left unbound.
        if (obj instanceof String)
          ps.setString(i + 1, (String)obj);
        else if (obj instanceof Long)
          ps.setLong(i + 1, ((Long)obj).longValue());
        else if (obj instanceof Integer)
          ps.setInt(i + 1, ((Integer)obj).intValue());
        else if (obj instanceof Number)
          ps.setObject(i + 1, obj);
      }
      // The statement is not closed here; its result set has to stay open for later fetch calls.
      mResultSet = ps.executeQuery();
    } catch (SQLException ex) {
      String[] parms = new String[1];
      parms[0] = query;
      throw new MDSRuntimeException(ex, "QAPI_SQL_ERROR", parms);
    }
  }

  /**
   * Appends the SQL for condition c to the where clause and returns whether anything was added. A
   * null condition, or one that conditionApplies rejects, adds nothing and returns false.
   */
  protected boolean processCondition(Condition c) {

    boolean modified = false;
    String opStr;

    if (c == null || !conditionApplies(c))
      return modified;

    String logical = c.getLogical();

    if (logical != null) {
      /*
       * There is a top level logical (AND or OR) that connects two
       * subconditions.  Process both sides of the tree.  If either side
       * can be used by the StoreQuery, then include the logical connector
       * (AND or OR) as well.
       */
      opStr = new StringBuffer(" ").append(logical).append(" ").toString();

      modified = false;
      boolean firstSide = false;
      boolean secondSide = false;

      /* enclose expression in parens, might be necessary
       * if it is ANDed or ORed with something later ...
       */

      addToWhere("(");

      // firstSide records whether the left side wrote SQL, which decides below whether an operator
      // has to be taken back. Example with OR where only the second side applies: the clause gets
      // '(', nothing from the first side and no operator, then the second side and ')'. If only
      // the first side applies, the trailing ' OR ' is removed before closing. If neither applies,
      // the lone '(' is removed and the clause is as it was.
      if (firstSide = processCondition(c.getFirstCondition())) {
        modified = true;
        addToWhere(opStr);
      }
      if (secondSide = processCondition(c.getSecondCondition())) {
        modified = true;
        addToWhere(")");
      }
      else if (firstSide) {
        removeFromWhere(opStr);
        addToWhere(")");
      }
      else
        removeFromWhere("(");
    }
    else if (c instanceof AttributeCondition) {
      // add just an attribute condition
      modified = processAttributeCondition((AttributeCondition)c);
    }
    else if (c instanceof TopLevelElementCondition) {
      // add just a top level element condition
      modified = processTopLevelElementCondition((TopLevelElementCondition)c);
    }
    else if (c instanceof ElementCondition) {
      // add just an elementCondition
      modified = processElementCondition((ElementCondition)c);
    }
    else if (c instanceof NameCondition) {
      // add just a name condition
      modified = processNameCondition((NameCondition)c);
    }
    else if (c instanceof ReferenceCondition) {
      // add just a reference condition
      modified = processReferenceCondition((ReferenceCondition)c);
    }
    else if (c instanceof TextCondition) {
      // add just a text condition
      modified = processTextCondition((TextCondition)c);
    }

    // A condition of none of the handled types adds nothing and returns false.
    return modified;
  }

  /**
   * Resolves the namespace URIs of the order-by attributes to ids, then adds the attributes to the
   * query. A negative id marks an unresolved namespace. The looked-up id is stored back on the
   * attribute, so a later call does not repeat the lookup. Attributes with no namespace keep their
   * id.
   */
  protected void processOrderByAttributes(List orderByAtts) {
    // check for the attribute namespace id, and get the id 
    int cnt = orderByAtts.size();
    String attNS;
    for (int i = 0; i < cnt; i++) {
      DBOrderByAttribute att =
        (DBOrderByAttribute)orderByAtts.get(i);
      attNS = att.getOrderByAttributeNS();
      if (attNS == null) {
        continue;
      }
      int ns_id = att.getOrderByAttributeNSID();
      if (ns_id < 0) {
        ns_id =
            ((DBMetadataStoreConnection)getStoreConnection()).
              getNamespaceID(attNS);
        att.setOrderByAttributeNSID(ns_id);
      }
    }
    addOrderBy(orderByAtts);
  }

  /**
   * Adds a package filter on MDS_PATHS only when the condition targets this store, meaning there
   * is no store list or the list contains this store. It returns false with no SQL and no bound
   * value when the package path is null or the package lookup gives -1.
   */
  protected boolean processPackage(NameCondition pc) {
    final String L_PAREN = "(";
    boolean modified = false;
    if(pc.getStoreList() == null || pc.getStoreList().contains(getStore())){
      boolean recursive = pc.getRecursive();
      String docName = pc.getDocumentName();
      String packagePath = pc.getPackagePath();
      String str;
      String opStr;
      int bindNum;

      if(packagePath != null){
        
        long ownerDocId = ((DBMetadataStoreConnection)getStoreConnection()).getDocumentID(packagePath, 
                                                                                        "PACKAGE");
        if (ownerDocId == -1) {
          return modified;
        }

        // The owner id is bound first, so bindNum below is its placeholder number.
        mBindVariables.add(new Long(ownerDocId));

        bindNum = getBindNum();
        // Recursive case: an Oracle hierarchical subquery starts from the paths owned by the
        // package and follows PATH_DOCID to PATH_OWNER_DOCID, collecting the owner ids across the
        // whole subtree. The outer IN test then keeps every path owned by any of them.
        if(recursive){ 
          //Construct the sub query
          str = new String(new StringBuffer(L_PAREN).
                                        append(PATH_OWNER).
                                        append(" IN (SELECT ").
                                        append(PATH_OWNER).
                                        append(" FROM ").
                                        append(PATH_TABLE).
                                        append(" START WITH ").
                                        append(PATH_OWNER).
                                        append("=:").
                                        append(bindNum).
                                        append(" ").
                                        append("CONNECT BY PRIOR ").
                                        append(PATH_DOCID).
                                        append("=").
                                        append(PATH_OWNER).
                                        append(")").
                                        toString()); 
          opStr = " AND ";
          addToWhere(str);
          modified = true;
        } else {
          // Non-recursive example, with nothing bound before: '((PATH_OWNER_DOCID=:1)'. The outer
          // '(' opened here is closed after the optional name test.
          str = new String(new StringBuffer(L_PAREN).
                                        append("(").
                                        append(PATH_OWNER).
                                        append("=:").
                                        append(bindNum).
                                        append(")").
                                        toString());
          opStr = " AND ";
          addToWhere(str);
          modified = true;
        }

        // A document name narrows the result, and a '%' anywhere in it switches the test to LIKE.
        // Example: package id bound as :1 and 'a%' as :2 gives '((PATH_OWNER_DOCID=:1) AND
        // (PATH_NAME LIKE :2))'.
        if(docName != null){
          mBindVariables.add(docName);
          String opStr2;
          if (docName.indexOf('%') != -1) { // a % makes the name a pattern
            opStr2 = " LIKE ";
          } else {
            opStr2 = " = ";
          }
          str = new String(new StringBuffer(opStr).
                                        append("(").
                                        append(PATH_NAME).
                                        append(opStr2).
                                        append(":").
                                        append(getBindNum()).
                                        append(")").
                                        toString());
          opStr = " AND ";
          addToWhere(str);
          modified = true;
        }

        // Both branches above set modified, so this always runs here. It closes the outer paren
        // and joins the paths table in; in document mode MDS_PATHS is already the base table and
        // nothing is added.
        if (modified){
          addToWhere(")");
          setFromAndJoin(PATH_TABLE, PATH_TABLE);
        }
      }

    }
    return modified;
  }

  /**
   * Uses the same namespace resolution as processOrderByAttributes, for the attributes whose
   * values come back with each row. A namespace that resolves to a negative id is stored as is;
   * addAttributes then treats it as no namespace and binds 0.
   */
  protected void processRetrievedAttributes(List attributes) {
    // search for the attribute and its namespace id, if needed get the id first 
    int cnt = attributes.size();
    String attNS;

    for (int i = 0; i < cnt; i++) {
      DBQueryAttribute queryAtt =
        (DBQueryAttribute)attributes.get(i);
      attNS = queryAtt.getQueryAttributeNS();
      if (attNS == null){
        continue;
      }
      int ns_id = queryAtt.getQueryAttributeNSID();
      if (ns_id < 0) {
        ns_id =
            ((DBMetadataStoreConnection)getStoreConnection()).
              getNamespaceID(attNS);
        queryAtt.setQueryAttributeNSID(ns_id);
      }
    }
    addAttributes(attributes);
  }

  /**
   * Sets the correct queries based:
   *  Document Search ==> Querying the paths table
   *  Attribute Search ==> Querying for MDS Components
   * 
   * @param docSearch true if this will be used mainly to filter documents. 
   */

  protected void setDocumentSearch(boolean docSearch) {
    // The mode also decides the alias and join choices of every process method. Both select lists
    // begin with exactly the columns fetch reads by position.
    mListDocuments = docSearch;
    if (mListDocuments) {
        mFromClause = "from " + PATH_TABLE + " " + PATH_TABLE;
        // DISTINCT removes duplicate rows, such as those produced when one path or component
        // matches several joined component or attribute rows.
        mSelectClause = "select DISTINCT " + "MDS_INTERNAL" + ".GETDOCUMENTNAME(" +
                        PATH_DOCID + "), " + PATH_TYPE + ", " + PATH_DOCID;
    } else {
        mFromClause = "from " + COMP_TABLE + " " + COMP_TABLE;
        mSelectClause = "select DISTINCT " + "MDS_INTERNAL" + ".GETDOCUMENTNAME(" +
                        COMP_DOCID + "), " + COMP_LOCALNAME + ", " + COMP_ID +
                        ", " +  COMP_SEQ;
    }
  }
  
  ///////// private functions

  private void addAttributes(List atts) {
    // For each retrieved attribute, adds its value column to the select list and an outer-joined
    // MDS_ATTRIBUTES alias, then appends the local-name and namespace tests to mAttributeJoin. The
    // Oracle (+) markers keep components that lack the attribute, with a null value column instead
    // of a lost row.
    String attName;
    String attStr;
    int nsID;
    String dotStr;
    int numElts = atts.size();
    for(int i = 0; i < numElts; i++){
        attName = ((DBQueryAttribute)atts.get(i)).getQueryAttribute();
        nsID = ((DBQueryAttribute)atts.get(i)).getQueryAttributeNSID();

        // table alias: the attribute name, suffixed with the namespace id if any
        attStr = attName;
        // The alias is the attribute name, plus '_' and the namespace id when that id is positive.
        // For example, 'title' in namespace 7 becomes 'title_7' and is selected as
        // title_7.ATT_VALUE.
        if(nsID > 0){
          attStr = new StringBuffer(String.valueOf(attName)).
                           append("_").
                           append(nsID).
                           toString();
        }

        dotStr = new StringBuffer(String.valueOf(attStr)).
                           append(".").
                           append(ATTR_VALUE).
                           toString();
        // add the value attr to the select clause if not already there (e.g.
        // duplicate attr on sortBy + retrievedAttr).
        String s = new StringBuffer(ATTR_TABLE).append(" ").append(attStr).toString();
        if(mSelectClause.indexOf(dotStr) == -1){
          mSelectClause = new StringBuffer(mSelectClause).append(",").
                                    append(dotStr).
                                    toString();
        }

        // The FROM entry is added once per alias, and setAttFromAndJoin also appends that alias's
        // outer-join conditions.
        if(mFromClause.indexOf(s) == -1 )
          setAttFromAndJoin(attStr);

        // The name and namespace tests are appended on every call, even when the alias already
        // existed, so a repeated attribute adds identical tests again.
        mBindVariables.add(attName);
        mAttributeJoin = new StringBuffer(mAttributeJoin).
                              append(" AND ").
                              append(attStr).
                              append(".").
                              append(ATTR_LOCALNAME).
                              append("(+)= :").
                              append(getBindNum()).
                              toString();
        if(nsID > 0){
          mBindVariables.add(new Integer(nsID));
          mAttributeJoin = new StringBuffer(mAttributeJoin).
                                append(" AND ").
                                append(attStr).
                                append(".").
                                append(ATTR_NSID).
                                append("(+)= :").
                                append(getBindNum()).
                                toString();
        } else {
          // With no namespace, attribute rows are matched on namespace id 0.
          mBindVariables.add(new Integer(0));
          mAttributeJoin = new StringBuffer(mAttributeJoin).
                                append(" AND ").
                                append(attStr).
                                append(".").
                                append(ATTR_NSID).
                                append("(+)= :").
                                append(getBindNum()).
                                toString();
        }
    }
  }

  private void addOrderBy(List orderByAttributes){
    // Builds ORDER BY from the attributes in list order. Example: 'name' ascending with no
    // namespace, then 'ver' descending in namespace 4, gives 'ORDER BY name.ATT_VALUE asc ,
    // ver_4.ATT_VALUE desc'. Each key gets the same alias, select column, outer join and bound
    // name and namespace tests as a retrieved attribute.
    String attStr;
    int nsID;
    int numElts = orderByAttributes.size();
    boolean asc;
    for(int i = 0; i < numElts; i++){
        attStr = ((DBOrderByAttribute)orderByAttributes.get(i)).getOrderByAttribute();
        nsID = ((DBOrderByAttribute)orderByAttributes.get(i)).getOrderByAttributeNSID();
        asc = ((DBOrderByAttribute)orderByAttributes.get(i)).isAscending();
        // The first key replaces the clause with 'ORDER BY ', and later keys add a separator
        // first. An empty list leaves mOrderByClause empty.
        if(mOrderByClause.indexOf("ORDER BY") == -1) // first ORDER BY entry
          mOrderByClause = "ORDER BY ";
        else
          mOrderByClause = new StringBuffer(mOrderByClause).
                                 append(" , ").
                                 toString();

        String str = attStr;

        if(nsID > 0){
          str = new StringBuffer(String.valueOf(str)).
                       append("_").append(nsID).toString();
        }

        String dotStr = new StringBuffer(String.valueOf(str)).
                           append(".").
                           append(ATTR_VALUE).
                           toString();
        // The key's value is also added to the select list, since Oracle requires ORDER BY
        // expressions of a SELECT DISTINCT query to appear there.
        if(mSelectClause.indexOf(dotStr) == -1){
          mSelectClause = new StringBuffer(mSelectClause).append(", ").
                                    append(dotStr).
                                    toString();
        }

        String s = new StringBuffer(ATTR_TABLE).append(" ").append(str).toString();
        if(mFromClause.indexOf(s) == -1 )
          setAttFromAndJoin(str);

        mBindVariables.add(attStr);
        mAttributeJoin = new StringBuffer(mAttributeJoin).
                              append(" AND ").
                              append(str).
                              append(".").
                              append(ATTR_LOCALNAME).
                              append("(+)= :").
                              append(getBindNum()).
                              toString();
        if(nsID > 0){
          mBindVariables.add(new Integer(nsID));
          mAttributeJoin = new StringBuffer(mAttributeJoin).
                                append(" AND ").
                                append(str).
                                append(".").
                                append(ATTR_NSID).
                                append("(+)= :").
                                append(getBindNum()).
                                toString();
        } else {
          mBindVariables.add(new Integer(0));
          mAttributeJoin = new StringBuffer(mAttributeJoin).
                                append(" AND ").
                                append(str).
                                append(".").
                                append(ATTR_NSID).
                                append("(+)= :").
                                append(getBindNum()).
                                toString();
        }

        mOrderByClause = new StringBuffer(mOrderByClause).
                               append(str).
                               append(".").
                               append(ATTR_VALUE).
                               toString();
        if(asc)
          mOrderByClause = new StringBuffer(mOrderByClause).
                       append(" ").
                       append("asc").
                       toString();
        else
          mOrderByClause = new StringBuffer(mOrderByClause).
                       append(" ").
                       append("desc").
                       toString();

    }
  }

  /**
   * Concatenates the pieces in a fixed order. mJoinClause starts with ' where ' and every join
   * fragment ends with ' AND ', so the where conditions follow directly; each mAttributeJoin piece
   * starts with ' AND '.
   */
  private String getQuery(){
    String query = new StringBuffer(String.valueOf(mSelectClause)).
                               append(" ").
                               append(mFromClause).
                               append(" ").
                               append(mJoinClause).
                               append(" ").
                               append(mWhereClause).
                               append(" ").
                               append(mAttributeJoin).
                               append(" ").
                               append(mOrderByClause).
                               toString();
     return query;
  }

  private boolean processAttributeCondition(AttributeCondition ac) {
    // Adds '(' plus tests on an MDS_ATTRIBUTES alias for name, namespace and value, then closes it
    // at the end. The alias is the name, or name_nsID when a non-empty namespace URI is given; an
    // unknown URI throws QAPI_INVALID_NS. Conditions on the same alias share one joined table,
    // because setFromAndJoin skips the repeated FROM entry.
    final String L_PAREN = "(";
    boolean modified = false;
    String attStr = ac.getAttributeName();
    String nsURI = ac.getNamespace();
    String opStr;
    String op = ac.getComparator();
    int nsID = -1;
    Number valNum = ac.getAttributeNumberValue();
    String[] valStr_array = ac.getAttributeStringValues();
    String newAtt = null;
    if (attStr != null) {
      // An empty URI is not looked up: nsID stays -1, and the namespace test below binds 0. A null
      // URI adds no namespace test at all.
      if(nsURI != null && nsURI.length() > 0){
         nsID = ((DBMetadataStoreConnection)getStoreConnection()).getNamespaceID(nsURI);
         if (nsID < 0) {
            String[] parms = new String[1];
            parms[0] = nsURI;
            throw new MDSRuntimeException("QAPI_INVALID_NS", parms);
         } else {
            newAtt = new StringBuffer(attStr).append("_").append(nsID).toString();
         }        
      } else {
        newAtt = attStr;
      }


      mBindVariables.add(attStr);
      addToWhere(L_PAREN + "(" + newAtt + "." + ATTR_LOCALNAME + " = :" +
                 getBindNum() + ")");
      modified = true;
      opStr = " AND ";

      if (nsID >= 0) {
        mBindVariables.add(new Integer(nsID));
        addToWhere(opStr + "(" + newAtt + "." + ATTR_NSID + " = :" +
                   getBindNum() + ")");
      }
      else if (nsURI != null) {
        mBindVariables.add(new Integer(0));
        addToWhere(opStr + "(" + newAtt + "." + ATTR_NSID + " = :" +
                   getBindNum() + ")");
      }

      // A numeric value is compared through MDS_INTERNAL.toNumber on the stored value, using the
      // condition's comparator. With a comparator and string values, only the first string is
      // used.
      if (valNum != null) {
        mBindVariables.add(valNum);
        addToWhere(opStr + "(" + "MDS_INTERNAL" + ".toNumber(" +
                   newAtt + "." + ATTR_VALUE + ") " + op + " :" +
                   getBindNum() + ")");
      }
      else if (valStr_array != null && op != null){               
        mBindVariables.add(valStr_array[0]);
          addToWhere(opStr + "(" + newAtt + "." + ATTR_VALUE + 
                     " " + op + " :" + getBindNum() + ")");
      }
      else if (valStr_array != null && op == null){          
        // With no comparator, all string values form an IN list. Example: attribute 'id' in
        // namespace 3 with values a and b, document mode, no earlier binds, gives
        // '((id_3.ATT_LOCALNAME = :1) AND (id_3.ATT_NSID = :2) AND (id_3.ATT_VALUE IN (:3, :4)))'.
        addToWhere(opStr + "(" + newAtt + "." + ATTR_VALUE + " IN (");
	for(int i = 0; i < valStr_array.length; i++){
	  if(i > 0){
	    addToWhere(", ");
	  }
	  mBindVariables.add(valStr_array[i]);
	  addToWhere(":" + getBindNum());
	}
	addToWhere(")");  
        // In component mode the matching attribute must belong to the selected component, so its
        // sequence is tied to COMP_SEQ inside the same group.
        if (!mListDocuments) {
	  addToWhere(opStr + " (" + COMP_SEQ + "=" + newAtt +  "." +
                     ATTR_COMP_SEQ + ") " );
	}
        addToWhere(")");
      }
    }

    // In document mode the alias is joined to MDS_PATHS on document id. In component mode it is
    // outer-joined to MDS_COMPONENTS on document id and sequence.
    if (modified) {
      addToWhere(")");
      setFromAndJoin(ATTR_TABLE, newAtt);
    }

    return modified;
  }

  private boolean processElementCondition(ElementCondition ec) {
    // Filters on an element's local name and namespace in MDS_COMPONENTS. In document mode each
    // element gets its own alias (name or name_nsID) joined to MDS_PATHS, so different element
    // conditions can match different components of one document. In component mode the tests apply
    // to the base MDS_COMPONENTS row, which FROM already holds.
    final String L_PAREN = "(";
    boolean modified = false;
    String elementStr = ec.getElementName();
    String nsURI = ec.getNamespace();
    String opStr;
    int nsID = -1;

    String newAtt = null;

    if (elementStr != null) {
      if (nsURI != null && nsURI.length() > 0) {
        nsID = ((DBMetadataStoreConnection)getStoreConnection()).getNamespaceID(nsURI);
        if (nsID < 0) {
            String[] parms = new String[1];
            parms[0] = nsURI;
            throw new MDSRuntimeException("QAPI_INVALID_NS", parms);
        }
      }

      if (mListDocuments) {
        if (nsID >= 0) {
          newAtt = new StringBuffer(elementStr).append("_").append(nsID).toString();
        } else {
          newAtt = elementStr;          
        }
      } else {
          newAtt = COMP_TABLE;
      }

      mBindVariables.add(elementStr);
      // Example: element 'page' with no namespace in document mode, first bind, gives
      // '((page.COMP_LOCALNAME = :1))' once closed below.
      addToWhere(L_PAREN + "(" + newAtt + "." + COMP_LOCALNAME + " = :" +
                 getBindNum() + ")");
      modified = true;
      opStr = " AND ";

      if (nsID >= 0) {
        mBindVariables.add(new Integer(nsID));
        addToWhere(opStr + "(" + newAtt + "." + COMP_NSID + " = :" +
                   getBindNum() + ")");
      }
      else if (nsURI != null) {
        mBindVariables.add(new Integer(0));
        addToWhere(opStr + "(" + newAtt + "." + COMP_NSID + " = :" +
                   getBindNum() + ")");
      }
    }

    if (modified) {
      addToWhere(")");
      setFromAndJoin(COMP_TABLE, newAtt);
    }

    return modified;
  }

  private boolean processNameCondition(NameCondition pc) {
    // Differs from processPackage in three ways: it runs for any store, it binds whatever id
    // getDocumentID returns, and each owner test also requires PATH_TYPE 'DOCUMENT'. opStr starts
    // as '(', so a name test with no package path opens the group itself.
    final String L_PAREN = "(";
    boolean modified = false;
    boolean recursive = pc.getRecursive();
    String docName = pc.getDocumentName();
    String packagePath = pc.getPackagePath();
    String str;
    String opStr = L_PAREN;
    int bindNum;

    if(packagePath != null){
      long ownerDocId =
        ((DBMetadataStoreConnection)getStoreConnection()).getDocumentID(packagePath, 
                                                                       "PACKAGE");
      mBindVariables.add(new Long(ownerDocId));

      bindNum = getBindNum();
      // Recursive example, first bind: '((PATH_OWNER_DOCID IN (SELECT PATH_OWNER_DOCID FROM
      // MDS_PATHS START WITH PATH_OWNER_DOCID=:1 CONNECT BY PRIOR PATH_DOCID=PATH_OWNER_DOCID) AND
      // PATH_TYPE='DOCUMENT')'.
      if(recursive){ 
        //Construct the sub query
        str = new String(new StringBuffer(L_PAREN).
                append("(").
                append(PATH_OWNER).
                append(" IN (SELECT ").
                append(PATH_OWNER).
                append(" FROM ").
                append(PATH_TABLE).
                append(" START WITH ").
                append(PATH_OWNER).
                append("=:").
                append(bindNum).
                append(" ").
                append("CONNECT BY PRIOR ").
                append(PATH_DOCID).
                append("=").
                append(PATH_OWNER).
                append(")").
                append(" AND ").
                append(PATH_TYPE).
                append("='DOCUMENT')").toString()); 
        opStr = " AND ";
        addToWhere(str);
        modified = true;
      } else {
        str = new String(new StringBuffer(L_PAREN).
                append("(").
                append(PATH_OWNER).
                append("=:").
                append(bindNum).
                append(" AND ").
                append(PATH_TYPE).
                append("='DOCUMENT')").toString());
        opStr = " AND ";
        addToWhere(str);
        modified = true;
      }
    }

    // A name of just '%' is skipped, because LIKE '%' matches every non-null name. With no package
    // path and no other name, the method adds nothing and returns false. Example: no package and
    // name 'x.xml', first bind, gives '((PATH_NAME = :1))'.
    if(docName != null && !docName.equals("%")){
      mBindVariables.add(docName);
      String opStr2;
      if (docName.indexOf('%') != -1) { // a % makes the name a pattern
        opStr2 = " LIKE ";
      } else {
        opStr2 = " = ";
      }
      str = new String(new StringBuffer(opStr).
              append("(").
              append(PATH_NAME).
              append(opStr2).
              append(":").
              append(getBindNum()).
              append(")").toString());
      opStr = " AND ";
      addToWhere(str);
      modified = true;
    }

    if (modified){
      addToWhere(")");
      setFromAndJoin(PATH_TABLE, PATH_TABLE);
    }

    return modified;
  }

  private boolean processReferenceCondition(ReferenceCondition refc) {
    // Matches rows that hold a reference to the given target, optionally narrowed by source
    // attribute and element. It always adds SQL and returns true. The reference must not be null,
    // because getAbsoluteReference is called on it unconditionally.
    final String L_PAREN = "(";
    boolean hasElement = false;
    String attStr = null;
    String elementStr = null;
    String opStr;
    MDSReference ref = refc.getReference();
    String refAttr = refc.getAttributeName();
    String refAttrNS = refc.getAttributeNS();
    String refElement = refc.getElementName();
    String refElementNS = refc.getElementNS();
    int attNsID = -1;
    int elemNsID = -1;

    String absoluteRef = ref.getAbsoluteReference();
    // Each call gets a new alias (MDS_REFERENCES0, MDS_REFERENCES1, ...), so several reference
    // conditions stay independent. The counter belongs to this query object.
    String refAlias = 
       new StringBuffer(REF_TABLE).append(mRefAliasCounter++).toString();

    mBindVariables.add(absoluteRef);
    addToWhere(L_PAREN + "(" + refAlias + "." + REF_TARGET + " = :" +
                 getBindNum() + ")");

    // The reference alias enters FROM without a join of its own. It is linked to the other tables
    // only through the attribute and element joins added below.
    if (mFromClause.indexOf(refAlias) == -1)
      mFromClause = mFromClause + ", " + REF_TABLE + " " + refAlias;

    if (refAttr != null) {
     opStr = " AND ";
     // attStr is still null here, so the alias starts with "null"
     attStr = new StringBuffer(String.valueOf(attStr)).append(refAttr).toString(); 
     if(refAttrNS != null && refAttrNS.length() > 0){
       attNsID = ((DBMetadataStoreConnection)getStoreConnection()).getNamespaceID(refAttrNS);
       if (attNsID < 0) {
            String[] parms = new String[1];
            parms[0] = refAttrNS;
            throw new MDSRuntimeException("QAPI_INVALID_NS", parms);
       }
       // The namespace id is appended with no separator; for example, attribute 'href' in
       // namespace 5 gives alias 'nullhref5'.
       attStr = new StringBuffer(attStr).append(attNsID).toString();
     }

     // Joins that attribute alias to the reference alias on local name and namespace id, and also
     // to the document (document mode) or to the component by document id and sequence (component
     // mode).
     setMDSRefFromAndJoin(ATTR_TABLE, attStr, refAlias);

     mBindVariables.add(refAttr);
     // The source attribute tests are placed on the reference row itself. Namespace handling
     // matches attribute conditions: an empty URI binds 0 and a null URI adds no test.
     addToWhere(opStr + "(" + refAlias + "." + REF_ATT_LOCALNAME + " = :" +
                 getBindNum() + ")");

     if (attNsID >= 0) {
         mBindVariables.add(new Integer(attNsID));
         addToWhere(opStr + "(" + refAlias + "." + REF_ATT_NSID + " = :" +
                    getBindNum() + ")");
     }
     else if (refAttrNS != null) {
         mBindVariables.add(new Integer(0));
         addToWhere(opStr + "(" + refAlias + "." + REF_ATT_NSID + " = :" +
                    getBindNum() + ")");
     }
    }

    if (refElement != null) {
     hasElement = true;
     opStr = " AND ";

     if(refElementNS != null && refElementNS.length() > 0){
       elemNsID = ((DBMetadataStoreConnection)getStoreConnection()).getNamespaceID(refElementNS);
       if (elemNsID < 0) {
            String[] parms = new String[1];
            parms[0] = refElementNS;
            throw new MDSRuntimeException("QAPI_INVALID_NS", parms);
       }
     }

     // The element alias follows processElementCondition: name or name_nsID in document mode, and
     // the base MDS_COMPONENTS in component mode.
     if (mListDocuments) {
       if (elemNsID >= 0) {
         elementStr = new StringBuffer(refElement).append("_").append(elemNsID).toString();
       } else {
         elementStr = refElement;          
       }
     } else {
         elementStr = COMP_TABLE;
     }

     mBindVariables.add(refElement);
     addToWhere(opStr + "(" + elementStr + "." + COMP_LOCALNAME + " = :" +
                getBindNum() + ")");

     if (elemNsID >= 0) {
         mBindVariables.add(new Integer(elemNsID));
         addToWhere(opStr + "(" + elementStr + "." + COMP_NSID + " = :" +
                    getBindNum() + ")");
     }
     else if (refElementNS != null) {
          mBindVariables.add(new Integer(0));
          addToWhere(opStr + "(" + elementStr + "." + COMP_NSID + " = :" +
                    getBindNum() + ")");
     }
    }

    // In component mode the alias is MDS_COMPONENTS itself, which FROM already names, so
    // setMDSRefFromAndJoin adds nothing for it.
    if (hasElement) {
      setMDSRefFromAndJoin(COMP_TABLE, elementStr, refAlias);
    }

    // Closes the paren opened with the target test; every branch above appends only complete ' AND
    // (...)' groups.
    addToWhere(")");
     
    return true;
  }

  private boolean processTextCondition(TextCondition textc) {
    // Matches a component whose COMP_VALUE equals the text exactly, with no LIKE. Document mode
    // uses a fresh alias per condition (MDS_COMPONENTS_0, _1, ...) joined to MDS_PATHS, so each
    // text can match a different component; component mode tests the base row. A null text adds
    // nothing.
    final String L_PAREN = "(";
    boolean modified = false;
    String textStr = textc.getTextValue();
    String tableName = COMP_TABLE;

    if (textStr != null) {
      if (mListDocuments) {
        tableName = tableName + "_" + mTextAliasCounter++;
      }

      mBindVariables.add(textStr);
      addToWhere(L_PAREN + "(" + tableName + "."+ COMP_VALUE +" = "
                               + ":" + getBindNum() + ")");
      modified = true;

    }

    if (modified) {
      addToWhere(")");
      setFromAndJoin(COMP_TABLE, tableName);
    }

    return modified;
  }

  private boolean processTopLevelElementCondition(TopLevelElementCondition ec) {
    // Works like processElementCondition plus a COMP_SEQ = 0 test, so only the sequence-0
    // component of a document can match. In document mode it shares the name-based alias with
    // element conditions on the same element, so both sets of tests apply to one row.
    final String L_PAREN = "(";
    boolean modified = false;
    String elementStr = ec.getElementName();
    String nsURI = ec.getNamespace();
    String opStr;
    int nsID = -1;

    String newAtt = null;

    if (elementStr != null) {
      if (nsURI != null && nsURI.length() > 0) {
        nsID = ((DBMetadataStoreConnection)getStoreConnection()).getNamespaceID(nsURI);
        if (nsID < 0) {
            String[] parms = new String[1];
            parms[0] = nsURI;
            throw new MDSRuntimeException("QAPI_INVALID_NS", parms);
        }
      }

      if (mListDocuments) {
        if (nsID >= 0) {
          newAtt = new StringBuffer(elementStr).append("_").append(nsID).toString();
        } else {
          newAtt = elementStr;          
        }
      } else {
          newAtt = COMP_TABLE;
      }

      mBindVariables.add(elementStr);
      addToWhere(L_PAREN + "(" + newAtt + "." + COMP_LOCALNAME + " = :" +
                 getBindNum() + ")");
      modified = true;
      opStr = " AND ";

      // Sequence 0 is written as a literal, so nothing is bound and placeholder numbers stay in
      // step.
      addToWhere(opStr + "(" + newAtt + "." + COMP_SEQ + " = 0 )");

      if (nsID >= 0) {
        mBindVariables.add(new Integer(nsID));
        addToWhere(opStr + "(" + newAtt + "." + COMP_NSID + " = :" +
                   getBindNum() + ")");
      }
      else if (nsURI != null) {
        mBindVariables.add(new Integer(0));
        addToWhere(opStr + "(" + newAtt + "." + COMP_NSID + " = :" +
                   getBindNum() + ")");
      }
    }

    if (modified) {
      addToWhere(")");
      setFromAndJoin(COMP_TABLE, newAtt);
    }

    return modified;
  }

  /**
   * Appends the text with no separator; callers supply their own spaces and ' AND ' prefixes.
   */
  private void addToWhere(String str) {
    mWhereClause = new StringBuffer(mWhereClause).
                         append(str).
                         toString();
  }

  /**
   * Removes str only when the where clause ends with it, which lets processCondition undo an
   * operator or '(' it has just written. The clause must be at least as long as str, or substring
   * throws StringIndexOutOfBoundsException; the callers only remove text they have just appended.
   */
  private void removeFromWhere(String str) {
    int len = str.length();
    int whereLen = mWhereClause.length();
    if (mWhereClause.substring(whereLen-len).equals(str)) {
      mWhereClause = mWhereClause.substring(0, whereLen-len);
    }
  }

  /**
   * Returns the 1-based placeholder number of the most recently added bind value, so it must be
   * read right after the matching add. For example, after the third value is added it returns 3.
   */
  private int getBindNum() {
    return mBindVariables.size();
  }

  private void setAttFromAndJoin(String alias) {

      // Adds an MDS_ATTRIBUTES alias outer-joined with Oracle (+) to MDS_COMPONENTS on document id
      // and component sequence. Each fragment ends with ' AND ' to chain into the where clause.
      // This method does not check for duplicates; its callers check FROM first.
      mFromClause = new StringBuffer(mFromClause).
                      append(", " ).
                      append(ATTR_TABLE).
                      append(" ").
                      append(alias).
                      toString();

      mJoinClause=new StringBuffer(mJoinClause).
                       append(alias).
                       append(".").
                       append(ATTR_DOCID).
                       append("(+)=").
                       append(COMP_TABLE).
                       append(".").
                       append(COMP_DOCID).
                       append(" AND ").toString();
        
      mJoinClause=new StringBuffer(mJoinClause).
                       append(alias).
                       append(".").
                       append(ATTR_COMP_SEQ).
                       append("(+)=").
                       append(COMP_TABLE).
                       append(".").
                       append(COMP_SEQ).
                       append(" AND ").toString();
  }

  private void setFromAndJoin(String tableName, String alias) {

    // Adds the table and alias to FROM together with its join, unless 'table alias' already
    // appears in the FROM text; that check lets repeated conditions on one alias share a table.
    // The base table of the current mode is already in FROM and has no branch, so it is never
    // added twice.
    String s = new StringBuffer(tableName).append(" ").append(alias).toString(); 

    if(mFromClause.indexOf(s) == -1){

      // Document mode joins attribute and component aliases to MDS_PATHS by document id, with
      // inner joins.
      if(mListDocuments){

        if(tableName.equalsIgnoreCase(ATTR_TABLE)){
          mFromClause = new StringBuffer(mFromClause).
                          append(", " ).
                          append(tableName).
                          append(" ").
                          append(alias).
                          toString();

          mJoinClause=new StringBuffer(mJoinClause).
                         append(alias).
                         append(".").
                         append(ATTR_DOCID).
                         append("=").
                         append(PATH_DOCID).
                         append(" AND ").toString();
          
        } else if(tableName.equalsIgnoreCase(COMP_TABLE)) {

          mFromClause = new StringBuffer(mFromClause).
                          append(", " ).
                          append(tableName).
                          append(" ").
                          append(alias).
                          toString();

          mJoinClause=new StringBuffer(mJoinClause).
                         append(alias).
                         append(".").
                         append(COMP_DOCID).
                         append("=").
                         append(PATH_DOCID).
                         append(" AND ").toString();
        }

      } else { // component search

        // Component mode outer-joins attribute aliases on document id and sequence, so components
        // without a matching attribute are kept there, and joins MDS_PATHS by document id.
        if(tableName.equalsIgnoreCase(ATTR_TABLE)){

          mFromClause = new StringBuffer(mFromClause).
                          append(", " ).
                          append(tableName).
                          append(" ").
                          append(alias).
                          toString();

          mJoinClause=new StringBuffer(mJoinClause).
                         append(alias).
                         append(".").
                         append(ATTR_DOCID).
                         append("(+) =").
                         append(COMP_TABLE).
                         append(".").
                         append(COMP_DOCID).
                         append(" AND ").toString();
        
          mJoinClause=new StringBuffer(mJoinClause).
                         append(alias).
                         append(".").
                         append(ATTR_COMP_SEQ).
                         append("(+) =").
                         append(COMP_TABLE).
                         append(".").
                         append(COMP_SEQ).
                         append(" AND ").toString();
        } else if(tableName.equalsIgnoreCase(PATH_TABLE)){

          mFromClause = new StringBuffer(mFromClause).
                          append(", " ).
                          append(tableName).
                          append(" ").
                          append(alias).
                          toString();

          mJoinClause=new StringBuffer(mJoinClause).
                         append(PATH_TABLE).
                         append(".").
                         append(PATH_DOCID).
                         append("=").
                         append(COMP_TABLE).
                         append(".").
                         append(COMP_DOCID).
                         append(" AND ").
                         toString();
        }
      } // mListDocuments
    } // filter the repeated Query
  }

  private void setMDSRefFromAndJoin(String tableName, String alias, String refAlias) {
    // Works like setFromAndJoin, but for reference conditions. Its joins use no (+), so the
    // attribute or component row must exist, and the alias is also tied to the reference alias: an
    // attribute alias by namespace id and local name, a component alias by sequence. It does
    // nothing when 'table alias' is already in FROM.
    String s = new StringBuffer(tableName).append(" ").append(alias).toString(); 

    if(mFromClause.indexOf(s) == -1){
      if (tableName.equalsIgnoreCase(ATTR_TABLE)) {
        mFromClause = new StringBuffer(mFromClause)
                          .append(", ")
                          .append(tableName)
                          .append(" ")
                          .append(alias)
                          .toString();
      
      if(mListDocuments){
        mJoinClause = new StringBuffer(mJoinClause)
                         .append(alias)
                         .append(".")
                         .append(ATTR_DOCID)
                         .append("=")
                         .append(PATH_TABLE)
                         .append(".")
                         .append(PATH_DOCID)
                         .append(" AND ")
                         .toString();
      } else {       
        mJoinClause = new StringBuffer(mJoinClause)
                         .append(alias)
                         .append(".")
                         .append(ATTR_DOCID)
                         .append("=")
                         .append(COMP_TABLE)
                         .append(".")
                         .append(COMP_DOCID)
                         .append(" AND ")
                         .toString();

        mJoinClause = new StringBuffer(mJoinClause)
                         .append(alias)
                         .append(".")
                         .append(ATTR_COMP_SEQ)
                         .append("=")
                         .append(COMP_TABLE)
                         .append(".")
                         .append(COMP_SEQ)
                         .append(" AND ")
                         .toString();
        }
        mJoinClause = new StringBuffer(mJoinClause)
                         .append(alias)
                         .append(".")
                         .append(ATTR_NSID)
                         .append("=")
                         .append(refAlias)
                         .append(".")
                         .append(REF_ATT_NSID)
                         .append(" AND ")
                         .toString();
        mJoinClause = new StringBuffer(mJoinClause)
                         .append(alias)
                         .append(".")
                         .append(ATTR_LOCALNAME)
                         .append("=")
                         .append(refAlias)
                         .append(".")
                         .append(REF_ATT_LOCALNAME)
                         .append(" AND ")
                         .toString();
      } else if (tableName.equalsIgnoreCase(COMP_TABLE)) {
          mFromClause = new StringBuffer(mFromClause)
                            .append(", ")
                            .append(tableName)
                            .append(" ")
                            .append(alias)
                            .toString();
      if(mListDocuments){
        mJoinClause = new StringBuffer(mJoinClause)
                          .append(alias)
                          .append(".")
                          .append(COMP_DOCID)
                          .append("=")
                          .append(PATH_TABLE)
                          .append(".")
                          .append(PATH_DOCID)
                          .append(" AND ")
                          .toString();
      } 
      mJoinClause = new StringBuffer(mJoinClause)
                        .append(alias)
                        .append(".")
                        .append(COMP_SEQ)
                        .append("=")
                        .append(refAlias)
                        .append(".")
                        .append(REF_COMP_SEQ)
                        .append(" AND ")
                        .toString();
      }
    } // filter the repeated Query
  }

  
  //------------------------------------------------------------------------------

  private String mSelectClause;
  private String mFromClause;
  /**
   * Starts with ' where ' so getQuery can append join fragments, each ending in ' AND ', followed
   * directly by the where conditions.
   */
  private String mJoinClause = new String(" where ");
  private String mWhereClause = new String("");
  /**
   * Holds the bind tests for retrieved and order-by attributes, each starting with ' AND ';
   * getQuery places them after the where clause.
   */
  private String mAttributeJoin = new String("");
  private String mOrderByClause = new String("");
  /**
   * Values for the ':n' placeholders, in the order they were added; execute binds element i to
   * position i+1.
   */
  private List mBindVariables = new Vector();
  private List mAttributes;

  private Connection mConnection;
  /**
   * Suffix counters for reference and text aliases. They are only ever incremented, so aliases
   * stay unique within one query object.
   */
  private int  mRefAliasCounter;
  private int  mTextAliasCounter;
  /**
   * true selects document search with MDS_PATHS as the base table; setDocumentSearch sets this
   * together with the select and from clauses.
   */
  private boolean mListDocuments = true;

  /**
   * Set by execute and read by fetch, so execute must run before the first fetch.
   */
  private ResultSet mResultSet;

  //------------------------------------------------------------------------------
  //   ATTRIBUTES
  //------------------------------------------------------------------------------

  private static final String PATH_TABLE     = "MDS_PATHS";
  private static final String PATH_NAME      = "PATH_NAME";
  private static final String PATH_DOCID     = "PATH_DOCID";
  /**
   * Holds the owning path's document id; package filters bind the package's id against it.
   */
  private static final String PATH_OWNER     = "PATH_OWNER_DOCID";
  private static final String PATH_TYPE      = "PATH_TYPE";

  
  private static final String COMP_TABLE     = "MDS_COMPONENTS";
  private static final String COMP_DOCID     = "COMP_DOCID";
  /**
   * Identifies a component within its document; attribute and reference rows point back to a
   * component through this sequence.
   */
  private static final String COMP_SEQ       = "COMP_SEQ";
  private static final String COMP_NSID      = "COMP_NSID";
  private static final String COMP_LOCALNAME = "COMP_LOCALNAME";
  private static final String COMP_VALUE     = "COMP_VALUE";
  /**
   * fetch reads this column as the local reference string of a component result.
   */
  private static final String COMP_ID        = "COMP_ID";


  private static final String ATTR_TABLE     = "MDS_ATTRIBUTES";
  /**
   * Attribute rows point to their component through this document id together with ATT_COMP_SEQ.
   */
  private static final String ATTR_DOCID     = "ATT_COMP_DOCID";
  private static final String ATTR_COMP_SEQ  = "ATT_COMP_SEQ";
  private static final String ATTR_NSID      = "ATT_NSID";
  private static final String ATTR_LOCALNAME = "ATT_LOCALNAME";
  private static final String ATTR_VALUE     = "ATT_VALUE";

  private static final String REF_TABLE      = "MDS_REFERENCES";
  private static final String REF_COMP_SEQ   = "REF_SRC_COMP_SEQ";
  private static final String REF_ATT_NSID   = "REF_SRC_ATT_NSID";
  private static final String REF_ATT_LOCALNAME = "REF_SRC_ATT_LOCALNAME";
  /**
   * Compared with the reference's absolute form in processReferenceCondition.
   */
  private static final String REF_TARGET  = "REF_TGT_DOCNAME";
}
