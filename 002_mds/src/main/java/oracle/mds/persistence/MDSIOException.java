package oracle.mds.persistence;

import oracle.mds.core.DocumentName;
import oracle.mds.exception.MDSException;

/**
  An I/O or store failure about one document. The message comes from the key
  in the MDS resources, with the document's absolute name as the first argument
  and the extra arguments after it.
 */
public class MDSIOException extends MDSException
{
  public MDSIOException(String key, DocumentName doc)
  {
    super(key, new Object[] { nameOf(doc) });
  }

  public MDSIOException(String key, DocumentName doc, String arg)
  {
    super(key, new Object[] { nameOf(doc), arg });
  }

  public MDSIOException(Throwable cause, String key, DocumentName doc, Object[] args)
  {
    super(cause, key, withName(doc, args));
  }

  public MDSIOException(Throwable cause, String key, String arg)
  {
    super(cause, key, new Object[] { arg });
  }

  public MDSIOException(Throwable cause)
  {
    super(cause);
  }

  static String nameOf(DocumentName doc)
  {
    return doc == null ? null : doc.getAbsoluteName();
  }

  static Object[] withName(DocumentName doc, Object[] args)
  {
    int n = args == null ? 0 : args.length;
    Object[] all = new Object[n + 1];
    all[0] = nameOf(doc);
    if (n > 0)
      System.arraycopy(args, 0, all, 1, n);
    return all;
  }
}
