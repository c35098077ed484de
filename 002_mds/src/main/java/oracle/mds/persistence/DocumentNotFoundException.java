package oracle.mds.persistence;

import oracle.mds.core.DocumentName;

/**
  Thrown when the data behind a document is gone from its store.
 */
public class DocumentNotFoundException extends MDSIOException
{
  public DocumentNotFoundException(String key, DocumentName doc)
  {
    super(key, doc);
  }

  public DocumentNotFoundException(Throwable cause, String key, DocumentName doc, String arg)
  {
    super(cause, key, doc, new Object[] { arg });
  }
}
