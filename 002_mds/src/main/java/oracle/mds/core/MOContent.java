package oracle.mds.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.Element;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.melement.MDocument;
import oracle.mds.internal.melement.MElementModelFactory;
import oracle.mds.internal.model.BuilderContext;
import oracle.mds.internal.model.CompositeContentBuilder;
import oracle.mds.internal.model.ContentModelBuilder;
import oracle.mds.internal.model.ContentModelPipeline;
import oracle.mds.internal.model.DefaultContentModelBuilder;
import oracle.mds.internal.model.MDXDocBuilder;
import oracle.mds.internal.model.ModelDocument;
import oracle.mds.internal.model.ModelFactory;
import oracle.mds.internal.model.dom.DOMModelFactory;
import oracle.mds.internal.model.event.ChangeEventDispatcher;
import oracle.mds.internal.util.NamingUtil;
import oracle.mds.melement.MElement;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.PManager;
import oracle.mds.type.TypeManager;

import org.w3c.dom.Document;

/**
 * Base class representing the content of a metadata object in MDS.
 *
 * MO Content can be represented by extended metadata (.mdx file) or object metadata represented
 * by another content model. This content model will be stored in an instance of a Element, MElement
 * or Document (DOM).
 *
 **/
class MOContent
{
  /**
   * Returns a client object corresponding to its key.
   *
   * @param  key The key for the client object in the metadata object.
   *
   * @return An object associated with this key or null if there is none.
   **/
  public synchronized final Object getClientObject(Object key)
  {
    // The map is created only on the first setClientObject, so until then every key reads as unset
    // and returns null.
    if (mClientObjectMap == null) return null;

    Object obj = mClientObjectMap.get(key);

    return obj;
  }

  /**
   * Fetches the content model for this MOContent of the given content type.
   *
   * @param type The type of the content model i.e. DOM, MELEMENT or BEAN.
   *
   * @return Content model of the specified type.
   **/
  public synchronized final Object fetchContent(ContentType type)
  {
    // Choose a model factory depending on the Content Type
    // For BEAN model unmarshal the DOM document using the mdsInstance Bean Context path
    ModelFactory modelFactory = null;
    Object result = null;
    boolean supportsElementModel = true;
    Document dom = null;

    if (type == ContentType.DOM) {
      modelFactory = DOMModelFactory.sharedInstance();
      supportsElementModel = false;
    } else if (type == ContentType.MELEMENT) {
      modelFactory = MElementModelFactory.sharedInstance();
      supportsElementModel = true;
    } else if (type == ContentType.BEAN) {
      // unmarshal the dom and return
      dom = getDocument();
      String beanPath = mMDSInstance.getBeanContextPath();
      try {
        // A new JAXBContext is built on every BEAN fetch. JAXB failures are rethrown unchecked as
        // MDSRuntimeException.
        JAXBContext jc = JAXBContext.newInstance(beanPath);
        Unmarshaller u = jc.createUnmarshaller();
        Object rootEle = u.unmarshal(dom);

        return rootEle;
      } catch (JAXBException e) {
        throw new MDSRuntimeException(e);
      }
    }

    BuilderContext bCtx = new BuilderContext(supportsElementModel);

    // This class has no prior model, so the pipeline builds from scratch. When a subclass supplies
    // one, the pipeline gets a clone of it, never the prior model itself.
    ModelDocument model = getPriorModelDocument(type);
    ModelDocument priorModelToReturnTo = null;
    if (model != null) {
      priorModelToReturnTo = (ModelDocument)model.clone();
    }
    // Run the pipeline of this MOContent to get a new ModelDocument
    // Get a DOM or MElement object from this ModelDocument and return it
    ModelDocument pipelinedModel = mPipeline.processPipeline(mMDSContext, bCtx, modelFactory,
                                                             priorModelToReturnTo);

    // A pipeline that yields no model makes the fetch return null.
    if (pipelinedModel != null) {
      result = pipelinedModel.getContentModel();
    }

    return result;
  }

  /**
   * Returns last-modified time stamp for this Metadata Object.
   *
   * @return The last-modified time stamp.
   **/
  public long lastModified()
  {
    // The current state decides the answer. Shared state gives the newest builder time, and a
    // dirty DOM transaction gives the current time.
    return getMOState().lastModified(this);
  }

  /**
   * Associates a client-defined object with this MDS Object.
   * This method can be used to associate arbitrary client-defined data with the MDS Object. The
   * state set by this method is within the context of this MDS Object instance only. The state
   * is not persisted.
   *
   * @param key   A key to associate with the client data. If another client object is associated
   *              with this key, it is replaced by the new client object being associated.
   * @param value A client object to be associated.
   **/
  public synchronized void setClientObject(Object key, Object value)
  {
    // Values live only in this instance and are never persisted. A later put with an equal key
    // replaces the earlier value.
    if (mClientObjectMap == null) {
      mClientObjectMap = new HashMap();
    }
    mClientObjectMap.put(key, value);
  }

  /**
   * Returns the edit operations (customizations and translations) pipelined over base
   * metadata of the MOContent. A List of ContentModelBuilder objects maintained within
   * MOContent are traversed in order to reach DocumentName objects and
   * operations pipelined order.
   **/
  public String toString()
  {
    // Get the builder list from MOContent pipeline
    List builderList = mPipeline.getBuilderList();

    int nLen = builderList.size();
    String tString = "";
    String op = "";

    // Each builder adds the package text after "/mdssys/cust/" or "/mdssys/trans/", followed by
    // "/". For example, the packages "/a/mdssys/cust/site/s1" and "/a/mdssys/trans/fr" give
    // "site/s1/fr/". Base documents add nothing.
    for (int i = 0; i < nLen; i++) {
      ContentModelBuilder builder = (ContentModelBuilder)builderList.get(i);

      // Get a List of DocumentName objects for this builder
      List docList = getBuilderDocs(builder);

      int docLen = docList.size();

      // Traverse through the list of DocumentName objects to print customization/layer/translation
      // over which MOContent is based
      for (int j = 0; j < docLen; j++) {
        op = "";
        DocumentName docName = (DocumentName)docList.get(j);

        if (docName != null) {
          String dirName = docName.getPackageName();

          // Get the operation type and operation Id for this edit operation
          if (docName.isCustomizationName()) {
            int nIndex = dirName.indexOf("/mdssys/cust/");
            String dirLabel = "/mdssys/cust/";
            op = dirName.substring(nIndex + dirLabel.length(), dirName.length());
          } else if (docName.isTranslationName()) {
            int nIndex = dirName.indexOf("/mdssys/trans/");
            String dirLabel = "/mdssys/trans/";
            op = dirName.substring(nIndex + dirLabel.length(), dirName.length());
          }

          // Add {operation type}/{operation Id} to the ordered list
          if (op != "") {
            tString = tString + op + "/";
          }
        }
      }
    }
    return tString;
  }

  /**
   * Only this constructor sets a pipeline. The DOM and bean constructors start with that content
   * already cached.
   */
  MOContent(MDSInstance mdsInstance, MDSContext mdsCtx, MOName moName,
            ContentModelPipeline pipeline)
  {
    this(mdsInstance, mdsCtx, moName);
    mPipeline = pipeline;
  }

  MOContent(MDSInstance mdsInstance, MDSContext mdsCtx, MOName moName, Document dom)
  {
    this(mdsInstance, mdsCtx, moName);
    mDOMMetadata = dom;
  }

  MOContent(MDSInstance mdsInstance, MDSContext mdsCtx,
                                           MOName name, Element bean)
  {
    this(mdsInstance, mdsCtx, name);
    mBeanMetadata = bean;
  }

  void addContentModelBuilder(ContentModelBuilder builder)
  {
    mPipeline.addContentModelBuilder(builder);
  }

  final boolean areListenersRegistered()
  {
    // The flag is one bit of mFlags, which setModifiers can overwrite wholesale.
    return (mFlags & LISTENERS_REGISTERED) != 0;
  }

  final boolean containsCachedMetadata()
  {
    // Extended metadata is not counted as cached content.
    if ((mMDocument != null) || (mDOMMetadata != null) || (mBeanMetadata != null))
      return true;
    return false;
  }

  /**
   * Creates and returns a Model Pipeline which caters only to MDX file lookups for a
   * Metadata Object.
   *
   * @param mdsInstance An MDSInstance object corresponding to caller's mdsInstance.
   * @param docName DocumentName object for which the extended metadata needs to be found
   *
   * @return A ContentModelPipeline object for MDX lookups.
   **/
  private static ContentModelPipeline createMDXPipeline(MDSInstance mdsInstance,
                                                               DocumentName docName)
                                                              throws MetadataNotFoundException
  {
    // The pipeline holds a single MDX builder for the given document name.
    PManager pManager = mdsInstance.getPersistenceManager();
    TypeManager typeMgr = mdsInstance.getTypeManager();
    MDXDocBuilder builder = new MDXDocBuilder(pManager, typeMgr, docName);
    ContentModelPipeline pipeline = new ContentModelPipeline();
    pipeline.addContentModelBuilder(builder);
    return pipeline;
  }

  Element getBean()
  {
    // Unlike getDocument, caching the bean attaches no listeners.
    Element bean = getCachedBeanContent();
    if (bean == null) {
      bean = (Element)fetchContent(ContentType.BEAN);
      mBeanMetadata = bean;
    }
    return bean;
  }

  Document getDocument()
  {
    Document document = getCachedDOMContent();

    // Listeners are attached only after the DOM is cached, because the state reads it back through
    // getCachedDOMContent.
    if (document == null) {
      document = (Document)fetchContent(ContentType.DOM);
      mDOMMetadata = document;
      getMOState().attachListeners(this);
    }
    return document;
  }

  ExtendedMetadata getExtendedMetadata()
  {
    ExtendedMetadata extMdata = getCachedExtendedMetadata();
    // Metadata is rebuilt when none is cached, or when mutable content holds an immutable instance
    // such as EMPTY_MDX. This keeps mutable content from sharing a read-only object.
    if ((extMdata == null) || (isMutable() && !extMdata.isMutable())) {
      // Get name of MDX file corresponding to given metadata object
      MOName moName = null;
      try {
        moName = NamingUtil.createMOName(getMOReference().getName());
      } catch (ReferenceException e) {
        throw new MDSRuntimeException(e);
      }
      DocumentName mdxName = NamingUtil.generateMDXDocName(moName);

      MDSInstance mdsInstance = getMDSInstance();
      MDSContext ctx = getMDSContext();

      Document mdxDom = readMDX(mdsInstance, ctx, mdxName);

      // Mutable content always gets its own instance, even when no MDX file exists. Read-only
      // content without a file shares EMPTY_MDX.
      if (isMutable()) {
        extMdata = new ExtendedMetadata(moName, mdxName, mdxDom, isMutable());
        int flags = extMdata.getModifiers();
        if (mdxDom == null) {
          // Mark that no MDX document exists
          flags |= 8;
        }
        extMdata.setModifiers(flags);
      } else if (mdxDom == null) {
        extMdata = ExtendedMetadata.EMPTY_MDX;
      } else {
        // Create in memory extended metadata object
        extMdata = new ExtendedMetadata(moName, mdxName, mdxDom, isMutable());
      }
      // Save this extended metadata content
      setExtendedMetadata(extMdata);
    }
    return extMdata;
  }

  MDocument getMDocument()
  {
    MDocument mdom = getCachedMElementContent();
    // The MElement form is built once and then served from the cache.
    if (mdom == null) {
      mdom = (MDocument)fetchContent(ContentType.MELEMENT);
      mMDocument = mdom;
    }
    return mdom;
  }

  final Element getCachedBeanContent()
  {
    return mBeanMetadata;
  }

  final Document getCachedDOMContent()
  {
    return mDOMMetadata;
  }

  final ExtendedMetadata getCachedExtendedMetadata()
  {
    return mMDX;
  }

  final MDocument getCachedMElementContent()
  {
    return mMDocument;
  }

  final MDSContext getMDSContext()
  {
    return mMDSContext;
  }

  final MDSInstance getMDSInstance()
  {
    return mMDSInstance;
  }

  final MOReference getMOReference()
  {
    return mMOReference;
  }

  final MOState getMOState()
  {
    return mMOState;
  }

  final int getModifiers()
  {
    return mFlags;
  }

  final MOName getMOName()
  {
    return mMOReference.getMOName();
  }

  /**
   * Returns the Prior Model Document of given ContentType to be used for incremental
   * pipelining of a content model using the Pipeline Driver.
   *
   * @param type The ContentType of the model whose prior model is desired.
   *
   * @return The prior ModelDocument. Null by default.
   **/
  ModelDocument getPriorModelDocument(ContentType type)
  {
    // Subclasses may override this to enable incremental pipelining.
    return null;
  }

  QualifiedName getRootQualifiedName()
  {
    // The MElement form is preferred over DOM, and bean content is never consulted. The result is
    // null when neither is cached or when the DOM has no document element.
    QualifiedName qName = null;

    if (mMDocument != null) {
      MElement element = mMDocument.getTopElement();
      qName = QualifiedName.getQualifiedName(element.getNamespaceURI(),
                                             element.getLocalName());
    } else if (mDOMMetadata != null) {
      org.w3c.dom.Element element = mDOMMetadata.getDocumentElement();
      if (element != null) {
        qName = QualifiedName.getQualifiedName(element.getNamespaceURI(),
                                             element.getLocalName());
      }
    }

    return qName;
  }

  final ContentModelPipeline getPipeline()
  {
    return mPipeline;
  }

  boolean isMutable()
  {
    // Base content is read-only; subclasses decide otherwise by overriding.
    return false;
  }

  /**
   * Reads the MDX file corresponding to the given DocumentName object.
   *
   * @param mdsInstance An MDSInstance object corresponding to caller's mdsInstance.
   * @param mdsCtx      An MDSContext object.
   * @param mdxName     A DocumentName object representing the MDX file name to be read.
   *
   * @return A DOM Document corresponding to the extended metadata file. Null if the file does
   *         not exist.
   **/
  static Document readMDX(MDSInstance mdsInstance, MDSContext mdsCtx, DocumentName mdxName)
  {
    Object rootEle = null;

    Document mdxDom = null;
    ContentModelPipeline cmPipeline = null;
    boolean supportsElementModel = false;
    BuilderContext bCtx = new BuilderContext(supportsElementModel);
    ModelDocument mdl = null;
    ModelDocument preReturn = null;

    try {
      // Create a ContentModelPipeline for MDX lookup
      cmPipeline = createMDXPipeline(mdsInstance, mdxName);
    } catch (MetadataNotFoundException e) {
      throw new MDSRuntimeException(e);
    }
    // Get mdx document using pipeline
    ModelFactory mf = MElementModelFactory.sharedInstance();
    mdl = cmPipeline.processPipeline(mdsCtx, bCtx, mf, preReturn);
    // No model means no MDX document exists, which callers treat as "no extended metadata".
    if (mdl == null) {
      return null;
    }

    rootEle = mdl.getContentModel();

    if (rootEle != null) {
      mdxDom = (Document)rootEle;
    }
    return mdxDom;
  }

  final void setBeanContent(Element bean)
  {
    mBeanMetadata = bean;
  }

  final void setDOMContent(Document dom)
  {
    mDOMMetadata = dom;
  }

  void setDispatcher(ChangeEventDispatcher dispatcher)
  {}

  final void setExtendedMetadata(ExtendedMetadata mdx)
  {
    mMDX = mdx;
  }

  void setListenersRegistered(boolean listenersRegistered)
  {
    // Setting the flag is always allowed. Clearing it is allowed only for UpdateableMOContent;
    // other content throws.
    if (listenersRegistered) {
      mFlags |= LISTENERS_REGISTERED;
    } else if (this instanceof UpdateableMOContent) {
      mFlags &= ~LISTENERS_REGISTERED;
    } else {
      throw new UnsupportedOperationException();
    }
  }

  final void setModifiers(int flags)
  {
    mFlags = flags;
  }

  final void setMOState(MOState moState)
  {
    // Setting the current state again is a no-op, even for shared state. Shared state can be
    // neither entered nor left here, so leaving it is possible only through setMOStateInternal.
    if (mMOState == moState) {
      return;
    }
    if (moState == MOSharedState.getSharedInstance()) {
      throw new IllegalArgumentException();
    }
    // throw new IllegalArgumentException if this is a Read-only MO Content
    if (mMOState == MOSharedState.getSharedInstance()) {
      throw new IllegalArgumentException();
    }

    boolean valid = false;

    // Only updateable content may change its state
    if (this instanceof UpdateableMOContent) {
      MOTxnState bean = MOBeanTxnState.getSharedInstance();
      MOTxnState dom = MODOMTxnState.getSharedInstance();
      MOTxnState detached = MODetachedTxnState.getSharedInstance();
      MOTxnState behindTxn = MOTxnState.getSharedInstance();
      // Allowed: behind-txn to bean, DOM or detached; bean or DOM to detached;
      // detached to bean or DOM
      if (mMOState == (MOState)behindTxn) {
        if ((moState == (MOState)bean) || (moState == (MOState)dom) ||
            (moState == (MOState)detached)) {
          valid = true;
        }
      }
      else if ((mMOState == (MOState)bean) && (moState == (MOState)detached)) {
        valid = true;
      } else if ((mMOState == (MOState)dom) && (moState == (MOState)detached)) {
        valid = true;
      } else if ((mMOState == (MOState)detached) &&
                 ((moState == (MOState)bean) || (moState == (MOState)dom))) {
        valid = true;
      }
    }

    // Every other transition throws, including every change on non-updateable content.
    if (valid) {
      setMOStateInternal(moState);
    } else {
      throw new IllegalArgumentException();
    }
  }

  final void setMOStateInternal(MOState moState)
  {
    mMOState = moState;
  }

  private MOContent(MDSInstance mdsInstance, MDSContext mdsCtx, MOName moName)
  {
    mMDSInstance = mdsInstance;
    mMDSContext = mdsCtx;
    // The pipeline and cached content are set by the calling constructor.
    mMOReference = new MOReference(moName);
  }

  /**
   * Returns the DocumentName object(s) for a ContentModelBuilder.
   *
   * @param builder The concrete ContentModelBuilder object
   *
   * @return A List of DocumentName object(s) for the specified ContentModelBuilder.
   **/
  private List getBuilderDocs(ContentModelBuilder builder)
  {
    ArrayList docList = new ArrayList(3);
    ContentModelBuilder cmBuilder = builder;

    // For a composite builder the primary document is added before the secondary, and missing
    // builders or documents are skipped. Any other builder is cast to DefaultContentModelBuilder,
    // and its document is always added.
    if (cmBuilder instanceof CompositeContentBuilder) {
      // Cast the builder to the DefaultContentModelBuilder and access PDocument
      ContentModelBuilder pBuilder =
        ((CompositeContentBuilder)cmBuilder).getPrimaryBuilder();
      PDocument pDoc = null;
      if (pBuilder != null) {
        pDoc = ((DefaultContentModelBuilder)pBuilder).getPDocument();
        if (pDoc != null) {
          docList.add(pDoc.getDocumentName());
        }
      }
      pBuilder = ((CompositeContentBuilder)cmBuilder).getSecondaryBuilder();
      if (pBuilder != null) {
        pDoc = ((DefaultContentModelBuilder)pBuilder).getPDocument();
        if (pDoc != null) {
          docList.add(pDoc.getDocumentName());
        }
      }
    } else {
      // Cast the builder to the DefaultContentModelBuilder and access PDocument
      PDocument pDoc = ((DefaultContentModelBuilder)cmBuilder).getPDocument();
      docList.add(pDoc.getDocumentName());
    }

    return docList;
  }

  /**
   * Other bits of mFlags (such as 2 and 8) are written through setModifiers. Updates to this bit
   * must keep them intact.
   */
  private static final int LISTENERS_REGISTERED = 0x0010;

  private MDocument mMDocument;
  private Element mBeanMetadata;
  private ExtendedMetadata mMDX;
  /**
   * Every content starts in the shared read-only state.
   */
  private MOState mMOState = MOSharedState.getSharedInstance();
  private Document mDOMMetadata;
  private Map mClientObjectMap;
  private MDSInstance mMDSInstance;
  private MDSContext mMDSContext;
  private MOReference mMOReference;
  private ContentModelPipeline mPipeline;

  private int mFlags;
}
