package oracle.bali.xml.metadata.el;

/**
 * Thrown when an expression can't be parsed or evaluated.
 */
public class ELException extends RuntimeException
{
  public ELException(String message)
  {
    super(message);
  }

  public ELException(Throwable cause)
  {
    super(cause == null ? null : cause.getMessage(), cause);
  }

  public ELException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
