/*
 * Reads the persisted document returned by getPDocument, parses it into a W3C DOM and wraps the
 * result in a new DOMModelDocument. The model document passed to execute is ignored, so each call
 * builds a fresh model from storage. The name given to the constructor is what getDocumentName
 * returns and what every error message cites. Parse failures become an MDSRuntimeException keyed
 * SAX_PARSE_ERROR, and read failures one keyed PM_READ_REPOS_ERROR. The reader is closed whether
 * or not parsing succeeds.
 */
package oracle.mds.internal.model;

import java.io.IOException;
import java.io.Reader;

import oracle.mds.core.DocumentName;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.dom.DOMModelDocument;
import oracle.mds.internal.util.DOMUtil;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.PManager;
import oracle.mds.type.TypeManager;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MDXDocBuilder extends DefaultContentModelBuilder
{
  public MDXDocBuilder(PManager pmanager, 
                       TypeManager typeManager, 
                       DocumentName mdxDocName)
  {
    super(pmanager, typeManager);
    mMdxDocName = mdxDocName;
  }
  
  public ModelDocument execute(MDSContext                     context,
                               BuilderContext                 builderContext,
                               ModelFactory                   factory,
                               ModelDocument modelDocument)
  {
    Reader             reader    = null;
    PDocument          pDocument = getPDocument();
    ModelDocument document = null;

    // With no persisted document the builder returns null instead of raising an error, so callers
    // must handle a null model.
    if (pDocument == null)
      return document;

    try
    {
      reader     = pDocument.read();
      Document domDocument = DOMUtil.parse(new InputSource(reader));

      document = new DOMModelDocument(domDocument);
    }
    catch (SAXException saxe)
    {
      // The absolute document name is the single replacement argument for the message key.
      String [] replaceStrings = { getDocumentName().getAbsoluteName() };
      throw new MDSRuntimeException(saxe, "SAX_PARSE_ERROR", 
                                          replaceStrings);
    }
    catch (IOException ioe)
    {
      String [] replaceStrings = { getDocumentName().getAbsoluteName() };
      throw new MDSRuntimeException(ioe, "PM_READ_REPOS_ERROR",
                                         replaceStrings);
    }
    catch (MDSIOException ioe)
    {
      String [] replaceStrings = { getDocumentName().getAbsoluteName() };
      throw new MDSRuntimeException(ioe, "PM_READ_REPOS_ERROR",
                                         replaceStrings);
    }
    finally
    {
      // Closing in finally releases the reader on both the success and the exception paths. An
      // IOException from close is thrown from finally, so it replaces any exception already
      // propagating.
      if (reader != null)
      {
        try
        {
          reader.close();
        }
        catch (IOException ioe)
        {
          throw new MDSRuntimeException(ioe);
        }
      }
    }

    return document;
  }
  
  public DocumentName getDocumentName()
  {
    return mMdxDocName;
  }
  

  private DocumentName mMdxDocName;

  private static boolean sJAXPNotAvailable;

}
