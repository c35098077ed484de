/*
 * Holds one row of MDS_COMPONENTS and writes lists of them. getInsertStatement prepares the shared
 * insert, and insert binds each component's keys and value to it; a row whose value cannot be
 * bound as a string is sent through a statement of its own.
 */
package oracle.mds.internal.persistence.db;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import oracle.jdbc.OraclePreparedStatement;

/**
 * An element or text row of a document in the components table.
 */
class DBComponent
{
  DBComponent(int compSeq, int level, int nsID, String prefix, String localName,
    String value, String id)
  {
    mCompSeq = compSeq;
    mLevel = level;
    mNamespaceID = nsID;
    mPrefix = prefix;
    mLocalName = localName;
    mValue = value;
    mId = id;
  }

  void setValue(String value)
  {
    mValue = value;
  }

  static PreparedStatement getInsertStatement(Connection conn)
    throws SQLException
  {
    PreparedStatement ps;
    ps = conn.prepareStatement(sInsertStatement);
    ((OraclePreparedStatement) ps).setExecuteBatch(30);
    return ps;
  }

  static void insert(PreparedStatement ps, long docID, List comps)
    throws SQLException
  {
    for (int i = 0; i < comps.size(); i++)
    {
      DBComponent comp = (DBComponent) comps.get(i);
      comp.bindKeys(ps, docID);
      try
      {
        // Placeholder 7 is the value column, which bindKeys leaves out. If setString rejects the
        // value, the row goes through insertWithUnboundValue and is not executed on the shared
        // statement, whose key bindings are overwritten by the next component.
        ps.setString(7, comp.mValue);
      }
      catch (SQLException e)
      {
        comp.insertWithUnboundValue(ps.getConnection(), docID);
        continue;
      }
      ps.executeUpdate();
    }
  }

  private void bindKeys(PreparedStatement ps, long docID)
    throws SQLException
  {
    ps.setLong(1, docID);
    ps.setInt(2, mCompSeq);
    ps.setInt(3, mLevel);
    ps.setInt(4, mNamespaceID);
    ps.setString(5, mPrefix);
    ps.setString(6, mLocalName);
    ps.setString(8, mId);
  }

  /**
   * Binds the value as a character stream of mValue.length() characters on a separate statement,
   * which is closed even when the insert fails.
   */
  private void insertWithUnboundValue(Connection conn, long docID)
    throws SQLException
  {
    PreparedStatement ps = null;
    try
    {
      ps = conn.prepareStatement(sInsertStatement);
      bindKeys(ps, docID);
      ps.setCharacterStream(7, new StringReader(mValue), mValue.length());
      ps.executeUpdate();
    }
    finally
    {
      if (ps != null)
        ps.close();
    }
  }

  private int mCompSeq;
  private int mLevel;
  private int mNamespaceID;
  private String mPrefix;
  private String mLocalName;
  private String mValue;
  private String mId;

  private static String sInsertStatement = "insert into "
    + "MDS_COMPONENTS(COMP_DOCID,COMP_SEQ,COMP_LEVEL,COMP_NSID,"
    + "COMP_PREFIX,COMP_LOCALNAME,COMP_VALUE,COMP_ID) values (?, ?, ?, ?, ?, ?, ?, ?)";
}
