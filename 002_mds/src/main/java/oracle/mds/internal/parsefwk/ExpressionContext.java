package oracle.mds.internal.parsefwk;

/**
 * The context for evaluating names and expressions found in a document being parsed.
 */
public interface ExpressionContext
{
  public PrefixMapper getPrefixMapper();
}
