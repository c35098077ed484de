package oracle.mds.internal.model;

import java.io.IOException;
import java.io.Reader;

import oracle.mds.core.DocumentName;
import oracle.mds.cust.CacheHint;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.parse.SAXParserUtils;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.PManager;
import oracle.mds.type.TypeManager;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A builder which loads a customization document, typically from an XML source.
 * The PManager and TypeManager which will be used to access the repository
 * must be explicitly provided.
 */
public class CustDocBuilder
        extends DefaultContentModelBuilder {
  /**
   * Construct a document builder.
   * A PManager & TypeManager must be provided to search for sources.
   *
   * @param pmanager a PManager implementation to use to locate document sources
   * @param typeManager a TypeManager implementation to use to locate grammar definitions
   * @param docName a document name to pass through the PManager for document location
   * @param hint the cache hint returned by getCacheHint()
   */
  public CustDocBuilder(PManager pmanager, TypeManager typeManager, DocumentName docName,
                        CacheHint hint) {
    super(pmanager, typeManager);
    // Stored hint is returned by getCacheHint in place of the ALL_USERS default.
    mCustScope = hint;
    mCustDocName = docName;
  }

  /**
   * Decorate the ModelDocument passed into here.
   *
   *
   * @param context the context object holding map of name-value pairs
   * @param builderContext a context object containing additional runtime builder property values
   * @param factory the ModelFactory tree implementation used to create new model tree nodes
   * @param sourceDocument the document being decorated
   * @return the decorated sourceDocument
   */
  public ModelDocument execute(MDSContext context, BuilderContext builderContext,
                               ModelFactory factory, ModelDocument sourceDocument) {
    // The source document is decorated in place. The same instance is returned, never a new one.
    ModelDocument mdoc = sourceDocument;
    Reader reader = null;

    try {
      PDocument pdoc = getPDocument();

      // Without a customization document, the source is returned unchanged. The finally block sees
      // a null reader and closes nothing.
      if (pdoc == null) {
        // Nothing to apply without a PDocument
        return mdoc;
      }

      reader = pdoc.read();

      InputSource inputSrc = new InputSource(reader);

      // Set the system id to be the absolute name of the document,
      // which is used for error reporting.
      DocumentName dName = pdoc.getDocumentName();
      inputSrc.setSystemId(dName.getAbsoluteName());

      try {
        // The customization is parsed directly into sourceDocument, so a failure partway can leave
        // it partly decorated.
        SAXParserUtils.parseCustomizationDocument(context, getTypeManager(), inputSrc, factory, sourceDocument);
      }
      catch (SAXException e) {
        // Messages name the customization document, not the document being decorated.
        String[] emsgArgs = new String[]{mCustDocName.getAbsoluteName()};
        throw new MDSRuntimeException(e, "SAX_PARSE_ERROR", emsgArgs);
      }
      catch (IOException e) {
        String[] emsgArgs = new String[]{mCustDocName.getAbsoluteName()};
        throw new MDSRuntimeException(e, "PM_READ_REPOS_ERROR", emsgArgs);
      }
    }
    catch (MDSIOException e) {
      String[] emsgArgs = new String[]{mCustDocName.getAbsoluteName()};
      throw new MDSRuntimeException(e, "PM_READ_REPOS_ERROR", emsgArgs);
    }
    finally {
      // A close failure is thrown from finally and replaces any exception already propagating.
      if (reader != null) {
        try {
          reader.close();
        }
        catch (IOException e) {
          throw new MDSRuntimeException(e);
        }
      }
    }

    return mdoc;
  }

  /**
   * Return a cust scope hint.
   */
  public CacheHint getCacheHint() {
    return mCustScope;
  }

  /**
   * Returns the DocumentName associated with the document produced by this
   * builder implementation.
   */
  public DocumentName getDocumentName() {
    return mCustDocName;
  }

  private DocumentName mCustDocName;

  private CacheHint mCustScope;
}
