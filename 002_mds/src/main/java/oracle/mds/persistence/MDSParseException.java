package oracle.mds.persistence;

import oracle.mds.core.DocumentName;
import oracle.mds.exception.MDSException;

/**
  A stored document could not be parsed.
 */
public class MDSParseException extends MDSException
{
  public MDSParseException(Throwable cause, String key, DocumentName doc)
  {
    super(cause, key, new Object[] { MDSIOException.nameOf(doc) });
  }
}
