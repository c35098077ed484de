package oracle.mds.transfer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.mds.core.DocumentName;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOName;
import oracle.mds.core.MetadataObject;
import oracle.mds.cust.CustClassList;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSExceptionList;
import oracle.mds.internal.util.NamingUtil;
import oracle.mds.query.NameCondition;
import oracle.mds.query.Query;

/**
 * A TransferOption that adds the customization documents (in the mdssys/cust package) of a
 * metadata object to a transfer: all of them, or only those of the layers that the instance's
 * cust-config maps to the object. With a TransOption, the translations of each customization
 * document are added too.
 */
public class CustOption extends TransferOption {
    private TransOption mTransOption;
    private boolean mTransferCustomizations;
    private boolean mUseCustConfig;

    /**
     * @param transOption selects the translations of the customization documents, or null
     * @param transferCustomizations whether customization documents are transferred
     * @param useCustConfig if true, only the layers of the customization classes that the
     *        instance's cust-config maps to the object; else all layers
     */
    public CustOption(TransOption transOption, boolean transferCustomizations,
                      boolean useCustConfig) {
        mTransOption = transOption;
        mTransferCustomizations = transferCustomizations;
        mUseCustConfig = useCustConfig;
    }

    protected Iterator getAssociatedTransferUnits(MDSInstance mds, MDSSession ses,
                                                  DocumentName documentName) throws MDSExceptionList {
        TransferUnitList tul = TransferUnitList.create();
        if (!mTransferCustomizations || !(documentName instanceof MOName))
            return tul.iterator();
        MOName moName = (MOName) documentName;
        String custPackage = moName.getPackageName();
        if (!custPackage.equals("/"))
            custPackage += "/";
        custPackage += "mdssys/cust";
        List custDocs = getAssociatedDocuments(Query.create(mds, new NameCondition(
                                               custPackage, NamingUtil.generateCustDocLocalName(moName),
                                               true)),
                                               documentName,
                                               TransferOption.AssociatedDocumentType.CUSTOMIZATION_DOC);
        Set layers = mUseCustConfig ? getLayerNames(mds, ses, moName) : null;
        List errors = null;
        for (Iterator it = custDocs.iterator(); it.hasNext(); ) {
            DocumentName custDoc = (DocumentName) it.next();
            // The layer is the folder right below mdssys/cust: <pkg>/mdssys/cust/<layer>/<value>/
            String layer = custDoc.getAbsoluteName().substring(custPackage.length() + 1);
            layer = layer.substring(0, Math.max(layer.indexOf('/'), 0));
            if (layers != null && !layers.contains(layer))
                continue;
            tul.add(TransferUnit.create(custDoc, null, true));
            if (mTransOption != null) {
                Iterator translations;
                try {
                    translations = mTransOption.getAssociatedTransferUnits(mds, ses, custDoc);
                } catch (MDSExceptionList el) {
                    // A customization document without a translation for a locale is no error.
                    for (Iterator e = el.getExceptions().iterator(); e.hasNext(); ) {
                        MDSException mdse = (MDSException) e.next();
                        if ("ASSOCIATEDTRANSDOC_NOT_EXIST".equals(mdse.getErrorMsgKey()))
                            continue;
                        if (errors == null)
                            errors = new ArrayList();
                        errors.add(mdse);
                    }
                    translations = (Iterator) el.getProperty();
                }
                while (translations != null && translations.hasNext())
                    tul.add((TransferUnit) translations.next());
            }
        }
        if (errors != null) {
            MDSExceptionList mdsel = new MDSExceptionList(errors);
            mdsel.setProperty(tul.iterator());
            throw mdsel;
        }
        return tul.iterator();
    }

    /**
     * The names of the customization classes that the instance's cust-config maps to the object.
     */
    private static Set getLayerNames(MDSInstance mds, MDSSession ses, MOName moName)
        throws MDSExceptionList {
        Set layers = new HashSet();
        try {
            MetadataObject mo = ses.getMetadataObject(moName.getAbsoluteName());
            CustClassList ccl = mds.getCustomizationManager().getCustClassList(ses.getCustConfig(), mo);
            for (int i = 0; ccl != null && i < ccl.size(); i++)
                layers.add(ccl.item(i).getName());
        } catch (MDSException e) {
            List errors = new ArrayList(1);
            errors.add(e);
            throw new MDSExceptionList(errors);
        }
        return layers;
    }
}
