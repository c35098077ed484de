package oracle.mds.core;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.bind.Element;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamResult;

import oracle.mds.cust.CacheHint;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.melement.MDocument;
import oracle.mds.internal.melement.MElementModelFactory;
import oracle.mds.internal.model.BaseDocBuilder;
import oracle.mds.internal.model.BuilderContext;
import oracle.mds.internal.model.ContentModelPipeline;
import oracle.mds.internal.model.DefaultContentModelBuilder;
import oracle.mds.internal.util.DOMUtil;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.MDSParseException;
import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.PManager;
import oracle.mds.type.TypeManager;

import org.w3c.dom.Document;
import org.xml.sax.ContentHandler;

/**
 * Converts metadata object content between DOM, MElement and JAXB bean forms.
 */
final class ContentAdapter
{
  /**
   * Content model builder that serves a single in-memory document.
   */
  private static class InMemoryBuilder
    extends BaseDocBuilder
  {
    /**
     * The document passed in is the only one this builder yields; it never looks anything up in
     * the persistence manager.
     */
    InMemoryBuilder(
      PManager  persistenceManager,
      TypeManager typeManager,
      MDSReference       key,
      PDocument doc)
    {
      super(persistenceManager, typeManager, key);
      mDoc = doc;
    }

    /**
     * Always REQUEST, since the content exists only in memory for this one conversion.
     */
    public CacheHint getCacheHint()
    {
      return CacheHint.REQUEST;
    }
    public PDocument getPDocument()
    {
      return mDoc;
    }

    /**
     * Reports the current time on every call, so the content never looks unchanged since an
     * earlier check.
     */
    public long lastModified()
    {
      return System.currentTimeMillis();
    }

    private PDocument mDoc;
  }

  /**
   * Persistence document backed by a reader over in-memory XML text.
   */
  private static class InMemoryPDocument
    extends PDocument
  {
    /**
     * Only read() is supported; the store, SAX and URL accessors throw
     * UnsupportedOperationException, so consumers can use this document only as a stream of XML
     * text.
     */
    protected InMemoryPDocument(
      PContext pc,
      DocumentName  name,
      MetadataStore       ms,
      Reader       reader)
    {
      super(pc, name, ms);
      mReader = reader;
    }

    public MetadataStore getMetadataStore()
    {
      throw new UnsupportedOperationException();
    }

    public void getSAXEvents(ContentHandler ch)
      throws MDSIOException, MDSParseException
    {
      throw new UnsupportedOperationException();
    }

    public URL getURL()
      throws MalformedURLException
    {
      throw new UnsupportedOperationException();
    }

    /**
     * Hands back the same Reader on every call without resetting it, so the text can be consumed
     * only once.
     */
    public java.io.Reader read()
      throws MDSIOException
    {
      return mReader;
    }

    private Reader mReader;
  }

  /**
   * convert dom document object to xml text written to the given writer
   *
   * @param dom document
   * @param writer writer that receives the xml text
   * @return the given writer
   */
  public final static java.io.Writer adaptDOMToWriter(Document dom,
                                                  java.io.Writer writer)
  {
    try
    {
      DOMUtil.writeDocToStream(dom, new StreamResult(writer));
    }
    catch (IOException io)
    {
      // The checked IOException is rethrown unchecked so callers need not declare it.
      throw new MDSRuntimeException(io);
    }
    return writer;
  }

  /**
   * convert dom documentobject to in memory MElementObject
   *
   * @param mc MetadataObjectContent
   * @param dom document
   * @return MDocument md document
   */
  public final static MDocument adaptDOMToMElement(Document dom,
        UpdateableMOContent mc)
  {
    // Round trip: the DOM is written out as XML text, and that text is parsed again through the
    // content model pipeline to produce the MElement tree.
    MDSInstance mds = mc.getMDSInstance();
    MDSReference key = mc.getMOName().getMDSReference();
    PManager pm = mds.getPersistenceManager();
    TypeManager tm = mds.getTypeManager();
    MDSContext mCtx = mc.getMDSContext();
    BuilderContext bctx = new BuilderContext(true);
    Writer   xmlWriter = new StringWriter();
    // The pipeline reads from a PDocument's Reader, so the DOM has to become text first.
    xmlWriter = adaptDOMToWriter(dom, xmlWriter );
    Reader reader      = new StringReader(xmlWriter.toString());
    PContext pc = DefaultContentModelBuilder.getPContext(mCtx);
    DocumentName mName = key.getMOName();
    // No metadata store backs this document, so null is passed for the store.
    PDocument pDocument =
      new InMemoryPDocument(pc, mName, null, reader);
    InMemoryBuilder docBuilder = new InMemoryBuilder(pm, tm, key, pDocument);
    MElementModelFactory mef = MElementModelFactory.sharedInstance();
    ContentModelPipeline pipeline = new ContentModelPipeline();
    pipeline.addContentModelBuilder(docBuilder);
    // The pipeline holds only the in-memory builder, so the result is built from this DOM alone.
    // The MElement factory makes the cast to MDocument hold.
    return (MDocument)pipeline.processPipeline(mCtx, bctx, mef, null);
  }

  /**
   * convert dom documentobject to in memory JAXB Bean
   *
   * @param mc MetadataObjectContent
   * @param dom document
   * @return JAXB bean object
   */
  public final static Element adaptDOMToBean(Document dom,
                                             UpdateableMOContent mc)
  {
    Element jaxbObject   = null;
    try
    {
      // create the JAXB context from the instance's bean context path
      MDSInstance mds = mc.getMDSInstance();
      // A fresh JAXBContext is built on every call from the instance's bean context path. The
      // unmarshalled root must be a javax.xml.bind.Element or the cast fails.
      JAXBContext context =
        JAXBContext.newInstance(mds.getBeanContextPath());
      // create Unmarshaller
      Unmarshaller unmarshaller  =
        context.createUnmarshaller();
      // unmarshal instance document into a generated content tree
      jaxbObject =
         (Element)unmarshaller.unmarshal(dom);
    }
    catch (JAXBException jbe)
    {
      throw new MDSRuntimeException(jbe);
    }

    return jaxbObject;
  }

  /**
   * convert Jaxb Object to DOM document object
   *
   * @param jaxb Object
   * @param mc updateable metadata content
   * @return dom document object
   */
  public final static Document adaptBeanToDOM(Element jaxbObject,
      UpdateableMOContent mc)
  {
    Document document   = null;
    JAXBContext context =  null;
    try
    {
      // create the JAXB context from the instance's bean context path
      MDSInstance mds = mc.getMDSInstance();
      // Built per call, as in adaptDOMToBean; JAXB failures are rethrown unchecked.
      context = JAXBContext.newInstance(mds.getBeanContextPath());
      final DocumentBuilderFactory documentBuilderFactory =
        DocumentBuilderFactory.newInstance();
      // Namespace awareness keeps the namespaces of the marshalled elements in the target
      // document.
      documentBuilderFactory.setNamespaceAware(true);
      final DocumentBuilder documentBuilder =
        documentBuilderFactory.newDocumentBuilder();
      document = documentBuilder.newDocument();
      Marshaller marshaller =
        context.createMarshaller();
      marshaller.marshal(jaxbObject, document);
    }
    catch (JAXBException jbe)
    {
      throw new MDSRuntimeException(jbe);
    }
    catch (ParserConfigurationException pce)
    {
      throw new MDSRuntimeException(pce);
    }
    return document;
  }

  /**
   * Static helpers only; no instances.
   */
  private ContentAdapter()
    {
    }
}
