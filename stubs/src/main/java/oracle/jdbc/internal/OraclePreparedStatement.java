// Stand-in for the vendor JDBC driver's internal prepared statement type; see oracle.jdbc.OraclePreparedStatement.
package oracle.jdbc.internal;

public interface OraclePreparedStatement extends oracle.jdbc.OraclePreparedStatement
{
}
