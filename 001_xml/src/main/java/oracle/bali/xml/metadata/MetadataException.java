package oracle.bali.xml.metadata;

/**
 * Thrown when a metadata value can't be computed or converted.
 */
public class MetadataException extends Exception
{
  public MetadataException(String message)
  {
    super(message);
  }

  public MetadataException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
