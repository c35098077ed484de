/*
 * Extends a generic order-by attribute with a database namespace ID; convertAttributeLists in
 * DBMetadataStoreConnection swaps generic order-by attributes for these before a query is built.
 */
package oracle.mds.internal.persistence.db;

import oracle.mds.query.OrderByAttribute;

public class DBOrderByAttribute extends OrderByAttribute {
  
  public DBOrderByAttribute (String pOrderByAttribute, String pOrderByAttributeNS, boolean pOrderbyAsc) {
     super(pOrderByAttribute, pOrderByAttributeNS, pOrderbyAsc);     
  }
  
  public int getOrderByAttributeNSID() { 
    return mOrderByAttributeNSID;
  }
  
  public void setOrderByAttributeNSID(int orderByAttributeNSID) {
    mOrderByAttributeNSID = orderByAttributeNSID;
  }
  
  /**
   * -1 means no namespace ID has been set yet.
   */
  private int mOrderByAttributeNSID = -1; 
}
