package oracle.mds.internal.parsefwk;

/**
 * A named extension offered by a ParseContext.
 */
public interface ParserExtension
{
}
