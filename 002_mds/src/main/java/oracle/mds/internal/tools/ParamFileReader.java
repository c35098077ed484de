/*
 * Loads an XML parameter file for the metadata tools into a DOM and picks out the sections a tool
 * needs. The constructor parses the whole file first, then read() takes the first source-dir,
 * target-dir, source-store, target-store and type-config child of the root, plus the first
 * customizations, translations and extended-metadata child of the first associated-docs element.
 * The getters hand back those elements, or null when a section is absent. Schema validation is a
 * separate call that reopens the file by its path and checks it against an XSD on the classpath;
 * the constructor never runs it.
 */
package oracle.mds.internal.tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import oracle.mds.exception.MDSException;
import oracle.mds.internal.util.DOMUtil;
import oracle.mds.internal.util.MDSLogger;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ParamFileReader
{
    /**
     * Parsed document, set once by the constructor before read() walks it.
     */
    private Document mDoc;
    /**
     * This and the following element fields hold the first matching element found by read(), or
     * stay null when the file has no such section.
     */
    private Element mSourceStoreElement;
    private Element mTargetStoreElement;
    private Element mSourceDirElement;
    private Element mTargetDirElement;
    private Element mTypeConfigElement;
    private Element mCustomizationElement;
    private Element mTranslationElement;
    private Element mExtendedMetadataElement;
    /**
     * Path as given by the caller; validateParamFileWithSchema reopens the file from it and every
     * error message reports it.
     */
    private String  mParamFile;
    
    /**
     * The leading slash makes Class.getResource resolve this from the classpath root rather than
     * relative to this class's package.
     */
    private static final String      SCHEMA_LOCATION         = "/oracle/mds/xsd/ToolsParamFile.xsd";

    /**
     * @param pParamFile the name of the param file e.g."paramFile.xml"
     * @throws MDSException
     */
    public ParamFileReader(String pParamFile) throws MDSException
    {
        // Stored before parsing so the path is available to the errors that read() can raise.
        mParamFile = pParamFile;
        try
        {
            mDoc = parse(pParamFile);
        }
        catch (Exception e)
        {
            // Any failure while opening or parsing, such as a missing file or malformed XML,
            // becomes LOAD_FAIL with the path, and read() is never reached.
            throw new MDSException(e, "LOAD_FAIL", pParamFile, null, null);
        }
        // Must follow the parse, because read() dereferences the document element of mDoc.
        read();
    }

    /**
     * @return Returns the mCustomizationElement.
     */
    public Element getCustomizationElement()
    {
        return mCustomizationElement;
    }
    
    /**
     * @return Returns the mExtendedMetadataElement.
     */
    public Element getExtendedMetadataElement()
    {
        return mExtendedMetadataElement;
    }

    /**
     * @return Returns the mParamFile.
     */
    public String getParamFile()
    {
        return mParamFile;
    }

    /**
     * @return Returns the mSourceDirElement.
     */
    public Element getSourceDirElement()
    {
        return mSourceDirElement;
    }

    /**
     * @return Returns the mSourceStoreElement.
     */
    public Element getSourceStoreElement()
    {
        return mSourceStoreElement;
    }

    /**
     * @return Returns the mTargetDirElement.
     */
    public Element getTargetDirElement()
    {
        return mTargetDirElement;
    }

    /**
     * @return Returns the mTargetStoreElement.
     */
    public Element getTargetStoreElement()
    {
        return mTargetStoreElement;
    }

    /**
     * @return Returns the mTranslationElement.
     */
    public Element getTranslationElement()
    {
        return mTranslationElement;
    }

    /**
     * @return Returns the mTypeConfigElement.
     */
    public Element getTypeConfigElement()
    {
        return mTypeConfigElement;
    }

    /**
     * Validate the param file (XML doc) with its XML Schema.
     * 
     * @throws MDSException
     */
    public void validateParamFileWithSchema() throws MDSException
    {
        InputStream lIsSchema = null;
        InputStream lIsParamFile = null;
        try
        {
            // Get the path to the XML schema file.
            URL lURLSchema = this.getClass().getResource(SCHEMA_LOCATION);
            // The file is read again from disk by its path, not taken from mDoc, so validation
            // sees the file's current contents.
            lIsParamFile = new BufferedInputStream(new FileInputStream(new File(mParamFile)));
            lIsSchema = new BufferedInputStream(lURLSchema.openStream());
            // Read in the XML Schema file.
            XMLSchema lSchema = new XMLSchema();
            lSchema = new XSDBuilder().build(lIsSchema, lURLSchema);
            // Validate the param file against this schema.
            DOMParser xmlParser = new DOMParser();
            // 3 = schema validation mode
            xmlParser.setValidationMode(3);
            xmlParser.setXMLSchema(lSchema);
            // Validation happens during this parse; the resulting document is discarded, and
            // success simply means nothing was thrown.
            xmlParser.parse(new InputSource(lIsParamFile));
        }
        catch (Exception e)
        {
            // Only a SAXParseException carries a line and column, so it alone gets the detailed
            // PARAMFILE_VALIDATION_ERROR, built without the exception as cause; any other failure,
            // such as an unreadable file or schema resource, becomes PARSE_FAIL with the cause
            // attached.
            if(e instanceof SAXParseException)
            {
                SAXParseException e1 = (SAXParseException)e;
                throw new MDSException(null,
                                       "PARAMFILE_VALIDATION_ERROR",
                                       new Object[]{mParamFile,
                                                    String.valueOf(e1.getLineNumber()),
                                                    String.valueOf(e1.getColumnNumber()),
                                                    e1.getMessage()});
            }
            else
            {
                throw new MDSException(e, "PARSE_FAIL", new Object[]{mParamFile});
            }
        }
        finally
        // make sure that the stream is closed for schema file and the param file after Validation.
        {
            // Each stream is closed in its own try so a failure closing the param file still lets
            // the schema stream close; close errors are only logged as warnings, so they never
            // replace the validation result.
            try
            {
                if (lIsParamFile != null)
                {
                    lIsParamFile.close();
                    lIsParamFile = null;
                }
            }
            catch (IOException e)
            {
                // Just log the exception ...
                MDSLogger.log(MDSLogger.WARNING, null, e.getMessage(), null);
            }
            try
            {
                if (lIsSchema != null)
                {
                    lIsSchema.close();
                    lIsSchema = null;
                }
            }
            catch (IOException e)
            {
                // Just log the exception ...
                MDSLogger.log(MDSLogger.WARNING, null, e.getMessage(), null);
            }
        }
    }

    /**
     * I/O and SAX errors propagate to the constructor, which wraps them as LOAD_FAIL.
     */
    private Document parse(String pParamFile) throws FileNotFoundException,
                                                     SAXException,
                                                     IOException
    {
        InputStream lIs = null;
        try
        {
            lIs = new BufferedInputStream(new FileInputStream(new File(pParamFile)));
            return DOMUtil.parse(new InputSource(lIs));
        }
        finally
        {
            // The stream is closed whether or not parsing succeeded; the null check covers a
            // FileInputStream constructor that threw before the assignment.
            if (lIs != null)
            {
                lIs.close();
                lIs = null;
            }
        }
    }
    
    private void read() throws MDSException
    {
        XMLElement lRootElement = (XMLElement)mDoc.getDocumentElement();
        // A root element without a namespace is rejected before any section is looked up, so a
        // file that fails here leaves every element field null.
        if ( null == lRootElement.getNamespaceURI())
        {
            throw new MDSException("ERROR_PARAM_FILE_NO_NS", new Object[] {mParamFile});
        }
        
        // The cast to XMLElement above requires the DOM built by the Oracle parser, which supplies
        // getChildrenByTagName.
        NodeList lSourceDirEl = lRootElement.getChildrenByTagName("source-dir");
        NodeList lTargetDirEl = lRootElement.getChildrenByTagName("target-dir");
        NodeList lSourceStoreEl = lRootElement.getChildrenByTagName("source-store");
        NodeList lTargetStoreEl = lRootElement.getChildrenByTagName("target-store");
        NodeList lTypeConfigEl = lRootElement.getChildrenByTagName("type-config");
        
        NodeList lAssociatedDocsEl = lRootElement.getChildrenByTagName("associated-docs");
        NodeList lCustomizations = null;
        NodeList lTranslations = null;
        NodeList lExtendedMetadata = null;
        
        // Only the first associated-docs element is examined; when there is none, the three lists
        // stay null, which is why the checks below test for null as well as length.
        if (lAssociatedDocsEl != null && lAssociatedDocsEl.getLength() > 0)
        {
            XMLElement lAssociatedDocs = (XMLElement)lAssociatedDocsEl.item(0);
            lCustomizations = lAssociatedDocs.getChildrenByTagName("customizations");
            lTranslations = lAssociatedDocs.getChildrenByTagName("translations");
            lExtendedMetadata = lAssociatedDocs.getChildrenByTagName("extended-metadata");
        }
        
        
        // When a tag appears more than once, only the first occurrence is kept and later ones are
        // ignored; the same holds for every section below.
        if (lSourceDirEl.getLength() > 0)
        {
            mSourceDirElement = (Element)lSourceDirEl.item(0);
        }
        
        if (lTargetDirEl.getLength() > 0)
        {
            mTargetDirElement = (Element)lTargetDirEl.item(0);
        }
        
        if (lSourceStoreEl.getLength() > 0)
        {
            mSourceStoreElement = (Element)lSourceStoreEl.item(0);
        }
        
        if (lTargetStoreEl.getLength() > 0)
        {
            mTargetStoreElement = (Element)lTargetStoreEl.item(0);
        }
        
        if (lTypeConfigEl.getLength() > 0)
        {
            mTypeConfigElement = (Element)lTypeConfigEl.item(0);
        }
        
        // The null check covers files without associated-docs, where lCustomizations was never
        // assigned.
        if (lCustomizations != null && lCustomizations.getLength() > 0)
        {
            mCustomizationElement = (Element)lCustomizations.item(0);
        }
        
        if (lTranslations != null && lTranslations.getLength() > 0)
        {
            mTranslationElement = (Element)lTranslations.item(0);
        }
        
        if (lExtendedMetadata != null && lExtendedMetadata.getLength() > 0)
        {
            mExtendedMetadataElement = (Element)lExtendedMetadata.item(0);
        }
    }
}
