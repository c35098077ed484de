package oracle.mds.transfer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import oracle.mds.core.DocumentName;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSExceptionList;
import oracle.mds.internal.transfer.TransferUtil;
import oracle.mds.internal.util.MDSLogger;
import oracle.mds.internal.util.NamingUtil;
import oracle.mds.query.NameCondition;
import oracle.mds.query.Query;

/**
 * A TransferOption that uses translation documents (in the mdssys/trans
 * package) associated with a source document for a copy, import or export
 * operation. The default setting is to transfer all the associated translation
 * documents. Optionally, a list of Locales may be specified to populate the
 * source or target MDS repository with particular translation documents.
 * 
 */

public class TransOption extends TransferOption {
    // Member variables
    // ----------------

    private List mLocaleList;
    /**
     * True only when built with the no-argument constructor, and then mLocaleList stays null. The
     * locale constructor leaves this false and sets the list instead, so exactly one of the two
     * modes holds.
     */
    private boolean mTransferAllTranslations;

    // Constructors
    // ------------

    /**
     * Creates a translation option which transfers all the associated
     * translation documents.
     */

    public TransOption() {
        mTransferAllTranslations = true;
    }

    /**
     * Creates a translation option which transfers associated translation
     * documents that match the declared locales.
     * 
     * @param localeList is an array of locales. It must not be null.
     */

    public TransOption(Locale[] localeList) {
        if (localeList == null)
            throw new NullPointerException();
        // Arrays.asList gives a fixed-size view backed by the caller's array, so later writes to
        // that array change which translations are selected. An empty array selects no
        // translations, not all of them.
        mLocaleList = Arrays.asList(localeList);
    }

    // Public methods
    // --------------

    /**
     * Checks if this translation options object is equal to the one passed in
     * as an argument.
     * 
     * @param object the object to compare with
     * @return true if both options transfer the same translations
     */
    public boolean equals(Object object) {
        if (object == this)
            return true;

        if (object == null)
            return false;
        if (getClass() != object.getClass()) return false;
        
        TransOption translationOptionToCompare = (TransOption) object;
        
        if (this.mTransferAllTranslations != translationOptionToCompare.mTransferAllTranslations)
           return false;
        
        // Two null lists match only each other. Otherwise List.equals compares element by element,
        // so the same locales in a different order are not equal.
        if (this.mLocaleList != translationOptionToCompare.mLocaleList && (this.mLocaleList == null ||
            !this.mLocaleList.equals(translationOptionToCompare.mLocaleList)))
            return false;
     
        return true;
    }


    /**
     * Returns a hashcode based on this translation option.
     * 
     * @return hashcode of this translation option
     */
    public int hashCode() {
        int hash = 0;
        if (mTransferAllTranslations  == true )
            hash = 1;
        
        // Agrees with equals, since equal options share the flag and have equal lists. The default
        // option hashes to 1 ^ 31 = 30; a locale option hashes to its list's hash code.
        hash = hash ^ (mLocaleList==null?31:mLocaleList.hashCode());
        
        return hash;
    }

    /**
     * Returns the list of locales of associated translations to be
     * transferred. A null list indicates that all possible translations
     * associated with the named document are transferred.
     * 
     * @return a list of Locales
     */

    public List getLocaleList() {
        return mLocaleList;
    }

    /**
     * Returns true if all the associated translation documents to be
     * transferred.
     * 
     * @return true if all the associated translation documents to be
     *         transferred.
     */

    public boolean shouldTransferAllTranslations() {
        return mTransferAllTranslations;
    }

    // Protected methods
    // -----------------

    /**
     * Generates a TransferUnitList, containing translation documents of the
     * named metadata object or customization for a transfer operation.
     * <p>
     * Translations are stored in the <code>mdssys/trans</code> package.
     * </p>
     * <p>
     * The existence of a matching translation document is checked using the
     * passed MDSInstance.
     * </p>
     */

    protected Iterator getAssociatedTransferUnits(MDSInstance mds, MDSSession ses,
                                                  DocumentName documentName) throws MDSExceptionList {
        List ml = null;
        TransferUnitList tul = TransferUnitList.create();
        // Any other kind of name gets an empty iterator and no error.
        if (documentName.isMetadataObjectName() || documentName.isCustomizationName()) {
            String translationPackage = documentName.getPackageName();
            // Avoids a double slash at the root: "/" gives "/mdssys/trans", and "/a/b" gives
            // "/a/b/mdssys/trans".
            if (!translationPackage.equals("/")) {
                translationPackage += "/";
            }
            translationPackage += "mdssys/trans";
            String splDocLocalName = NamingUtil.getSplDocLocalName(documentName, ".xlf");

            // A failed lookup is raised as MDSExceptionList here, before any locale is checked.
            List translations = getAssociatedDocuments(Query.create(mds, new NameCondition(
                                                       translationPackage, splDocLocalName, true)),
                                                       documentName,
                                                       TransferOption.AssociatedDocumentType.TRANSLATION_DOC);

            if (mTransferAllTranslations == false) {
                Iterator it = mLocaleList.iterator();
                while (it.hasNext()) {
                    Locale currLocale = (Locale) it.next();
                    // Translation folders are named as the store names them, e.g. "fr-FR" for
                    // Locale("fr", "FR") and "fr" for a locale with no country.
                    String localeString = currLocale.toString().replace('_', '-');
                    // E.g. "/a/b/mdssys/trans/fr-FR/" followed by the local name built with
                    // ".xlf".
                    String fullPathDocName = translationPackage + "/" + localeString + "/" +
                                             splDocLocalName; 
                    try {
                        DocumentName docName = DocumentName.create(fullPathDocName);
                        if (translations.contains(docName)) {
                            TransferUnit tu;
                            tu = TransferUnit.create(docName, null, true);
                            tul.add(tu);
                        } else { // assoc translation doc. doesn't exist
                            // A missing translation does not stop the loop. Each one adds a single
                            // error, so all absent locales are reported together.
                            if (ml == null)
                                ml = new ArrayList(5);
                            MDSException mdse = 
                                new MDSException("ASSOCIATEDTRANSDOC_NOT_EXIST",
                                                 new Object[] { localeString, documentName });
                            ml.add(mdse);
                            MDSLogger.log(MDSLogger.ERROR, null, mdse.getErrorMessage(), null);
                        }
                    } catch (MDSException mdse) {
                        // Metadata document object path name is invalid:
                        // log a warning and ignore
                        MDSLogger.log(MDSLogger.WARNING, null,
                                      mdse.getErrorMessage(), null);
                    }
                }
            } else { // All possible translations
                tul.addAll(TransferUtil.createTransferUnitList(mds, translations, null, true));
            }
        }
        // Raised only after every locale has been tried. The units that were found travel with the
        // exception as its property, so a caller can still transfer the partial set.
        if (ml != null) {
            MDSExceptionList mdsel = new MDSExceptionList(ml);
            mdsel.setProperty(tul.iterator());
            throw mdsel;
        }
        return tul.iterator();
    }
}
