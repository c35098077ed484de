package oracle.mds.internal.query;

/**
 * The operator joining two query conditions.
 */
public enum Logical
{
    AND, OR
}
