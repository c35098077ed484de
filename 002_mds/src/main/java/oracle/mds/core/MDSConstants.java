package oracle.mds.core;

/**
 * Public constants of the MDS APIs. The constants the code uses are declared in
 * oracle.mds.internal.MDSConstants, which extends this interface.
 */
public interface MDSConstants
{
}
