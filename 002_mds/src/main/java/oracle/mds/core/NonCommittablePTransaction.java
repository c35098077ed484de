package oracle.mds.core;

import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PManager;
import oracle.mds.persistence.PTransaction;

/**
 * The PTransaction an MDSSession hands out: only the session's flushChanges commits it.
 */
class NonCommittablePTransaction extends PTransaction
{
  NonCommittablePTransaction(PManager pmanager)
  {
    super(pmanager);
  }

  /**
   * Refused: the work is committed by MDSSession.flushChanges.
   */
  public void commit() throws MDSIOException
  {
    throw new UnsupportedOperationException();
  }

  void overrideCommit() throws MDSIOException
  {
    super.commit();
  }
}
