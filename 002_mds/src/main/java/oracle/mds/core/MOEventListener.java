package oracle.mds.core;

/**
 * Told when detached transaction content is read again, so the transaction holds it once more.
 */
abstract class MOEventListener
{
  abstract void reattachMOEvent(UpdateableMOContent moContent);
}
