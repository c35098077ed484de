package oracle.mds.internal.persistence.xdb;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Savepoint;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import oracle.mds.core.DocumentName;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.persistence.db.AbstractDBMSConnection;
import oracle.mds.internal.persistence.db.DBPDocument;
import oracle.mds.internal.persistence.db.DBPath;
import oracle.mds.internal.persistence.db.DatabaseContext;
import oracle.mds.internal.util.SAXHelper;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.stores.db.DBMetadataStore;
import oracle.mds.type.TypeManager;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * An abstract database connection. The provided implementation takes care of
 * MDS references in the parsed documents. Depending on the underlying
 * implementation, the XML documents may be represented as a DOM Document
 * object or as a String containing a serialized XML document.
 */
public abstract class BaseXDBMSConnection extends AbstractDBMSConnection {
    /**
     * Constructs a database connection.
     * @param msstore The parent MDS repository store object
     * @param conn The database context
     */
    public BaseXDBMSConnection(DBMetadataStore msstore, DatabaseContext conn) {
        super(msstore, conn);
    }
    
    /**
     * Checks if the document exists in the repository.  
     * 
     * @param docName DocuemntName to check
     * @return true if the document exists, false otherwise.
     * @throws MDSIOException 
     */
    protected abstract boolean exists(DocumentName docName) throws MDSIOException;

    /**
     * Create a new document from a DOM document.
     *
     * @param docName Name of new document.
     * @param newDoc DOM Document representing new document
     * @return PDocument representing new document.
     * @throws MDSIOException if the document already exists or cannot be written
     */
    public PDocument createDocument(PContext context, DocumentName docName, Document newDoc) throws MDSIOException {
        // This call resolves to the private Document overload, which collects relations before it
        // writes.
        DBMetadataStore workingStore = (DBMetadataStore) getMetadataStore();

        // Check if the document already exists:
        if (exists(docName)) {
            // Thrown before anything is parsed or written, so a duplicate name leaves the database
            // untouched.
            throw new MDSIOException("PM_REPOS_CREATE_ERROR_DOC_EXISTS", docName);
        }

        try {
            DBPath handle = writeDocument(docName, newDoc, getTypeManager(), true);
            return new DBPDocument(context, docName, workingStore, handle);
        } catch (MDSException mde) {
            throw new MDSIOException(mde, "PM_REPOS_DOC_CREATE_ERROR", docName, null);
        }
    }

    /**
     * Write a new document.
     *
     * @param docName Name of the new document.
     * @param newDoc Reader supplying the contents of the new document.
     * @return PDocument representing the newly written document.
     * @throws MDSIOException if the document already exists or cannot be written
     */
    public PDocument createDocument(PContext context, DocumentName docName, Reader newDoc) throws MDSIOException {
        // Check if the document already exists:
        if (exists(docName)) {
            // Checked before the Reader is read, so a duplicate name leaves the Reader unconsumed.
            throw new MDSIOException("PM_REPOS_CREATE_ERROR_DOC_EXISTS", docName);
        }

        DBMetadataStore workingStore = (DBMetadataStore) getMetadataStore();

        try {
            DBPath handle = writeDocument(docName, newDoc, getTypeManager(), true);
            return new DBPDocument(context, docName, workingStore, handle);
        } catch (MDSException mde) {
            throw new MDSIOException(mde, "PM_REPOS_DOC_CREATE_ERROR", docName, null);
        }
    }
    
    /**
     * In the calls shown, exactly one of doc and dom is non-null: the Reader path passes the text
     * and a null DOM, and the DOM path passes a null string and the DOM.
     */
    protected abstract DBPath writeDocument(DocumentName docName, String doc, Document dom, boolean isNew) throws MDSIOException;

    protected PDocument saveDocument(PContext context, PDocument doc, Reader dataSrc) throws MDSIOException {
        DocumentName docName;
        DBMetadataStore workingStore = (DBMetadataStore) getMetadataStore();
        docName = doc.getDocumentName();

        try {

            // Passes false for a new document because this is a save, not a create.
            DBPath handle = writeDocument(docName, dataSrc, getTypeManager(), false);
            return new DBPDocument(context, docName, workingStore, handle);
        } catch (MDSException mde) {
            throw new MDSIOException(mde, 
                                     "PM_SAVE_REPOS_ERROR", docName, null);
        }
    }

    protected PDocument saveDocument(PContext context, PDocument doc,
                                                  Document newDoc) throws MDSIOException {
        DocumentName docName;
        DBMetadataStore workingStore = (DBMetadataStore) getMetadataStore();
        docName = doc.getDocumentName();
        try {
            DBPath handle = writeDocument(docName, newDoc, getTypeManager(), false);
            return new DBPDocument(context, docName, workingStore, handle);
        } catch (MDSException mde) {
            throw new MDSIOException(mde, 
                                     "PM_SAVE_REPOS_ERROR", docName, null);
        }
    }

    /**
     * Reads the Reader into a string first because the content is used twice: once to parse
     * relations and once to store the text.
     */
    private DBPath writeDocument(DocumentName docName, Reader doc, TypeManager tm, boolean newDocument) throws MDSIOException {
        if (doc != null) {
            Savepoint sp = null;
            String docStr;
            try {
                docStr = DBStoreHelper.copyContents(doc);
                InputSource is = new InputSource(new StringReader(docStr));
                RelationParser rp = new RelationParser(docName, tm);
                // Parsing happens before the savepoint, so a parse failure reaches
                // rollbackDBChanges with sp still null and nothing written.
                SAXHelper.parse(is, rp, rp);


                // The savepoint covers both the document write and the relation inserts, so a
                // failure in either undoes both.
                sp = (getOrCreateDBConnection()).setSavepoint();
                DBPath handle = writeDocument(docName, docStr, null, newDocument);
                DBStoreHelper.insertRelations(docName, rp.getRelations(),
                        getOrCreateDBConnection());
                return handle;
            } catch (MDSIOException mde) {
                rollbackDBChanges(sp);
                throw (mde);
            } catch (Exception e) {
                rollbackDBChanges(sp);
                throw new MDSIOException(e);

            }
        } else {
            // A null Reader raises a runtime exception rather than MDSIOException, so the create
            // and save wrappers do not convert it.
            throw new MDSRuntimeException("PM_NO_SRC_METADATA", null);
        }
    }

    private DBPath writeDocument(DocumentName docName, Document doc, TypeManager tm, boolean newDocument) throws MDSIOException {
        Savepoint sp = null;
        try {
            RelationParser rp = new RelationParser(docName, tm);
            TransformerFactory tf = TransformerFactory.newInstance();
            // An identity transform replays the DOM as SAX events into the parser without
            // serializing it to text.
            tf.newTransformer().transform(new DOMSource(doc), new SAXResult(rp));

            sp = (getOrCreateDBConnection()).setSavepoint();
            DBPath handle = writeDocument(docName, null, doc, newDocument);
            DBStoreHelper.insertRelations(docName, rp.getRelations(),
                    getOrCreateDBConnection());
            return handle;
        } catch (MDSIOException mde) {
            rollbackDBChanges(sp);
            throw (mde);
        } catch (Exception e){
            rollbackDBChanges(sp);
            throw new MDSIOException(e );
        }
    }
}
