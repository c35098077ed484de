package oracle.mds.internal.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownServiceException;

import oracle.mds.core.DocumentName;
import oracle.mds.exception.MDSException;
import oracle.mds.internal.persistence.DelegatingPDocument;
import oracle.mds.internal.persistence.db.DBPDocument;
import oracle.mds.internal.util.ReaderInputStream;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.PManager;

/**
 * MDSURLConnection is used for reading from MDS URLs.
 */
public class MDSURLConnection extends URLConnection
{
  /**
   * Create an MDSURLConnection for the given URL, PContext and PManager.
   */
  public MDSURLConnection(URL url, PContext pcon, PManager pmgr)
  {
    // This constructor finds the document lazily through the manager, using the URL's document
    // name.
    super(url);
    mPContext = pcon;
    mPManager = pmgr;
  }
  
  /**
   * Create an MDSURLConnection for the given URL and PDocument.
   */
  public MDSURLConnection(URL url, PDocument pdoc)
  {
    super(url);
    // A connection built with a document never consults a manager.
    mPDocument = pdoc;
  }
  
  /**
   * Connect.
   */
  public void connect()
  {
  }

  /**
   * Get the last modified date.
   */
  @Override
  public long getLastModified()
  {
    // One level of delegation is unwrapped so that a database-backed document still reports its
    // update time. Any other document gets the base URLConnection value, which is 0 when there are
    // no header fields.
    PDocument pdoc = getPDocument();
    if (pdoc instanceof DelegatingPDocument)
    {
      pdoc = ((DelegatingPDocument) pdoc).getDelegatee();
    }
    if (pdoc instanceof DBPDocument)
    {
      return ((DBPDocument) pdoc).getLastUpdateDate().getTime();
    }
    else
    {
      return super.getLastModified();
    }
  }

  /**
   * Get an input stream for reading the contents.
   */
  public InputStream getInputStream() throws IOException
  {
    try
    {
      ReaderInputStream rinp = null;
      // Returns null, not an empty stream, when there is no document or it has no content.
      PDocument pdoc = getPDocument();
      if (pdoc != null)
      {
        Reader rdr = pdoc.read();
        if (rdr != null)
        {
          // The document's characters are re-encoded as UTF-8 bytes.
          rinp = new ReaderInputStream(rdr, "UTF8");
        }
      }
      
      return rinp;
    }
    catch (MDSIOException ex)
    {
      // Only the message text is carried over into the IOException.
      throw new IOException(ex.getErrorMessage());
    }
  }

  /**
   * Get an output stream for writing to this URL.  This is not supported.
   */
  public OutputStream getOutputStream() throws UnknownServiceException
  {
    // Writing is always refused.
    UnknownServiceException ex = 
      new UnknownServiceException((new MDSException(
      null, "PM_CANT_WRITETO_MDS_URLS", url, "mds", 
      null)).getErrorMessage());
    throw ex;
  }

  // Get the PDocument from cache or create it.
  private PDocument getPDocument()
  {
    // A found document is cached, so the manager is queried once. A null result is looked up again
    // on the next call.
    PDocument pdoc = mPDocument;
    if ((pdoc == null) && (mPManager != null) && (mPContext != null))
    {
      // Look up the document by the URL's document name.
      DocumentName docname = mPManager.getDocumentName(url);
      pdoc = mPManager.getDocument(mPContext, docname);
      mPDocument = pdoc;
    }
    
    return pdoc;
  }
  
  private PDocument   mPDocument;
  private PManager    mPManager;
  private PContext    mPContext;
}
