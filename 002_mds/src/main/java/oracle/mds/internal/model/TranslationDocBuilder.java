/*
 * Merges one locale's translations into a base model document. The constructor derives the
 * translation document's name from the base document name and the locale, and execute parses that
 * persisted document with SAXParserUtils.parseTranslationDocument, handing it the base document
 * and the factory. On every path that returns normally, the result is the same baseDocument
 * reference that was passed in. Parsing is skipped when the builder's locale equals the builder
 * context's current locale, and also when either the base document or the persisted translation
 * document is missing. Read and parse failures are wrapped in MDSRuntimeException together with
 * the translation document's absolute name.
 */
package oracle.mds.internal.model;

import java.io.IOException;
import java.io.Reader;
import java.util.Locale;

import oracle.mds.core.DocumentName;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.parse.SAXParserUtils;
import oracle.mds.internal.util.NamingUtil;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.PManager;
import oracle.mds.type.TypeManager;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TranslationDocBuilder extends DefaultContentModelBuilder
{
  public TranslationDocBuilder(PManager pmanager,
                               TypeManager typeManager, 
                               Locale locale,
                               DocumentName baseDocName)
  {
    super(pmanager, typeManager);

    // A null locale is rejected here because execute calls mLocale.equals and would otherwise fail
    // later with a NullPointerException.
    if (locale == null)
    {
      throw new IllegalArgumentException();
    }

    // Make this builder only responsible for building the model document
    // for this particular locale.
    mTransDocName = NamingUtil.generateTransDocName(baseDocName, locale);
    mLocale       = locale;
  }

  public ModelDocument execute(MDSContext                        context,
                               BuilderContext                    builderContext,
                               ModelFactory                      factory,
                               ModelDocument                     baseDocument)
  {
    // Nothing to merge when this builder's locale is the current locale.
    Locale currentLocale = builderContext.getCurrentLocale();
    // Calling equals on mLocale means that a null current locale compares as unequal, and the
    // merge still runs.
    if (mLocale.equals(currentLocale))
    {
      return baseDocument; 
    }
    
    Reader    reader    = null;
    // TMDoc never points to a new object, because the merge is applied through the baseDocument
    // argument and this same reference is returned.
    ModelDocument TMDoc   = baseDocument;

    try
    {
      PDocument pDocument = getPDocument();

      if ((TMDoc != null) && (pDocument != null))
      {
        /* 
         * Parse the translation document and merge its translations
         * into the given baseDocument.
         */
        reader     = pDocument.read();
        InputSource source = new InputSource(reader);
        // The system id gives the SAX parser the document's name, which it uses for locators in
        // error reports and for resolving relative URIs.
        source.setSystemId(pDocument.getDocumentName().getAbsoluteName());

        try
        {
          SAXParserUtils.parseTranslationDocument(context,
                                                  mLocale,
                                                  getTypeManager(),
                                                  source, 
                                                  factory, 
                                                  baseDocument);
        }
        catch (SAXException saxe)
        {
          // Error messages name the derived translation document name rather than the name
          // reported by the persisted document.
          String [] replaceStrings = { mTransDocName.getAbsoluteName() };
          throw new MDSRuntimeException(saxe, "SAX_PARSE_ERROR", 
                                          replaceStrings);

        }
        catch (IOException ioe)
        {
          String [] replaceStrings = { mTransDocName.getAbsoluteName() };
          throw new MDSRuntimeException(ioe, "PM_READ_REPOS_ERROR",
                                         replaceStrings);
        
        }
      }
      else
      {
        TMDoc = baseDocument;
      }
    }
    catch (MDSIOException ioe)
    {
      // This handler wraps MDSIOException thrown by getPDocument or pDocument.read, which the
      // inner handlers do not catch.
      String [] replaceStrings = { mTransDocName.getAbsoluteName() };
      throw new MDSRuntimeException(ioe, "PM_READ_REPOS_ERROR",
                                         replaceStrings);
    }
    finally
    {
      // The reader is opened only when both documents exist, so the null check covers the paths
      // that skip parsing.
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

    return TMDoc;
  }
  
  public final DocumentName getDocumentName()
  {
    return mTransDocName;
  }
  
  public final Locale getLocale()
  {
    return mLocale;
  }

  private DocumentName mTransDocName;
  private Locale       mLocale;
}
