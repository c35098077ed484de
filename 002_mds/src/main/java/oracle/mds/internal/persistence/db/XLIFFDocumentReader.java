package oracle.mds.internal.persistence.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleCallableStatement;

/**
 * Reads an XLIFF document from a metadata store in chunks over a database connection.
 */
class XLIFFDocumentReader
  extends DocumentReader
{
  /**
   * Sent only with the first chunk request; later requests pass null.
   */
  private String mLanguage;

  XLIFFDocumentReader( Connection connection, String documentName, String language )
  {
    super( connection, documentName, false );
    mLanguage = language;
  }

  @Override
  protected String getFirstChunk() throws SQLException
  {
    CallableStatement stmt = null;

    try
    {
      // On an Oracle statement the returned chunk is registered with a maximum of 32000
      // characters.
      stmt = getConnection().prepareCall( "BEGIN :1 := mds_internal.exportXLIFFDocument(:2,:3,:4); END;" );

      // Specify the OUT parameters before executing the statement

      try
      {
        ( (OracleCallableStatement)stmt ).registerOutParameter( 1, Types.VARCHAR, 0, 32000 );
        // Parameter 2 is an OUT flag; the value 1 means the export has delivered its last chunk.
        stmt.registerOutParameter( 2, Types.INTEGER );
      }
      catch ( ClassCastException cce )
      {
        // The statement is not an OracleCallableStatement, so register the
        // result without a maximum size.
        stmt.registerOutParameter( 1, java.sql.Types.VARCHAR );
      }

      stmt.setString( 3, getDocumentName() );
      stmt.setString( 4, mLanguage );

      // Execute the statement and return the first chunk from the database

      stmt.execute();

      // A true status makes getNextChunk return null without another database call.
      setExportStatus( ( stmt.getInt( 2 ) == 1 ) );
      return stmt.getString( 1 );
    }
    finally
    {
      // Closed on every exit, including when execute throws.
      if ( stmt != null )
        stmt.close();
    }
  }

  @Override
  protected String getNextChunk() throws SQLException
  {
    // The last chunk has already been returned, so the export is finished.
    if ( getExportStatus() )
      return null;

    CallableStatement stmt = null;

    try
    {
      stmt = getConnection().prepareCall( "BEGIN :1 := mds_internal.exportXLIFFDocument(:2,:3,:4); END;" );

      // Specify the OUT parameters before executing the statement

      try
      {
        ( (OracleCallableStatement)stmt ).registerOutParameter( 1, Types.VARCHAR, 0, 32000 );
        stmt.registerOutParameter( 2, Types.INTEGER );
      }
      catch ( ClassCastException cce )
      {
        // The statement is not an OracleCallableStatement, so register the
        // result without a maximum size.
        stmt.registerOutParameter( 1, java.sql.Types.VARCHAR );
      }      // End catch

      // The document name and language are only passed when the first chunk is requested.

      stmt.setNull( 3, Types.VARCHAR );
      stmt.setNull( 4, Types.VARCHAR );

      // Execute the statement and return the next chunk from the database

      stmt.execute();
      setExportStatus( ( stmt.getInt( 2 ) == 1 ) );

      return stmt.getString( 1 );
    }
    finally
    {
      if ( stmt != null )
        stmt.close();
    }
  }
}
