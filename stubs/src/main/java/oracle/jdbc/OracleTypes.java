// Stand-in for the vendor JDBC driver's type codes: the ones the database stores use, equal to java.sql.Types.
package oracle.jdbc;

import java.sql.Types;

public class OracleTypes
{
  public static final int VARCHAR = Types.VARCHAR;
}
