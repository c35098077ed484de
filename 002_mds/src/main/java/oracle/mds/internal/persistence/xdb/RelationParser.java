/*
 * Collects, during a SAX parse, each attribute that schema annotations mark as an MDSReference as
 * a Relation. Each Relation holds the attribute's namespace and local name, the id of the element
 * carrying it and the parsed reference. startElement hands each element to addComponent. When a
 * TypeManager was given, addComponent pushes the element's XmlKey onto a stack that endElement
 * pops, so the top of the stack is the current element's key. getRelations is read after parsing
 * ends. An instance serves a single document, since the root-element flag is never reset.
 */
package oracle.mds.internal.persistence.xdb;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.DerivedXmlKey;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.mds.core.DocumentName;
import oracle.mds.core.Id;
import oracle.mds.core.InvalidReferenceException;
import oracle.mds.core.MDSReference;
import oracle.mds.core.ReferenceException;
import oracle.mds.internal.type.annotation.AnnotationPropertyName;
import oracle.mds.internal.type.annotation.TypeAnnotationProvider;
import oracle.mds.internal.util.MDSLogger;
import oracle.mds.type.TypeManager;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A parser for XML documents that captures the relations given by attributes
 * holding an MDSReference value, together with the id of the element that
 * carries them. The id attributes are matched ignoring their namespace.
 */
class RelationParser extends DefaultHandler {

    private static final String XML_ID = "id";

    /**
     * Constructs a parser for the specified document.
     * @param docName The name of the document
     * @param tm A type manager that can provide xml schema element annotations
     */
    RelationParser(DocumentName docName, TypeManager tm) {
        super();
        this.mDocumentName = docName;
        mRelations = new ArrayList();

        // Without a TypeManager no annotation provider exists, so no keys are tracked and
        // isRelation rejects every attribute, and the parse yields an empty list.
        if (tm != null) {
            this.mTypeAnnotationProvider =
                    TypeAnnotationProvider.getOrCreateInstance(tm);
        }

    }

    /**
     * {@inheritDoc}
     */
    public void startElement(String ns, String localname, String qname,
                             Attributes attrs) {
        addComponent(ns, localname, qname, attrs);
    }

    public void endElement(String namespaceURI, String localName, String qName) {
        // Pops only when addComponent pushed, keeping the stack balanced with the startElement
        // calls.
        if (mTypeAnnotationProvider != null) {
            mXmlKeyStack.pop();
        }

    }

    /**
     * Get the List of MDS Relations stored in the document.
     */
    public List getRelations() {
        // Returns the list the parser keeps adding to, not a copy.
        return mRelations;
    }

    private void addComponent(String namespaceURI, String localName,
                              String qName, Attributes attrs) {

        XmlKey xmlKey = null;

        if (mTypeAnnotationProvider != null) {

            // The root has no parent key, so its key is built directly from its namespace and
            // local name. Every nested element derives its key from the parent key on top of the
            // stack through the grammar resolver. For example, with root a containing b, b's key
            // comes from a's key and the qualified name b.
            if (mDocumentElement) {
                xmlKey = ImmutableXmlKey.createElementKey(namespaceURI,
                                                          localName);
                mDocumentElement = false;
            } else {
                XmlKey parentKey = (XmlKey) mXmlKeyStack.peek();
                QualifiedName qname =
                    QualifiedName.getQualifiedName(namespaceURI, localName);
                xmlKey =
                        DerivedXmlKey.createElementKey(mTypeAnnotationProvider.getGrammarResolver(),
                                                       parentKey, qname);

            }

            mXmlKeyStack.push(xmlKey);
        }

        int n = 0;
        if (attrs != null) {
            n = attrs.getLength();
        }

        // Capture the id attributes ignoring the namespace URI
        Id id = null;
        // Matches attributes whose qualified name is exactly id; if several match, the last valid
        // one wins. An invalid value is logged and leaves id as it was, possibly null, so
        // relations on this element may carry no source id.
        for (int i = 0; i < n; i++) {
            String rqname = attrs.getQName(i);
            if (rqname.equals(XML_ID)) {
                String sid = attrs.getValue(i);
                try {
                    id = Id.create(sid);
                } catch (InvalidReferenceException ire) {
                    MDSLogger.log(MDSLogger.WARNING,
                      "oracle.mds.exception.MDSResources", "DBSTORE_BAD_COMPREF", new Object[] {qName, attrs.getValue(i), mDocumentName, ire.getErrorMessage()});
                }
            }
        }

        // Only take attributes with an MDSReference value
        for (int i = 0; i < n; i++) {
            String attributeURI = attrs.getURI(i);
            String attributeLocalName = attrs.getLocalName(i);

            // The element's own key serves as the parent for the attribute key. A value that fails
            // to parse as an MDSReference is logged, and that attribute is skipped without
            // stopping the parse.
            if (isRelation(xmlKey, attributeURI, attributeLocalName)) {
                try {
                    MDSReference ref =
                        MDSReference.create(attrs.getValue(i));
                    Relation r =
                        new Relation(attributeURI, attributeLocalName, id,
                                     ref);
                    mRelations.add(r);
                } catch (ReferenceException e) {
                    if (MDSLogger.willLog(MDSLogger.WARNING)) {
                        MDSLogger.log(MDSLogger.WARNING,
                          "oracle.mds.exception.MDSResources", "DBSTORE_BAD_REFVALUE", new Object[] {attributeLocalName, attrs.getValue(i), mDocumentName, e.getErrorMessage()});
                    }
                }
            }
        }
    }


    private boolean isRelation(XmlKey parentKey, String namespaceURI,
                               String localnName) {

        if (mTypeAnnotationProvider == null) {
            return false;
        }
        
        QualifiedName qname =
            QualifiedName.getQualifiedName(namespaceURI, localnName);
        XmlKey xmlKey =
                DerivedXmlKey.createAttributeKey(mTypeAnnotationProvider.getGrammarResolver(),
                                                 parentKey, qname);

        Boolean isMDSReference =
            (Boolean) mTypeAnnotationProvider.getAnnotationValue(xmlKey,
                                                                 AnnotationPropertyName.IS_MDS_REFERENCE);

        // An attribute with no IS_MDS_REFERENCE annotation is not a relation; otherwise the
        // Boolean annotation value is unboxed and returned.
        if (isMDSReference != null) {
            return isMDSReference;
        }

        return false;
    }

    /**
     * Stays true until the first element arrives, marking the document element, whose key has no
     * parent.
     */
    private boolean mDocumentElement = true;

    private DocumentName mDocumentName;
    private List mRelations;
    private Stack mXmlKeyStack = new Stack();

    private TypeAnnotationProvider mTypeAnnotationProvider;
    
}
