package oracle.mds.persistence;

/**
  The persistence context under which documents are read and written. It is
  handed through the store API unchanged; stores may use it to tell requests apart.
 */
public class PContext
{
  public PContext()
  {
  }
}
