package oracle.mds.persistence;

import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;

import oracle.mds.core.DocumentName;

import org.xml.sax.ContentHandler;

/**
  This class describes the common properties of persisted metadata
  documents and provides methods for access to metadata documents.
  The PDocument is created by a <code>MetadataStore</code>
  and provides read access to the document name, the store and the
  persistence context, as well as access to the XML content of the document.
  <p>
  <h2>Access to XML content</h2>
  <p>
  The persisted document has no in-memory representation; its content is
  read on demand using <code>read</code> or <code>getSAXEvents</code>.
 */

public class PDocument
{


  /**
     This constructor is used by MDS and should not be used by immlementers.
     @param pctx The <code>PContext</code> to which this document belongs.
     @param docName The document's name (see getDocumentName())
     @param ms The persistent store (see getMetadataStore())
   */
  protected PDocument(PContext pctx, DocumentName docName, MetadataStore ms)
  {
    // No content is held here; read and getSAXEvents fetch it from the store on each call.
    mPContext = pctx;
    mDocumentName = docName;
    mMetadataStore = ms;
  }


  /**
     Gets the document name, that represents its name including its path.
     @return The document's name.
   */
  public DocumentName getDocumentName()
  {
    return mDocumentName;
  }


    /**
       Gets the document's related persistent store.
       @return the store containing this document.
     */
  public MetadataStore getMetadataStore()
  {
    return mMetadataStore;
  }
  
  /**
     Gets the persistent context under which this document was obtained.
     @return The persistent context of this document
     @see oracle.mds.persistence.PManager.getDocument(PContext, DocumentName)
   */
  public PContext getPContext()
  {
    return mPContext;
  }


  /**
     Gets the content of this document as a sequence of SAX events
     into a SAX content handler.
     <p>
     This is a common task for various internal MDS services: stylesheet, annotations,
     triggers and MBeans parsing.
     @param handler The handler to which the SAX events will be sent to.
     @throws MDSIOException If an I/O error occurs when reading the document.
     @throws MDSParseException If a parsing error occurs when reading the document.
   */
  public void getSAXEvents(ContentHandler handler)
    throws MDSIOException, MDSParseException
  {
    MetadataStore ms = getMetadataStore();
    // A fresh connection is opened for each call and closed in finally, whether parsing succeeds
    // or fails.
    MetadataStoreConnection conn = ms.getConnection();
    try
    {
      conn.getSAXEvents (this, handler);
    }
    finally
    {
      conn.close ();
    }
  }

  /**
     Returns the URL this resource is mapped to.
     @return the URL this resource is mapped to.
   */
  public URL getURL() throws MalformedURLException
  {
    // The store builds the URL, so with the base implementation it embeds the store's hash code.
    return getMetadataStore().getURL(this);
  }


  /**
     Returns a Reader to read an XML representation of
     the document's content.
     @return the Reader to read this document's content.
     @throws oracle.mds.persistence.MDSIOException if underlying I/O operation fails.
   */
  public Reader read()
    throws MDSIOException
  {
    MetadataStore ms = getMetadataStore();
    MetadataStoreConnection mb = ms.getConnection ();

    try
    {
      // On success this connection is not closed here; only a failure closes it before the
      // exception is rethrown.
      return mb.readDocument (this);
    }
    catch (MDSIOException fe)
    {
      mb.close ();
      throw fe;
    }
  }


  // The document name to which this object applies.
  private DocumentName mDocumentName;
  // The persistent context
  private PContext mPContext;
  // The metadata store to which this document is attached to
  private MetadataStore mMetadataStore;
}
