// Stand-in for the vendor JDBC driver's prepared statement: only the members the database stores call.
// No driver here implements it: with another vendor's driver some of the stores' casts fall back to
// standard JDBC, and the others (setExecuteBatch, DBAccess's version query) throw ClassCastException.
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface OraclePreparedStatement extends PreparedStatement
{
  /** Sends the queued rows to the database every batchSize executions. */
  void setExecuteBatch(int batchSize) throws SQLException;

  /** Declares the type a result column is fetched as. */
  void defineColumnType(int column, int type) throws SQLException;

  /** Declares the type and the maximum size a result column is fetched with. */
  void defineColumnType(int column, int type, int maxSize) throws SQLException;
}
