package oracle.mds.internal.persistence.db;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.jdbc.OraclePreparedStatement;
import oracle.mds.exception.MDSException;

/**
 * A translated attribute value stored in the database.
 * 
 */ 
public class DBTranslation {

  static private String sInsertStatement =
    "insert into MDS_ATTRIBUTES_TRANS(ATL_COMP_DOCID," +
                               "ATL_LANG," +
                               "ATL_COMP_REF," +
                               "ATL_NAME," +
                               "ATL_VALUE) values (?, ?, ?, ?, ?)";

  static private String sInsertStatementWithUnboundValue =
    "insert into MDS_ATTRIBUTES_TRANS(ATL_COMP_DOCID," +
                               "ATL_LANG," +
                               "ATL_COMP_REF," +
                               "ATL_NAME," +
                               "ATL_VALUE) values (?, ?, ?, ?,'";

  /**
   * Creates a translation of an attribute value without a language.
   * @param docRef The document name.
   * @param compRef The component to which the translation applies.
   * @param name The name of the attribute.
   * @param value The translated value of the attribute.
   */  
  public DBTranslation (String docRef, String compRef, String name, String value) {
    mDocRef = docRef;
    mComponentRef = compRef;
    mAttributeName = name;
    mAttributeValue = value;
    mLanguage = null;
  }

  /**
   * Delegates to the full constructor with no document name and no language.
   */
  public DBTranslation (String compRef, String name, String value) {
    this(null, compRef, name, value, null);
  }

  public DBTranslation (String docRef, String compRef, String name, String value, String language) {
    mDocRef = docRef;
    mComponentRef = compRef;
    mAttributeName = name;
    mAttributeValue = value;
    mLanguage = language;
  }

  /**
   * Gets the name of the translation attribute.
   * @return The name of the translation attribute
   */
  public String getAttributeName() 
  { return mAttributeName; }

  /**
   * Gets the value of the translation attribute.
   * @return The value of the translation attribute
   */
  public String getAttributeValue()
  { return mAttributeValue; }

  /**
   * Gets the name of the component to which the translation applies.
   * @return The name of the component to which the translation applies.
   */
  public String getComponentRef()
  { return mComponentRef; }

  /**
   * Gets the document name.
   * @return The document name.
   */
  public String getDocumentName()
  { return mDocRef; }

  /**
   * Gets the language of the translation.
   * @return The language of the translation.
   */
  public String getLanguage()
  { return mLanguage; }

  public static void insert(Connection conn, 
                     long pDocID, String locale,
                     DBTranslation[] translations) throws SQLException {

    PreparedStatement pstmt = null;
    int remainder;
    char ch = 45; //'-'

    try {
      pstmt = conn.prepareStatement(sInsertStatement);
      ((OraclePreparedStatement)pstmt).setExecuteBatch(30);
      // The language part is lowercased and everything from the first hyphen onward is uppercased.
      // For example, "EN-us" becomes "en-US". A locale without a hyphen is used as given, and a
      // null locale throws NullPointerException.
      remainder = locale.indexOf(ch);

      if (remainder != -1) {
         int len = locale.length();
         StringBuffer buf = new StringBuffer(len+1);
         buf.append(locale.substring(0,remainder).toLowerCase());
         buf.append(locale.substring(remainder).toUpperCase());

         // A notice is printed and the normalized locale is used only when it differs from the
         // input.
         if (!locale.equals(buf.toString())) {
           Object[] params = {locale,buf.toString()};
           MDSException ex = new MDSException(null, "REPOS_LANGUAGE_CONVERTED",params);
           /* warning - info only */
           System.out.println(ex.getErrorMessage()); 
           locale = (String)params[1];
         }
      }

      for (int i =0; i < translations.length; i++) { 
        boolean doExecuteUpdate = true;
        DBTranslation translation = translations[i];
        String compRef = translation.getComponentRef();
        String attrValue = translation.getAttributeValue();

        //NULL compRef is used by translatable attribute(s) at the 
        //top level (document).
        if (compRef == null || (compRef != null && compRef.equals(""))) {
          compRef = ".";
        }

        //order of params after table name. 
        pstmt.setLong(1, pDocID);
        pstmt.setString(2, locale); 
        pstmt.setString(3, compRef);
        pstmt.setString(4, translation.getAttributeName());

        // The value is escaped before binding, and the fallback insert receives the same escaped
        // text.
        String attrValue_Escapes = DBAccess.addEscapeSequences(attrValue);

        // If binding the value fails, the row is inserted through a separate statement as a
        // character stream. doExecuteUpdate is then false, so the row is not also inserted here.
        try {
          pstmt.setString(5, attrValue_Escapes);    
        } catch (SQLException inEx) {
          insertWithUnboundValue(conn, pDocID, locale, compRef,
                                 translation.getAttributeName(), 
                                 attrValue_Escapes);
          // Only this row is skipped; the loop continues with the next translation.
          doExecuteUpdate = false;
        }
                  
        if (doExecuteUpdate) pstmt.executeUpdate();                 
      }
    } 
    finally {
      if (pstmt != null) {
        pstmt.close();
      }
    } 
  }  

  /**
   * This uses its own statement, separate from the batched one in insert, and closes it before
   * returning.
   */
  private static void insertWithUnboundValue(Connection conn, 
                     long pDocID, String locale,String compRef,
                     String attrName, String attrValue) throws SQLException {

    PreparedStatement pstmt = null;

    try {
      pstmt = conn.prepareStatement(sInsertStatement);
      //order of params after table name.
      pstmt.setLong(1, pDocID);
      pstmt.setString(2, locale);
      pstmt.setString(3, compRef);
      pstmt.setString(4, attrName);
      // The stream length is the character count of the escaped value.
      pstmt.setCharacterStream(5, new StringReader(attrValue), attrValue.length());
      pstmt.executeUpdate();
    }
    finally {
      if (pstmt != null) {
        pstmt.close();
      }
    }
  }

  private String mDocRef;
  private String mComponentRef;
  private String mAttributeName, mAttributeValue;
  private String mLanguage;
}
