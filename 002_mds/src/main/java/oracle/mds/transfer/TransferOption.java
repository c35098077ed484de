/*
 * Base type for transfer options. Each subclass supplies getAssociatedTransferUnits, which lists
 * the documents tied to a named document, and can call getAssociatedDocuments to run the lookup
 * query. That helper turns an MDSRuntimeException from TransferUtil.findDocuments into a checked
 * MDSExceptionList. AssociatedDocumentType supplies the label naming which kind of associated
 * document failed, as TransOption does with TRANSLATION_DOC.
 */
package oracle.mds.transfer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.mds.core.DocumentName;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSExceptionList;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.transfer.TransferUtil;
import oracle.mds.query.Query;

/**
 * Base class for document transfer options, used in object copy, import and
 * export operations. Deals with some functional aspects of the transfer.
 * 
 */

public abstract class TransferOption {
    // Protected methods
    // -----------------

    /**
     * Generates a TransferUnitList, containing relevant documents of the named
     * metadata object or customization for a transfer operation.
     */

    protected abstract Iterator getAssociatedTransferUnits(MDSInstance mds, MDSSession ses,
                                                           DocumentName documentName) throws MDSExceptionList;

    /**
     * Returns whatever list TransferUtil.findDocuments yields for the query; documentName and
     * documentType are used only to build the error when the lookup fails.
     */
    protected List getAssociatedDocuments(Query query, DocumentName documentName,
                                          AssociatedDocumentType documentType) throws MDSExceptionList{
        
        List documentList = null;
                
        try {
            documentList = TransferUtil.findDocuments(query);
        } catch (MDSRuntimeException mre) {
            MDSException mdse =
                new MDSException("ASSOCIATED_DOC_ERROR",
                                 new Object[] { documentType.toString(), documentName });
            // A single-entry list: one failed query is reported as one ASSOCIATED_DOC_ERROR, with
            // the type label and the document name as its two arguments.
            List<MDSException> exceptionList = new ArrayList<MDSException>(1);
            exceptionList.add(mdse);      
            throw new MDSExceptionList(exceptionList);            
        }
        
        return documentList;
    }

    // Inner Classes
    // -------------

    static final class AssociatedDocumentType {
        public static final AssociatedDocumentType CUSTOMIZATION_DOC =
            new AssociatedDocumentType("customization");

        public static final AssociatedDocumentType TRANSLATION_DOC =
            new AssociatedDocumentType("translation");

        /**
         * The label, such as "translation", becomes the first argument of the ASSOCIATED_DOC_ERROR
         * message.
         */
        public String toString() {
            return mDocType;
        }

        AssociatedDocumentType(String documentType) {
            mDocType = documentType;
        }

        private String mDocType;
    }
}
