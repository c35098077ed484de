package oracle.mds.internal.net;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import oracle.mds.persistence.PDocument;

/**
 * The handler of the mds: URL of one document: it opens an MDSURLConnection on that document.
 */
public class MDSURLStreamHandler extends URLStreamHandler
{
  public MDSURLStreamHandler(PDocument pdoc)
  {
    mPDocument = pdoc;
  }

  protected URLConnection openConnection(URL url)
  {
    return new MDSURLConnection(url, mPDocument);
  }

  private PDocument mPDocument;
}
