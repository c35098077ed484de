/*
 * Extends a generic query attribute with a database namespace ID; convertAttributeLists swaps
 * generic query attributes for these before a query is built.
 */
package oracle.mds.internal.persistence.db;

import oracle.mds.query.QueryAttribute;

public class DBQueryAttribute extends QueryAttribute {
  
  public DBQueryAttribute(String pQueryAttribute, String pQueryAttributeNS ) {
     super(pQueryAttribute, pQueryAttributeNS);
  }

   public int getQueryAttributeNSID() {
    return mQueryAttributeNSID;
  }

  public void setQueryAttributeNSID(int queryAttributeNSID) {
    mQueryAttributeNSID = queryAttributeNSID;
  } 
   
  /**
   * -1 means no namespace ID is set.
   */
  private int mQueryAttributeNSID = -1; 
}
