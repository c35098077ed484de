package oracle.mds.internal.persistence.db;

import java.io.IOException;
import java.io.Reader;

import oracle.mds.persistence.MetadataStoreConnection;

/**
 * The reader of a document's text from the database. Closing it releases the
 * store connection it was read through.
 */
public class DBReader extends Reader
{
  public DBReader(Reader in, MetadataStoreConnection owner)
  {
    mIn = in;
    mOwner = owner;
  }

  public int read(char[] buf, int off, int len) throws IOException
  {
    return mIn.read(buf, off, len);
  }

  public void close() throws IOException
  {
    try
    {
      mIn.close();
    }
    finally
    {
      mOwner.close();
    }
  }

  private Reader mIn;
  private MetadataStoreConnection mOwner;
}
