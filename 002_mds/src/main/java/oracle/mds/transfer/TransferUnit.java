/*
 * Pairs a required document name with optional transfer options. Two units are equal, and hash
 * alike, when their document names are equal, whatever their options, so a set or list lookup
 * treats two units for the same document as one. Neither factory stores the append flag.
 */
package oracle.mds.transfer;

import oracle.mds.core.DocumentName;
import oracle.mds.core.MOReference;

/**
 * One document to transfer or delete, with the options that select its associated documents.
 */
public class TransferUnit {
    private DocumentName mDocumentName;
    private TransferOptions mOptions;

    private TransferUnit(DocumentName documentName, TransferOptions options) {
        // A null name is rejected here because equals, hashCode and toString all call methods on
        // it.
        if (documentName == null)
            throw new NullPointerException();
        mDocumentName = documentName;
        mOptions = options;
    }

    public static TransferUnit create(DocumentName documentName, TransferOptions options,
                                      boolean append) {
        return new TransferUnit(documentName, options);
    }

    public static TransferUnit create(MOReference moReference, TransferOptions options,
                                      boolean append) {
        // A reference becomes a unit through its MO name; a null reference throws
        // NullPointerException here.
        return new TransferUnit(moReference.getMOName(), options);
    }

    public DocumentName getDocumentName() {
        return mDocumentName;
    }

    /**
     * @return the options of this unit, or null for none
     */
    public TransferOptions getTransferOptions() {
        return mOptions;
    }

    public boolean equals(Object object) {
        return (object instanceof TransferUnit) &&
               mDocumentName.equals(((TransferUnit) object).mDocumentName);
    }

    public int hashCode() {
        return mDocumentName.hashCode();
    }

    public String toString() {
        return mDocumentName.toString();
    }
}
