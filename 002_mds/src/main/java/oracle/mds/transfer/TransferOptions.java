package oracle.mds.transfer;

/**
 * The transfer options of a transfer unit: each one adds documents associated with the unit's
 * document (customizations, translations, extended metadata) to the transfer.
 */
public final class TransferOptions {
    private TransferOption[] mTransferOptions;

    public TransferOptions(TransferOption[] transferOptions) {
        mTransferOptions = (transferOptions == null) ? new TransferOption[0]
                                                     : (TransferOption[]) transferOptions.clone();
    }

    public TransferOption[] getTransferOptions() {
        return (TransferOption[]) mTransferOptions.clone();
    }
}
