package oracle.mds.transfer;

import java.util.Iterator;
import java.util.Set;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.mds.core.DocumentName;
import oracle.mds.core.MDSInstance;
import oracle.mds.query.NameCondition;
import oracle.mds.query.Query;
import oracle.mds.query.SearchResult;

/**
 * A transfer unit filter that keeps only documents of the specified
 * qualified names (i.e. namespace and root element combination).
 * 
 */

public class TypeFilter implements TransferUnitFilter {
    // Member variables
    // ----------------

    private Set mQualifiedNameSet;
    private MDSInstance mMDS;

    // Constructors
    // ------------

    /**
     * Creates a TypeFilter object using the specified MDSInstance and
     * QualifiedName. Only transfer units whose root element matches the
     * elements in the qualified name set are allowed to pass through
     * the filter.
     * 
     * @param mds is an instance of the MDSInstance
     * @param qualifiedNameSet is a set of the QualifiedName.
     */

    public TypeFilter(MDSInstance mds, Set qualifiedNameSet) {
        // Both arguments are required. If either is null, NullPointerException is thrown before
        // any field is set.
        if ((mds != null) && (qualifiedNameSet != null)) {
            mMDS = mds;
            mQualifiedNameSet = qualifiedNameSet;
        } else {
            throw new NullPointerException();
        }
    }

    // Public methods
    // --------------

    /**
     * Only transfer units whose root element belonging to the qualified name
     * set are allowed to pass through the filter.
     * 
     * @param tul is the transferUnitList to be filtered.
     * @return a new list holding the transfer units that passed the filter
     */

    public TransferUnitList filter(TransferUnitList tul) {
        // Builds a new list; the input list is only read.
        Iterator it = tul.iterator();
        boolean foundQN;
        TransferUnitList filteredUnitList = TransferUnitList.create();
        while (it.hasNext()) {
            TransferUnit tu = (TransferUnit) it.next();
            DocumentName documentName = tu.getDocumentName();
            NameCondition nc =
                new NameCondition(documentName.getPackageName(), documentName.getLocalName());
            Query query = Query.create(mMDS, nc, false);
            Iterator itr = query.listDocuments();
            String namespaceUri = null; // xmlns attribute.
            String rootElName = null;
            // Only the first search result is used. A unit whose document the query cannot find is
            // dropped from the result.
            if (itr.hasNext()) {
                SearchResult sr = (SearchResult) itr.next();
                namespaceUri = sr.getRootElementNameNS();
                // An empty namespace is treated like no namespace, so it matches a qualified name
                // whose namespace is null.
                if (namespaceUri != null && namespaceUri.equals("")) {
                    namespaceUri = null;
                }
                rootElName = sr.getRootElementName();
                // The query is closed on both branches before moving on.
                query.close();
            } else {
                query.close();
                continue;
            }
            // do a comparison with these qualified names
            Iterator<QualifiedName> qNIt = mQualifiedNameSet.iterator();
            foundQN = false;
            while (qNIt.hasNext()) // MO has root element belong to one of the qualified names?
            {
                QualifiedName currentQualifiedName = (QualifiedName) qNIt.next();
                String currentQualifiedNameNSUri = currentQualifiedName.getNamespace();
                String currentQualifiedRName = currentQualifiedName.getName();
                // Both the namespace URI and the root element name must match. A null namespace in
                // the set matches only documents without a namespace.
                if (currentQualifiedNameNSUri != null) {
                    if (currentQualifiedNameNSUri.equals(namespaceUri)) {
                        if (currentQualifiedRName.equals(rootElName)) {
                            foundQN = true;
                            break;
                        }
                    }
                } else if (namespaceUri == null) // no namespace on either side
                {
                    if (currentQualifiedRName.equals(rootElName)) {
                        foundQN = true;
                        break;
                    }
                }
            }
            if (foundQN == true) // qualified name found in the set
            {
                filteredUnitList.add(tu);
            }
        } // end while.
        return filteredUnitList;
    }
}
