package oracle.mds.transfer;

import java.util.Iterator;

import oracle.mds.core.DocumentName;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOName;
import oracle.mds.exception.MDSExceptionList;
import oracle.mds.internal.util.NamingUtil;
import oracle.mds.persistence.PContext;

/**
 * A TransferOption that adds the extended metadata document (in the mdssys/mdx package) of a
 * metadata object to a transfer, when there is one.
 */
public class ExtendedMetadataOption extends TransferOption {

    protected Iterator getAssociatedTransferUnits(MDSInstance mds, MDSSession ses,
                                                  DocumentName documentName) throws MDSExceptionList {
        TransferUnitList tul = TransferUnitList.create();
        if (documentName instanceof MOName) {
            DocumentName mdxName = NamingUtil.generateMDXDocName((MOName) documentName);
            if (mds.getPersistenceManager().getDocument(new PContext(), mdxName) != null)
                tul.add(TransferUnit.create(mdxName, null, true));
        }
        return tul.iterator();
    }
}
