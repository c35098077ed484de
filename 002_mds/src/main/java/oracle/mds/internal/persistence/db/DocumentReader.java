package oracle.mds.internal.persistence.db;

import java.io.IOException;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleCallableStatement;

/**
 * Fetch document as a stream of character chunks.
 */
class DocumentReader extends Reader 
{
  /**
   * Formatted output is the default.
   */
  DocumentReader(String aDocumentName, Connection aConnection)
  {
    this(aConnection, aDocumentName, true);
  }

  /**
   * @param aConnection database connection to be used
   * @param aDocumentName document to be exported
   * @param aFormatted boolean indicating whether formatted output is needed
   */  
  DocumentReader(Connection aConnection, String aDocumentName, boolean aFormatted)
  {
    mDocumentName = aDocumentName;
    mFormatted = aFormatted;
    mConnection = aConnection;
    mPosition = 0;
  }
  
  /**
   * @param aConnection database connection to be used
   * @param aDocId document id to be exported 
   * @param aFormatted boolean indicating whether formatted output is needed
   */
  DocumentReader(Connection aConnection, long aDocId, boolean aFormatted)
  {    
    mDocId = aDocId;
    mFormatted = aFormatted;
    mConnection = aConnection;
    mPosition = 0;
  }
  
  /**
   * subclasses may override if there is resource to be cleaned up.
   */
  public void close()
  {

  }
  
  /**
   * The first call fetches the first chunk and returns -1 when there is none. Later calls copy
   * across chunk boundaries until aLength is met or the export is finished, and return -1 only if
   * nothing was copied.
   */
  public int read(char[] aOut, int aOffset, int aLength)
    throws IOException
  {
    int totalRead = 0;
    if (mChunk == null)
    {
      String tempChunk = null;
      try
      {
        tempChunk = getFirstChunk();
        if (tempChunk == null)
        {
          return -1;
        }
        else
        {
          mChunk = tempChunk.toCharArray();
        }
      }
      catch (SQLException e)
      {
        // Reader may only throw IOException, so the SQL error is carried as message text only.
        throw new IOException(e.toString());
      }
    }
    while (aLength > 0)
    {
      int left = mChunk.length - mPosition;
      int toRead = (left > aLength) ? aLength : left;
      System.arraycopy(mChunk, mPosition, aOut, aOffset, toRead);
      mPosition += toRead;
      aLength -= toRead;
      totalRead += toRead;
      aOffset += toRead;
      // The next chunk is fetched only while the request is still unmet, so a read that ends
      // exactly at a chunk boundary defers the fetch.
      if (aLength > 0)
      {
        String tempChunk;
        try
        {
          tempChunk = getNextChunk();
          if (tempChunk != null)
          {
            mChunk = tempChunk.toCharArray();
            mPosition = 0;
          }
          else
          {
            return (totalRead != 0) ? totalRead : -1;
          }
        }
        catch (SQLException e)
        {
          throw new IOException(e.toString());
        }
      }
    }
    return totalRead;
  }
  
  /**
   * return the first chunk returned from exportDocumentBy***()
   * @return the first chunk
   * @throws java.sql.SQLException
   */
  protected String getFirstChunk() throws SQLException
  {
    CallableStatement cs = null;
    try
    {
      // A name takes precedence over an id; the id constructor leaves the name null.
      if (mDocumentName != null)
      {
        cs = mConnection.prepareCall(
          "BEGIN :1 := mds_internal.exportDocumentByName(:2,:3,:4); END;");
      }
      else
      {
        cs = mConnection.prepareCall(
          "BEGIN :1 := mds_internal.exportDocumentByID(:2,:3,:4); END;");
      }
      // The Oracle statement allows the VARCHAR out parameter to hold up to 32000 characters.
      try
      {
        // Try to use new Oracle 9i Jdbc Types
        ((OracleCallableStatement)cs).
          registerOutParameter(1, Types.VARCHAR , 0 , 32000);  
        cs.registerOutParameter(2, Types.INTEGER);
      }
      catch (ClassCastException e)
      {
        // If using Jdbc13-compatible classes use the standard JDBC Types
        cs.registerOutParameter(1, Types.VARCHAR);
        cs.registerOutParameter(2, Types.INTEGER);
      }
      if (mDocumentName != null)
      {
        cs.setString(3, mDocumentName);
      }
      else
      {
        cs.setLong(3, mDocId);
      }
      // The fourth argument passes the format flag as 1 or 0.
      cs.setInt(4, (mFormatted ? 1 : 0));
      cs.execute();
      // An out value of 1 in parameter 2 means no further chunks follow.
      mExportFinished = (cs.getInt(2) == 1);
      String chunk = cs.getString(1);
      mChunk = (chunk == null) ? null : chunk.toCharArray();
      return chunk;
    }
    finally 
    {
      if (cs != null)
      {
        cs.close();
      }
    }
  }

  /**
   * return the next chunk returned from exportDocumentBy***()
   * @return the next chunk or null if there is no more chunk left
   * @throws java.sql.SQLException
   */  
  protected String getNextChunk() throws SQLException
  {
    // Once the export is finished, no more database calls are made.
    if (mExportFinished == true)
    {
      return null;
    }
    CallableStatement cs = null;
    try
    {
      if (mDocumentName != null)
      {
        cs = mConnection.prepareCall(
          "BEGIN :1 := mds_internal.exportDocumentByName(:2,:3); END;");
      }
      else
      {
        cs = mConnection.prepareCall(
          "BEGIN :1 := mds_internal.exportDocumentByID(:2,:3); END;");
      }
      try
      {
        // Try to use new Oracle 9i Jdbc Types
        ((OracleCallableStatement)cs).
          registerOutParameter(1, Types.VARCHAR , 0 , 32000);
        cs.registerOutParameter(2, Types.INTEGER);
      }
      catch (ClassCastException e)
      {
        // If using Jdbc13-compatible classes use the standard JDBC Types
        cs.registerOutParameter(1, Types.VARCHAR);
        cs.registerOutParameter(2, Types.INTEGER);
      }
      // Continuation calls pass a typed NULL in place of the name or id, and no format flag.
      if (mDocumentName != null)
      {
        cs.setNull(3, Types.VARCHAR);
      }
      else
      {
        cs.setNull(3, Types.NUMERIC);
      }
      cs.execute();
      mExportFinished = (cs.getInt(2) == 1);
      String chunk = cs.getString(1);
      return chunk;
    }
    finally 
    {
      if (cs != null)
      {
        cs.close();
      }
    }

  }

  /**
   * return the document name
   * @return the document name
   */  
  protected String getDocumentName()
  {
    return mDocumentName;
  }
  
  /**
   * return the connection object set in constructor
   * @return connection object
   */  
  protected Connection getConnection()
  {
    return mConnection;
  }
  
  /**
   * return whether the export is finished
   * @return the export status
   */  
  protected boolean getExportStatus()
  {
    return mExportFinished;
  }

  /**
   * set whether the export is finished
   * @param aExportFinished the new export status
   */
  protected void setExportStatus(boolean aExportFinished)
  {
    mExportFinished = aExportFinished;
  }
  
  /////////////////////////////////////////////////////////////////////
  private String mDocumentName;
  private long mDocId;
  private boolean mFormatted;
  private Connection mConnection;
  private int mPosition;
  private char[] mChunk;
  private boolean mExportFinished;
}
