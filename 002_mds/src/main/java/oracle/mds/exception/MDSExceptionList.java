/*
 * Gathers several exceptions into one checked MDSException whose message joins their messages, one
 * per line, and can carry a partial result.
 */
package oracle.mds.exception;

import java.util.Iterator;
import java.util.List;

/**
 * Several MDSExceptions raised together. A property may carry a partial result along.
 */
public class MDSExceptionList extends MDSException
{
  public MDSExceptionList(List exceptions)
  {
    // With no key and no cause, the text comes only from the overridden getErrorMessage.
    super((Throwable)null);
    mExceptions = exceptions;
  }

  public List getExceptions()
  {
    return mExceptions;
  }

  public void setProperty(Object property)
  {
    mProperty = property;
  }

  public Object getProperty()
  {
    return mProperty;
  }

  public String getErrorMessage()
  {
    StringBuffer sb = new StringBuffer();
    for (Iterator it = mExceptions.iterator(); it.hasNext(); )
    {
      Throwable t = (Throwable)it.next();
      if (sb.length() > 0)
        sb.append('\n');
      // A nested MDSException gives its keyed text; another throwable gives its message, or "null"
      // if it has none.
      sb.append(t instanceof MDSException ? ((MDSException)t).getErrorMessage() : String.valueOf(t.getMessage()));
    }
    return sb.toString();
  }

  private final List mExceptions;
  private Object mProperty;
}
