package oracle.mds.transfer;

/**
 * Holds information whether the operation is a import or export.
 * 
 */

public final class TransferType {
    /**
     * The constructor is private, so these four constants are the only instances and can be
     * compared with ==. toString returns the description, e.g. "export".
     */
    private TransferType(String description) {
        mDescription = description;
    }

    public String toString() {
        return mDescription;
    }

    private String mDescription;

    /** undefined transfer */
    public static final TransferType TRANSFER_GENERIC = new TransferType("transfer");

    /** delete operation */
    public static final TransferType DELETE = new TransferType("delete");
    
    /** export from a source MDS repository operation */
    public static final TransferType EXPORT = new TransferType("export");

    /** import to a target MDS repository operation */
    public static final TransferType IMPORT = new TransferType("import");
    
}
