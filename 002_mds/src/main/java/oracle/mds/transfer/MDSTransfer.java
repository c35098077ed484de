package oracle.mds.transfer;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.mds.core.DocumentName;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSExceptionList;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.PManager;
import oracle.mds.persistence.PTransaction;

/**
 * Copies documents from one MDS instance to another, or deletes them from an instance. Each unit
 * is processed with the documents its transfer options associate with it, and is committed on its
 * own; a unit that fails does not stop the others unless asked to.
 */
public class MDSTransfer {
    private MDSInstance mSource;

    private MDSTransfer(MDSInstance source) {
        mSource = source;
    }

    /**
     * @param source the instance the documents are read from (or deleted from)
     * @return a transfer over that instance
     */
    public static MDSTransfer getInstance(MDSInstance source) {
        if (source == null)
            throw new NullPointerException();
        return new MDSTransfer(source);
    }

    /**
     * Copies each unit's document, and its associated documents, from the source instance to the
     * target's write store, replacing documents that are there already.
     *
     * @param target the instance the documents are written to
     * @param units the documents to copy
     * @param stopOnError if true, the units after the first one that fails are not processed
     * @throws TransferException if some documents failed, with the result of each unit
     */
    public void transfer(MDSInstance target, TransferUnitList units, boolean stopOnError)
        throws MDSException {
        process(target, units, stopOnError);
    }

    /**
     * Deletes each unit's associated documents, then its document, from the source instance.
     *
     * @param units the documents to delete
     * @param stopOnError if true, the units after the first one that fails are not processed
     * @throws TransferException if some documents failed, with the result of each unit
     */
    public void delete(TransferUnitList units, boolean stopOnError) throws MDSException {
        process(null, units, stopOnError);
    }

    /**
     * Copies to target, or deletes when target is null.
     */
    private void process(MDSInstance target, TransferUnitList units, boolean stopOnError)
        throws MDSException {
        MDSSession ses = mSource.createSession(IsolationLevel.READ_COMMITTED, null, null, null);
        PContext pctx = new PContext();
        List results = new ArrayList();
        int failures = 0;
        for (Iterator it = units.iterator(); it.hasNext(); ) {
            TransferUnit unit = (TransferUnit) it.next();
            List errors = new ArrayList();
            List optionErrors = new ArrayList();
            List associated = getAssociatedDocuments(ses, unit, optionErrors);
            PManager pm = (target != null) ? target.getPersistenceManager()
                                           : mSource.getPersistenceManager();
            PTransaction ptx = new PTransaction(pm);
            if (target == null)
                deleteAll(ptx, pctx, associated, optionErrors);
            try {
                if (target != null)
                    copy(ptx, pm, pctx, unit.getDocumentName());
                else
                    delete(ptx, pctx, unit.getDocumentName());
            } catch (MDSException e) {
                errors.add(e);
            }
            if (target != null) {
                for (Iterator docs = associated.iterator(); docs.hasNext(); ) {
                    try {
                        copy(ptx, pm, pctx, (DocumentName) docs.next());
                    } catch (MDSException e) {
                        optionErrors.add(e);
                    }
                }
            }
            try {
                ptx.commit();
            } catch (MDSException e) {
                errors.add(e);
            }
            results.add(new TransferUnitResult(errors.isEmpty() ? null : new MDSExceptionList(errors),
                                               optionErrors.isEmpty() ? null
                                                                      : new MDSExceptionList(optionErrors)));
            if (!errors.isEmpty() || !optionErrors.isEmpty()) {
                failures++;
                if (stopOnError)
                    break;
            }
        }
        if (failures > 0)
            throw new TransferException(results, failures);
    }

    /**
     * The names of the documents the unit's options associate with its document. The errors of
     * the options go to errors; the documents an option found before failing are kept.
     */
    private List getAssociatedDocuments(MDSSession ses, TransferUnit unit, List errors) {
        List names = new ArrayList();
        TransferOptions options = unit.getTransferOptions();
        if (options == null)
            return names;
        TransferOption[] optionArray = options.getTransferOptions();
        for (int i = 0; i < optionArray.length; i++) {
            Iterator found;
            try {
                found = optionArray[i].getAssociatedTransferUnits(mSource, ses, unit.getDocumentName());
            } catch (MDSExceptionList el) {
                errors.addAll(el.getExceptions());
                found = (el.getProperty() instanceof Iterator) ? (Iterator) el.getProperty() : null;
            }
            while (found != null && found.hasNext()) {
                DocumentName name = ((TransferUnit) found.next()).getDocumentName();
                if (!names.contains(name))
                    names.add(name);
            }
        }
        return names;
    }

    private void copy(PTransaction ptx, PManager targetPM, PContext pctx, DocumentName name)
        throws MDSException {
        PDocument source = mSource.getPersistenceManager().getDocument(pctx, name);
        if (source == null)
            throw new MDSException("DOCUMENT_NOT_EXIST", new Object[] { name });
        Reader content = source.read();
        try {
            PDocument existing = targetPM.getDocument(pctx, name);
            if (existing == null)
                ptx.createDocument(pctx, name, content);
            else
                ptx.saveDocument(pctx, existing, content);
        } finally {
            try {
                content.close();
            } catch (IOException e) {
                // the document was read; nothing is lost
            }
        }
    }

    private void delete(PTransaction ptx, PContext pctx, DocumentName name) throws MDSException {
        PDocument doc = mSource.getPersistenceManager().getDocument(pctx, name);
        if (doc == null)
            throw new MDSException("DOCUMENT_NOT_EXIST", new Object[] { name });
        ptx.deleteDocument(doc);
    }

    private void deleteAll(PTransaction ptx, PContext pctx, List names, List errors) {
        for (Iterator it = names.iterator(); it.hasNext(); ) {
            try {
                delete(ptx, pctx, (DocumentName) it.next());
            } catch (MDSException e) {
                errors.add(e);
            }
        }
    }
}
