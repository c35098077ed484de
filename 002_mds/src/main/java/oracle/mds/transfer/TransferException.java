package oracle.mds.transfer;

import java.util.Collection;

import oracle.mds.exception.MDSException;

/**
 * Thrown by MDSTransfer when some units failed. It holds the results of all the units.
 */
public class TransferException extends MDSException {
    private Collection mResults;

    TransferException(Collection results, int failures) {
        super("TRANSFER_UNITS_FAILED", new Object[] { String.valueOf(failures) });
        mResults = results;
    }

    /**
     * @return the TransferUnitResult of each unit processed
     */
    public Collection getTransferUnitResultList() {
        return mResults;
    }
}
