/*
 * Holds one attribute of a stored component and writes attributes as rows of the MDS_ATTRIBUTES
 * table. Callers get a statement from getInsertStatement, then pass it to insert with a document
 * id and a list of attributes. For each attribute, insert binds the seven columns in table order
 * and executes the statement. If the value cannot be bound as a string, that one row is written
 * through a separate statement instead.
 */
package oracle.mds.internal.persistence.db;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import oracle.jdbc.OraclePreparedStatement;

class DBAttribute
{
  DBAttribute(int compSeq, int attSeq, int attNsID, String attPrefix, String attLocalName,
    String attValue)
  {
    mCompSeq = compSeq;
    mAttSeq = attSeq;
    mNamespaceID = attNsID;
    mPrefix = attPrefix;
    mLocalName = attLocalName;
    mStringValue = attValue;
  }

  String getLocalName()
  {
    return mLocalName;
  }

  String getValue()
  {
    return mStringValue;
  }

  static PreparedStatement getInsertStatement(Connection conn)
    throws SQLException
  {
    PreparedStatement ps;
    ps = conn.prepareStatement(sInsertStatement);
    ((OraclePreparedStatement) ps).setExecuteBatch(30);
    return ps;
  }

  static void insert(PreparedStatement ps, long compDocID, List atts)
    throws SQLException
  {
    // The list must contain only DBAttribute elements, or the cast throws; an empty list writes
    // nothing.
    for (int i = 0; i < atts.size(); i++)
    {
      boolean stringValueUnbound = false;
      DBAttribute att = (DBAttribute) atts.get(i);
      ps.setLong(1, compDocID);
      ps.setInt(2, att.mCompSeq);
      ps.setInt(3, att.mAttSeq);
      ps.setInt(4, att.mNamespaceID);
      ps.setString(5, att.mPrefix);
      ps.setString(6, att.mLocalName);
      try
      {
        ps.setString(7, att.mStringValue);
      }
      // Work around a value that cannot be bound as a string: bind it as a character stream instead
      catch (SQLException e)
      {
        stringValueUnbound = true;
        // The fallback runs on the shared statement's own connection. The shared statement is not
        // executed for this attribute, so the row is not written twice.
        att.insertWithUnboundValue(ps.getConnection(), compDocID);
      }
      if (!stringValueUnbound)
        ps.executeUpdate();
    }
  }

  private void insertWithUnboundValue(Connection conn, long compDocID)
    throws SQLException
  {
    PreparedStatement ps = null;
    try
    {
      ps = conn.prepareStatement(sInsertStatement);
      ps.setLong(1, compDocID);
      ps.setInt(2, this.mCompSeq);
      ps.setInt(3, this.mAttSeq);
      ps.setInt(4, this.mNamespaceID);
      ps.setString(5, this.mPrefix);
      ps.setString(6, this.mLocalName);
      ps.setCharacterStream(7, new StringReader(this.mStringValue), this.mStringValue.length());
      ps.executeUpdate();
    }
    finally
    {
      // Closed even when the update fails, so the SQLException propagates without leaving this
      // extra statement open.
      if (ps != null)
        ps.close();
    }
  }

  private int mCompSeq;
  private int mAttSeq;
  private int mNamespaceID;
  private String mPrefix;
  private String mLocalName;
  private String mStringValue;
  private static String sInsertStatement = "insert into "
    + "MDS_ATTRIBUTES(ATT_COMP_DOCID,ATT_COMP_SEQ,ATT_SEQ,"
    + "ATT_NSID,ATT_PREFIX,ATT_LOCALNAME,ATT_VALUE) values (?, ?, ?, ?, ?, ?, ?)";
}
