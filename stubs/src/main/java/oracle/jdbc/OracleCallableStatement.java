// Stand-in for the vendor JDBC driver's callable statement: only the members the database stores call.
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

public interface OracleCallableStatement extends CallableStatement, OraclePreparedStatement
{
  /** Registers an OUT parameter with the scale and the maximum size of its value. */
  void registerOutParameter(int index, int sqlType, int scale, int maxSize) throws SQLException;
}
