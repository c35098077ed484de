package oracle.bali.xml.grammar;

/**
 * Signals a grammar that cannot be loaded or a value that its type does not allow.
 */
public class GrammarException
  extends Exception
{
  public GrammarException(String message)
  {
    super(message);
  }

  public GrammarException(String message, Exception sourceException)
  {
    super(message, sourceException);
    _sourceException = sourceException;
  }

  /**
   * @return the exception that caused this one, or null
   */
  public Exception getSourceException()
  {
    return _sourceException;
  }

  private Exception _sourceException;
}
