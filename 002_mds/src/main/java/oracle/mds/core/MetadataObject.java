package oracle.mds.core;

import java.util.Iterator;
import java.util.Locale;

import javax.xml.bind.Element;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.mds.cust.CustClassList;
import oracle.mds.internal.cache.LayeredCache;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.cust.CustomizationLayer;
import oracle.mds.internal.cust.CustomizationUtils;
import oracle.mds.internal.melement.MDocument;
import oracle.mds.internal.model.BaseDocBuilder;
import oracle.mds.internal.model.ContentModelBuilder;
import oracle.mds.internal.model.ContentModelPipeline;
import oracle.mds.internal.model.CustDocBuilder;
import oracle.mds.internal.model.CustTransContentBuilder;
import oracle.mds.internal.model.TranslationDocBuilder;
import oracle.mds.melement.MElement;
import oracle.mds.persistence.PManager;
import oracle.mds.query.Condition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.Query;
import oracle.mds.query.ReferenceCondition;
import oracle.mds.query.SearchResult;
import oracle.mds.type.TypeManager;

import org.w3c.dom.Document;

/**
  An MDS <code>MetadataObject</code> represents the contents of a metadata
  resource identified by an <code>MDSReference</code> and
  loaded into memory via an <code>MDSInstance</code>.
  The contents of the metadata resource are gathered into an MDS content
  model that includes the contents of any customization layers
  or translations associated with the resource.

  @see ModelDocument
*/
public class MetadataObject
{
  /**
   * Create a pipeline containing only the base document builder for
   * the given name.
   *
   * @param instance MDSInstance
   * @param name MOName
   * @return pipeline with the base document builder
   * @exception MetadataNotFoundException if ref could not be found
   */
  static ContentModelPipeline createBasePipeline(
    MDSInstance instance,
    MOName name)
    throws MetadataNotFoundException
  {
    // The returned pipeline holds exactly one builder, the BaseDocBuilder at index 0. getBaseMO
    // and createPipeline both read it from that position.
    PManager pm = instance.getPersistenceManager();
    TypeManager tm = instance.getTypeManager();
    MDSReference ref = name.getMDSReference();

    BaseDocBuilder bdBuilder = new BaseDocBuilder(pm, tm, ref);
    ContentModelPipeline pipeline = new ContentModelPipeline();
    pipeline.addContentModelBuilder(bdBuilder);
    return pipeline;
  }

  /**
   * Get the BaseMO (i.e. template) portion of an MO.
   * A BaseMO is the unmodified metadata object from the repository.
   * It represents metadata defined for resource at a specific MDSReference.
   *
   * @param instance MDSInstance
   * @param context MDSContext
   * @param name MOName
   * @return holder containing MO having no cust layer merged.
   * @exception MetadataNotFoundException if ref could not be found
   */
  static BaseMOHolder getBaseMO(
    MDSInstance instance,
    MDSContext context,
    MOName name)
    throws MetadataNotFoundException
  {
    MetadataObject baseMO = null;
    boolean cacheHit = true;
    LayeredCache cache = instance.getCache();
    ContentModelPipeline pipeline = createBasePipeline(instance, name);
    if (cache != null)
    {
      // The cache is keyed by the pipeline's builder list. A null result means a miss, and a null
      // cache counts as a miss.
      baseMO = (MetadataObject)cache.get(context, pipeline.getBuilderList());
    }

    if (baseMO == null)
    {
      cacheHit = false;
      // Index 0 is the BaseDocBuilder added by createBasePipeline.
      BaseDocBuilder docBuilder = (BaseDocBuilder)pipeline.getBuilderList().get(0);

      // A missing persisted document is reported as not found before any content is built.
      if (docBuilder.getPDocument() == null)
      {
        throw new MetadataNotFoundException(name.getMDSReference());
      }

      MOContent content = new MOContent(instance, context, name, pipeline);
      baseMO = new MetadataObject(content);
    }

    // cacheHit is false whenever the object was built here, including when there is no cache at
    // all.
    return new BaseMOHolder(baseMO, cacheHit);
  }


  ////////////////////////////////////////////////////////////////////////////
  // Public instance methods
  ////////////////////////////////////////////////////////////////////////////

  /**
    Get the contents of this <code>MetadataObject</code> as a bean
    object serialized from this metadata object.
    @return bean object
  */
  public Element getBean()
  {
    return (mMOContent.getBean());
  }

  /**
    Return a client-specific object that has previously been stored.  Objects
    stored are uniquely identified with a key.
    @param key unique object key
    @return client-specific object; returns null if not found
  */
  public synchronized Object getClientObject(Object key)
  {
    // Client objects are read and written while holding this object's lock.
    return (mMOContent.getClientObject(key));
  }

  /**
    Get the contents of this <code>MetadataObject</code> as a serialized
    DOM document.
    @return DOM document
  */
  public org.w3c.dom.Document getDocument()
  {
    return (mMOContent.getDocument());
  }

  /**
    Get the <code>ExtendedMetadata</code> object associated with this
    metadata object.

    @return <code>ExtendedMetadata</code> object associated with the
      metadata object

    @see ExtendedMetadata
    @see EMType
    @see oracle.mds.core.MDSSession#updatePermanent
  */
  public synchronized ExtendedMetadata getExtendedMetadata()
  {
    return (getMOContent().getExtendedMetadata());
  }

  /**
    Get the <code>MDSInstance</code> within which this metadata object is
    loaded.

    @return <code>MDSInstance</code> containing this metadata object
  */
  public MDSInstance getMDSInstance()
  {
     return mMOContent.getMDSInstance();
  }

  /**
    Get the content model corresponding to this object.

    Not intended for public use.
  */
  public MElement getMElement()
  {
    // A missing document gives null instead of an exception.
    if (mMOContent.getMDocument() == null)
      return (null);   // return null if a document does not exist.

    return mMOContent.getMDocument().getTopElement();
  }

  /**
   * Get the matching element inside 'root'.
   * @param root null if 'top element'
   * @param matchQName qname to match against the node name
   * @return matched descendant element
   */
  public MElement getMElement(MElement root, String matchQName)
  {
    MDocument md = mMOContent.getMDocument();
    // The match must be root itself or one of its descendants. A match elsewhere in the document
    // is discarded and null is returned.
    MElement matchElement = md.getElement(matchQName);

    // valid if matched and descendant of 'root'
    root = (root == null) ? md.getTopElement() : root;
    if ((matchElement != null) &&
        (matchElement != root) &&
        !md.isDescendant(root, matchElement))
    {
      matchElement = null;
    }

    return matchElement;
  }

  /**
    Get the name of this <code>MetadataObject</code>.
    @return reference name
  */
  public String getName()
  {
    return (mMOContent.getMOReference().getName());
  }

  /**
    Get the reference (<code>MOReference</code>) of this
    <code>MetadataObject</code>.

    @return object reference
  */
  public MOReference getReference()
  {
    return (mMOContent.getMOReference());
  }

  /**
    Get an iterator over a collection of all metadata objects that refer
    to this object.

    @param condition object that further constrains search (may be null)
    @return iterator over metadata objects
  */
  public Iterator getReferencingObjects(Condition condition)
  {
    // Construct query to find referencing objects.
    ReferenceCondition refCondition =
      new ReferenceCondition(getReference().getMOName().getMDSReference());
    Query query;

    // A null condition means the search uses the reference condition alone.
    if (condition != null)
    {
      query =
        Query.create(getMDSInstance(),
                     refCondition.and(condition));
    }
    else
    {
      query =
        Query.create(getMDSInstance(), refCondition);
    }

    return (query.listObjects());
  }

  /**
    Get the base element definition to which this object conforms.

    Returns the root element type definition of the content associated with this
    object.  For example, if the contents is a work flow document, this method
    returns the element definition for <b>rootFlow</b> element.

    @return base element definition, or null if the type is unknown

    @see oracle.bali.xml.model.ModelDocument#getRootElement()
    @see oracle.bali.xml.model.XmlObject#getXmlDef
  */
  public ElementDef getTypeDef()
  {
    // The type name may be null when neither the content nor the repository reveals it. In that
    // case no definition is looked up.
    String qname = getTypeQName();
    String nameSpace = getTypeNamespaceURI();

    // Get root element from the type manager.
    if (qname != null)
      return (getMDSInstance().getTypeManager().getElementDef(nameSpace, qname));
    else
      return null;
  }

  /**
   * Utility for getting type namespace of this object
   */
  public String getTypeNamespaceURI()
  {
    // - Determine typeQName attributes if not already done so.
    getTypeInfoFromQuery();
    return mTypeNameSpace;
  }


  /**
   * Qualified name of the type of this object
   * @return null if not found
   */
  public String getTypeQName()
  {
    // - Determine typeQName attributes if not already done so.
    getTypeInfoFromQuery();
    return mTypeQName;
  }

  /**
    Get the hash code for this metadata object.

    @return hash code
  */
  public int hashCode()
  {
    // Only the name feeds the hash, so objects with the same name share a hash code.
    return (getName().hashCode());
  }

  /**
    Return true if metadata object is <em>mutable</em>. In this context, it
    means the internal contents of this metadata object may be modified in
    memory.

    @return true if the metadata object is <i>mutable</i>, false otherwise
  */
  public boolean isMutable()
  {
    return mMOContent.isMutable();
  }

  /**
    Return true if the metadata object is new, that is, it does not exist in
    the MDS repository. This method returns false if the metadata
    object is <em>not</em> mutable.

    @return true if the metadata object is <i>new</i>, false otherwise

    @see oracle.mds.core.MDSSession#createTemporary(MOReference,ModelDocument)
    @see oracle.mds.core.MDSSession#updatePermanent(oracle.mds.persistence.PersistenceService,MetadataObject)
    @see oracle.mds.core.MDSSession#isUpdateMode()
    @see #isUpdated
  */
  public boolean isNew()
  {
    boolean isNewObject = false;
    if (isMutable())
    {
      // Mutable content is handled as UpdateableMOContent. Immutable objects always report false.
      isNewObject = ((UpdateableMOContent)mMOContent).isNew();
    }
    return isNewObject;
  }

  /**
    Return true if the metadata object in this update session has been
    updated. Returns false if this <code>MetadataObject</code> is not
    mutable, or if its content is not in update mode.

    @return true if the metadata object has been updated, false otherwise.

    @see oracle.mds.core.MDSSession#isUpdateMode
    @see #isNew
  */
  public boolean isUpdated()
  {
    boolean status = false;

    if (isMutable())
    {
      UpdateableMOContent umc = (UpdateableMOContent)mMOContent;
      // Both update mode and the dirty flag must hold. Dirty content outside update mode reports
      // false.
      if ((umc.isUpdateMode() == true) && (umc.isDirty() == true))
      {
        status = true;
      }
    }
    return status;
  }

  /**
   * Get the last modified timestamp of this object.
   * @return timestamp in millisecond since 01/01/1970.
   */
  public long lastModified()
  {
    return mMOContent.lastModified();
  }

  /**
    Save a client-specific object. The object is uniquely identified with
    a key.

    @param key unique key
    @param obj client-specific object
  */
  public synchronized void setClientObject(Object key, Object obj)
  {
    mMOContent.setClientObject(key, obj);
  }

  public String toString()
  {
    return mMOContent.toString();
  }


  ////////////////////////////////////////////////////////////////////////////
  // Package protected methods
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Creates a content model pipeline for the specified MO by merging different
   * customization layers and translations.
   *
   * @param mdsInstance MDSInstance
   * @param mdsSession MDSSession (restricted)
   * @param baseMO BaseMO
   * @param custClassList CustClassList
   * @param locale locale
   * @return pipeline
   * @throws MetadataNotFoundException if MO not found
   */
  static ContentModelPipeline createPipeline(
    MDSInstance mdsInstance,
    RestrictedSession mdsSession,
    MetadataObject baseMO,
    CustClassList custClassList, Locale locale)
    throws MetadataNotFoundException
  {
    MOName base = baseMO.getReference().getMOName();
    ContentModelPipeline pipeline = new ContentModelPipeline();
    // The base builder is taken from the base object's own pipeline. It is not recreated.
    pipeline.addContentModelBuilder(
      (ContentModelBuilder)baseMO.getMOContent().getPipeline().getBuilderList().get(0));
    PManager pm = mdsInstance.getPersistenceManager();
    TypeManager tm = mdsInstance.getTypeManager();

    TranslationDocBuilder tmssb = null;
    // Builders are added in a fixed order: base, then base translation, then each customization
    // class in list order with its layers in iterator order.
    if (locale != null)
    {
      tmssb = new TranslationDocBuilder(pm, tm, locale, base);
      pipeline.addContentModelBuilder(tmssb);
    }

    if (custClassList != null)
    {
      int ncl = custClassList.size();
      for (int i = 0; i < ncl; i++)
      {
        Iterator clIt = CustomizationUtils.getCLIterator(
          mdsSession,
          baseMO,
          custClassList.item(i));
        // A null iterator means this customization class contributes no layers.
        if (clIt != null)
        {
          while (clIt.hasNext())
          {
            CustomizationLayer cl = (CustomizationLayer)clIt.next();
            CustDocBuilder custBuilder =
              new CustDocBuilder(pm, tm, cl.getRef(),cl.getCacheHint());
            if (locale != null)
            {
              // if current cust has translation, also add
              TranslationDocBuilder trbuilder =
                new TranslationDocBuilder(pm, tm, locale, cl.getRef());
              // With a locale, each layer and its translation are added as one combined builder.
              // Either way the pipeline gets one entry per layer.
              pipeline.addContentModelBuilder(
                new CustTransContentBuilder(custBuilder, trbuilder));
            }
            else
            {
              // no translation, just add this customization
              pipeline.addContentModelBuilder(custBuilder);
            }
          }
        }
      }
    }

    return (pipeline);
  }

  /**
   * Get MOContent for this MO
   *
   * @return MO Content
   */
  MOContent getMOContent()
  {
    return (mMOContent);
  }

  /**
   * Trivial constructor.
   * @param moContent
   */
  MetadataObject(MOContent moContent)
  {
    mMOContent = moContent;
  }

  /**
   * Set MO Content of this MO object.
   * @param content
   */
  void setMOContent(MOContent content)
  {
    mMOContent = content;
  }

  /**
   * Get the matching MetadataObject given the parameters.
   *
   * @param instance MDSInstance
   * @param session MDSSession
   * @param baseMO BaseMO
   * @param custClassList CustClassList
   * @param locale  Locale
   * @return MO
   * @exception MetadataNotFoundException if ref could not be found
   */
  static MetadataObject findMO(
    MDSInstance instance,
    MDSSession session,
    BaseMOHolder baseMO,
    CustClassList custClassList,
    Locale locale)
    throws MetadataNotFoundException
  {
    // Only the object at index 0 of findMOInfo's result is returned. The pipeline is dropped.
    RestrictedSession rsession = session.getRestrictedSession();

    // compute MetaDataObject
    MetadataObject mo = (MetadataObject)
      findMOInfo(instance, session.getMDSContext(), rsession,
                 baseMO, custClassList, locale)[0];
    return mo;
  }


  /**
   * Get the matching MetadataObject given the parameters.
   * This allows access to the pipeline associated with the retrieved
   * MO.
   *
   * @param instance MDSInstance
   * @param context MDSContext
   * @param mdsSession Restricted Session
   * @param baseMO BaseMO
   * @param custClassList CustClassList
   * @param locale  Locale
   * @return [] => MO, pipelineIfAvailable
   * @exception MetadataNotFoundException if ref could not be found
   */
  static Object[] findMOInfo(
    MDSInstance instance,
    MDSContext context,
    RestrictedSession mdsSession,
    BaseMOHolder baseMO,
    CustClassList custClassList,
    Locale locale)
    throws MetadataNotFoundException
  {
    // Index 0 holds the MetadataObject and index 1 the pipeline that produced it.
    Object[] retObjects = new Object[2];
    MetadataObject mo = null;
    MetadataObject baseONoTranslation = baseMO.getBaseMO();

    // With no customization and no locale, the base object itself is returned together with its
    // own single-builder pipeline.
    if ((custClassList == null) && (locale == null))
    {
      // make sure if value is from cache
      baseMO.ensureCached();

      // no customization and no translation, return template
      retObjects[0] = baseONoTranslation;
      retObjects[1] = baseONoTranslation.getMOContent().getPipeline();
      return retObjects;
    }

    // 1) check if the layered cache
    LayeredCache cache = instance.getCache();

    // 2) get pipeline
    ContentModelPipeline pipeline =
      createPipeline(
        instance, mdsSession, baseONoTranslation, custClassList, locale);

    // if the BaseMO is already in cache, then we don't need to
    // track the dependencies of the MO returned
    // in the subsequent 'get' call
    if (baseONoTranslation.getMOContent().containsCachedMetadata())
    {
      // Base content that already holds cached metadata is marked cached before the cache lookup
      // below.
      baseMO.ensureCached();
    }

    // Without a cache, every call builds a new MetadataObject from the pipeline.
    if (cache == null)
    {
      // construct MO
      // get the final content model
      // create the MetadataObject
      MOName base = baseONoTranslation.getReference().getMOName();
      MOContent content = new MOContent(instance, context, base, pipeline);
      mo = new MetadataObject(content);
    }
    else
    {
      // The value provider builds the object on a cache miss. The key is the builder list of the
      // full pipeline.
      mo = (MetadataObject)cache.get(
        context,
        pipeline.getBuilderList(),
        new MOValueProvider(context, baseONoTranslation));
    }

    retObjects[0] = mo;
    retObjects[1] = pipeline;
    return retObjects;
  }


  ////////////////////////////////////////////////////////////////////////////
  // Private methods
  ////////////////////////////////////////////////////////////////////////////


  private synchronized void getTypeInfoFromQuery()
  {
    // lazily retrieve first time
    if (mNeedGetTypeInfo)
    {
      // The flag is cleared before the lookup, so a lookup that finds nothing or throws is not
      // retried. The type fields then stay null.
      mNeedGetTypeInfo = false;

      // use root element name of the content if known
      QualifiedName qname = getMOContent().getRootQualifiedName();

      if (qname != null)
      {
        // A known root name avoids a repository query.
        mTypeQName = qname.getName();
        mTypeNameSpace = qname.getNamespace();
      }
      else
      {
        // otherwise query the repository by name to determine type
        // information
        MOName name = getReference().getMOName();
        String packageName = name.getPackageName();
        String objectName = name.getLocalName();

        NameCondition condition = new NameCondition(packageName, objectName);
        Query query = Query.create(mMOContent.getMDSInstance(), condition, false);

        // Get info on the first resource matching the search.
        Iterator i = query.listDocuments();
        // Only the first search result is used. With no result the type stays null and getTypeDef
        // returns null.
        if (i.hasNext())
        {
          SearchResult res = (SearchResult)i.next();
          mTypeQName = res.getRootElementName();
          mTypeNameSpace = res.getRootElementNameNS();
        }
        // The query is closed once the first result has been read.
        query.close();
      }
    }
  }

  // MetadataObject instance members
  private boolean mNeedGetTypeInfo = true;
  private MOContent mMOContent;
  private ExtendedMetadata mMDX;
  private String mTypeQName;
  private String mTypeNameSpace;
}
