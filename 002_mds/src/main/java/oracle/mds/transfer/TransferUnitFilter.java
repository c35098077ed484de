package oracle.mds.transfer;

/**
 * Selects the transfer units of a list that take part in a transfer.
 */
public interface TransferUnitFilter {
    /**
     * Returns a new list with the units that pass this filter; the given list is not changed.
     *
     * @param tul the units to filter
     * @return the units that passed
     */
    TransferUnitList filter(TransferUnitList tul);
}
