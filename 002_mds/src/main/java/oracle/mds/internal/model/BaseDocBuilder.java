package oracle.mds.internal.model;

import java.io.IOException;
import java.io.Reader;
import java.util.Locale;

import javax.xml.XMLConstants;

import oracle.mds.core.DocumentName;
import oracle.mds.core.MDSReference;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.parse.SAXParserUtils;
import oracle.mds.internal.type.annotation.TypeAnnotationProvider;
import oracle.mds.internal.util.DOMUtil;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.PManager;
import oracle.mds.type.TypeManager;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A builder which loads the actual MetadataObject document, typically from an XML source.
 * The PManager and TypeManager which will be used to access the repository
 * must be explicitly provided.
 */
public class BaseDocBuilder
        extends DefaultContentModelBuilder {
  /**
   * Construct a document builder.
   * A PManager & TypeManager must be provided to search for sources.
   *
   * @param pmanager a PManager implementation to use to locate document sources
   * @param typeManager a TypeManager implementation to use to locate grammar definitions
   * @param name a metadata object name to pass through the PManager for document location
   */
  public BaseDocBuilder(PManager pmanager, TypeManager typeManager, MDSReference name) {
    super(pmanager, typeManager);
    mMOName = name;
  }

  /**
   * Create a ModelDocument from this builder implementation.
   *
   *
   * @param context the context object holding a set of MDS properties
   * @param builderContext a context object containing additional runtime builder property values
   * @param factory the ModelFactory tree implementation needed to create the document
   * @param sourceDocument null if this is the first builder in the pipeline, otherwise the document built by a prior builder
   * @return a model document constructed by loading the metadata object document
   *
   * @exception IllegalArgumentException thrown if the sourceDocument has a non-null content model
   */
  public ModelDocument execute(MDSContext context, BuilderContext builderContext,
                               ModelFactory factory, ModelDocument sourceDocument) {
    // This builder must come first in a pipeline or receive a document with no content model. It
    // never merges into existing content.
    if ((sourceDocument != null) && (sourceDocument.getContentModel() != null)) {
      throw new IllegalArgumentException();
    }

    Reader reader = null;
    ModelDocument mdoc = null;

    try {
      TypeAnnotationProvider typeInfo =
        TypeAnnotationProvider.getOrCreateInstance(getTypeManager());

      mdoc = factory.createDocument(getMOName(), typeInfo);

      PDocument pdoc = getPDocument();
      reader = pdoc.read();
      InputSource inputSrc = new InputSource(reader);

      // Set the system id to be the absolute name of the document,
      // which is used for error reporting.
      DocumentName dName = pdoc.getDocumentName();
      // The system id only labels parse errors; it is not used to locate the content.
      inputSrc.setSystemId(dName.getAbsoluteName());

      // The SAX path builds nodes into mdoc through the factory. The DOM path parses the whole
      // stream and then sets it as the content model.
      if (builderContext.useSAX()) {
        SAXParserUtils.parseBaseDocument(context, getTypeManager(), inputSrc, factory, mdoc);
      }
      else {
        Document dom = DOMUtil.parse(inputSrc); // stream to DOM

        // As the SAX branch's parser does, take the document's language from the root's xml:lang.
        String lang = dom.getDocumentElement().getAttributeNS(XMLConstants.XML_NS_URI, "lang");
        if (lang.length() > 0) {
          builderContext.setCurrentLocale(Locale.forLanguageTag(lang));
        }
        mdoc.setContentModel(dom);
      }
    }
    catch (SAXException e) {
      // Error messages name the metadata object by its absolute reference.
      String[] emsgArgs = new String[]{getMOName().getAbsoluteReference()};
      throw new MDSRuntimeException(e, "SAX_PARSE_ERROR", emsgArgs);
    }
    catch (IOException e) {
      String[] emsgArgs = new String[]{getMOName().getAbsoluteReference()};
      throw new MDSRuntimeException(e, "PM_READ_REPOS_ERROR", emsgArgs);
    }
    catch (MDSIOException e) {
      String[] emsgArgs = new String[]{getMOName().getAbsoluteReference()};
      throw new MDSRuntimeException(e, "PM_READ_REPOS_ERROR", emsgArgs);
    }
    finally {
      // The reader is closed on every path. A close failure is thrown from finally, so it replaces
      // any exception already propagating.
      if (reader != null) {
        try {
          reader.close();
        }
        catch (IOException e) {
          throw new MDSRuntimeException(e);
        }
      }
    }

    // Called outside the try, so a document whose parse failed is never ended. The method throws
    // before reaching here.
    mdoc.endDocument();

    return mdoc;
  }

  /**
   * Returns the DocumentName associated with the document produced by this
   * builder implementation.
   */
  public DocumentName getDocumentName() {
    return getMOName().getMOName();
  }

  /**
   * @return metadata object reference associated with this builder
   */
  protected MDSReference getMOName() {
    return mMOName;
  }

  /*
   * Reference to the metadata object loaded by this builder.
   */
  private MDSReference mMOName = null;
}
