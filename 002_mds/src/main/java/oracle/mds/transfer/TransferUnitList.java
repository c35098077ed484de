package oracle.mds.transfer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.mds.core.DocumentName;
import oracle.mds.core.MDSInstance;
import oracle.mds.exception.MDSException;
import oracle.mds.internal.transfer.TransferUtil;
import oracle.mds.persistence.PContext;

/**
 * An ordered list of transfer units.
 */
public class TransferUnitList {
    private List mUnits = new ArrayList();

    private TransferUnitList() {
    }

    public static TransferUnitList create() {
        return new TransferUnitList();
    }

    /**
     * Creates a list with one unit for each named document, in the given order.
     *
     * @param mds the instance the documents are read from
     * @param documentNames absolute document names (Strings)
     * @param options the options of every unit, or null
     * @param append the append flag of every unit
     * @param mustExist if true, a document that mds does not hold fails the call
     * @return the list
     * @throws MDSException if a name is invalid, or a document does not exist
     */
    public static TransferUnitList create(MDSInstance mds, List documentNames,
                                          TransferOptions options, boolean append,
                                          boolean mustExist) throws MDSException {
        List names = new ArrayList(documentNames.size());
        PContext pctx = new PContext();
        for (Iterator it = documentNames.iterator(); it.hasNext(); ) {
            DocumentName name = DocumentName.create((String) it.next());
            if (mustExist && mds.getPersistenceManager().getDocument(pctx, name) == null)
                throw new MDSException("DOCUMENT_NOT_EXIST", new Object[] { name });
            names.add(name);
        }
        return TransferUtil.createTransferUnitList(mds, names, options, append);
    }

    public void add(TransferUnit unit) {
        mUnits.add(unit);
    }

    public void addAll(TransferUnitList list) {
        mUnits.addAll(list.mUnits);
    }

    public Iterator iterator() {
        return mUnits.iterator();
    }

    public int size() {
        return mUnits.size();
    }
}
