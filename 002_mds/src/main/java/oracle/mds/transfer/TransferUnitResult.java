package oracle.mds.transfer;

import oracle.mds.exception.MDSExceptionList;

/**
 * The outcome of one transfer unit, the errors of the unit's own document and those of its
 * associated documents. Either list is null when there were none.
 */
public class TransferUnitResult {
    private MDSExceptionList mExceptionList;
    private MDSExceptionList mTransferOptionExceptionList;

    TransferUnitResult(MDSExceptionList exceptionList,
                       MDSExceptionList transferOptionExceptionList) {
        mExceptionList = exceptionList;
        mTransferOptionExceptionList = transferOptionExceptionList;
    }

    public MDSExceptionList getExceptionList() {
        return mExceptionList;
    }

    public MDSExceptionList getTransferOptionExceptionList() {
        return mTransferOptionExceptionList;
    }
}
