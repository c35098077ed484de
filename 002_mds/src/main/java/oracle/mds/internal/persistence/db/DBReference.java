/*
 * Holds one reference found in a stored document: the source component sequence, the attribute's
 * namespace ID and local name, and the target MDSReference. A caller obtains one prepared
 * statement from getInsertStatement, then passes it with a document ID and a list of these to
 * insert, which writes one MDS_REFERENCES row per entry.
 */
package oracle.mds.internal.persistence.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import oracle.jdbc.OraclePreparedStatement;
import oracle.mds.core.LocalReference;
import oracle.mds.core.MDSReference;

class DBReference {

   DBReference(int pSrcCompSeq, int pSrcAttrNSID, String pSrcAttrLocalName, 
               MDSReference pReference) {
     mReferenceValue = pReference;
     mSrcCompSeq = pSrcCompSeq;
     mRefAttrNSID = pSrcAttrNSID;
     mRefAttrName = pSrcAttrLocalName; 
   }

   MDSReference getReference() {
    return mReferenceValue;
  }
   
  static private String sInsertStatement = 
    "insert into MDS_REFERENCES(REF_SRC_DOCID," + 
                               "REF_SRC_COMP_SEQ," +
                               "REF_SRC_ATT_NSID," +
                               "REF_SRC_ATT_LOCALNAME," +
                               "REF_TGT_DOCNAME," +
                               "REF_TGT_LOCALNAME) values (?, ?, ?, ?, ?, ?)";
  
  static PreparedStatement getInsertStatement(Connection conn) throws SQLException {
    PreparedStatement pstmt = conn.prepareStatement(sInsertStatement);
    ((OraclePreparedStatement)pstmt).setExecuteBatch(30);
    return pstmt;
  }  
  
  static void insert(PreparedStatement pstmt,  
                     long pDocID, 
                     List pRefList) throws SQLException {
      
    // Each list entry must be a DBReference; every row gets the same pDocID, and an empty list
    // inserts nothing.
    for (int i=0; i < pRefList.size(); i++)   
    {
      DBReference ref = (DBReference) pRefList.get(i);
      //order of params after table name. 
      pstmt.setLong(1, pDocID);  
      pstmt.setInt(2, ref.mSrcCompSeq);
      pstmt.setInt(3, ref.mRefAttrNSID); 
      pstmt.setString(4, ref.mRefAttrName); 
                  
      pstmt.setString(5, ref.getReference().getMOName().getAbsoluteName());
       	         
      // Column 6 is the target's local reference value, or SQL NULL when the reference has no
      // local part.
      String localref = null; 
      LocalReference lref = ref.getReference().getLocalReference(); 
      if (lref != null) {
         localref = lref.getLocalReferenceValue();
      }
      pstmt.setString(6, localref);
                  
      pstmt.executeUpdate();                 
    }
  }  
  
   private int mSrcCompSeq;
   
   private int mRefAttrNSID;
   private String mRefAttrName;
  
    private MDSReference mReferenceValue;
}
