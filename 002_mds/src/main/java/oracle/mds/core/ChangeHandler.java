/*
 * Collects change events for one metadata object and turns them into the documents to save. Built
 * from a content pipeline, it finds the tip document and an optional translation document among
 * the pipeline's builders, and routes events through change event processors that are created on
 * first use. Built from a DOM or a JAXB bean, it only records that something changed. While mPMode
 * is PROCESS_ON_DEMAND, events wait in mChangeList until getDocsToSave replays them; that call
 * also clears the change and new flags.
 */
package oracle.mds.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.Element;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.model.BaseDocBuilder;
import oracle.mds.internal.model.ContentModelBuilder;
import oracle.mds.internal.model.ContentModelPipeline;
import oracle.mds.internal.model.CustDocBuilder;
import oracle.mds.internal.model.CustTransContentBuilder;
import oracle.mds.internal.model.TranslationDocBuilder;
import oracle.mds.internal.model.event.ChangeEvent;
import oracle.mds.internal.model.event.ChangeEventListener;
import oracle.mds.internal.type.annotation.TypeAnnotationProvider;
import oracle.mds.internal.update.BaseDocChangeEventProcessor;
import oracle.mds.internal.update.ChangeEventProcessor;
import oracle.mds.internal.update.ChangeList;
import oracle.mds.internal.update.CustDocChangeEventProcessor;
import oracle.mds.internal.update.DefaultUpdateDocument;
import oracle.mds.internal.update.TransDocChangeEventProcessor;
import oracle.mds.internal.update.UpdateDocument;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PDocument;

import org.w3c.dom.Document;

class ChangeHandler implements ChangeEventListener  {


    /**
     * Only this constructor enables event processors; the others leave mShouldUseEventProcessors
     * false, so their events just mark the object changed.
     */
    ChangeHandler(MDSInstance mdsInstance, MOName moName, ContentModelPipeline cmp) {
      mMOName = moName;
      mMDSInstance=mdsInstance;
      setLayerDetails(cmp);
      mShouldUseEventProcessors=true;
    }
  

    ChangeHandler(MDSInstance mdsInstance, MOName moName, PDocument pd, Document document) {
        mMOName = moName;
        mMDSInstance=mdsInstance;
        mTipXmlPDoc = pd;
        mBaseMetadataDOM = document;
    }

    ChangeHandler(MDSInstance mdsInstance, MOName moName, Document document) {
        mMOName = moName;
        mMDSInstance=mdsInstance;
        mBaseMetadataDOM = document;
        mIsNew = true;
    }

    ChangeHandler(MDSInstance mdsInstance, MOName moName, Element beanDocument) {
        mMOName = moName;
        mMDSInstance=mdsInstance;
        mBeanMetadata = beanDocument;
        mShouldUseEventProcessors=false;
        mIsNew = true;
    }

    /**
     * With processors enabled, an event is either processed at once or queued, depending on
     * mPMode; processing creates the processors on the first call.
     */
    public void handleChangeEvent(ChangeEvent changeEvent) throws MDSException {

        if(changeEvent == null) {
          throw new NullPointerException();
        }
      
        if(!mShouldUseEventProcessors) {
          mHasChanges=true;
          return;
        }
      
        mHasChanges = true;
        if(mShouldUseEventProcessors) {
          if(mPMode == ProcessingMode.PROCESS_IMMEDIATE) {
            processEvent(changeEvent);
          } else {
            mChangeList.addEvent(changeEvent);
          }
        }
    }


    /**
     * A bean with no DOM counts as changed even when no event arrived, so objects made from a JAXB
     * bean are always reported as changed.
     */
    boolean hasChanges() {  
        if(mBeanMetadata != null && mBaseMetadataDOM == null) {
            return true;
        }
        return mHasChanges || mIsNew;
    }

    /**
     * Without processors, one DefaultUpdateDocument is built from the tip PDocument and the base
     * DOM, which is marshalled from the bean if there is one. With processors, queued events are
     * replayed first; the tip document is then returned, followed by the translation document if
     * that processor produced one.
     */
    UpdateDocument[] getDocsToSave() throws MDSIOException {
      UpdateDocument[] udArr = null;
      if(!mShouldUseEventProcessors) {  
            UpdateDocument ud = 
              new DefaultUpdateDocument(mMOName, mTipXmlPDoc, getBaseDocumentDOM(), null, mIsNew, hasChanges());    
            udArr = new UpdateDocument[1];
            udArr[0] = ud;
      } else {
            
            udArr = new UpdateDocument[0];
            if (mPMode == ProcessingMode.PROCESS_ON_DEMAND) {
                processChanges();
            }
            UpdateDocument tipDoc = mTipXmlChangeEventProcessor.getUpdateDocument();
            UpdateDocument transDoc = (mTransDocChangeEventProcessor == null) ? null :
                mTransDocChangeEventProcessor.getUpdateDocument();
            UpdateDocument[] tmpArray = null;
            if (transDoc != null) {
                UpdateDocument[] tempArr = {tipDoc, transDoc};
                tmpArray = tempArr;
            } else {
                UpdateDocument[] tempArr = {tipDoc};
                tmpArray = tempArr;
            }
            udArr = tmpArray;
        }
        // The flags are cleared only after the documents are built, because hasChanges() above
        // must still see them.
        mHasChanges = false;
        mIsNew = false;
        return udArr;
    }

    
    
    /**
     * Marshals the bean into a new namespace-aware DOM on each call, using the instance's bean
     * context path. JAXB and parser setup failures are wrapped in MDSRuntimeException carrying the
     * object's absolute name. Without a bean, the stored DOM is returned as is.
     */
    Document getBaseDocumentDOM() throws MDSRuntimeException {
        Document doc = null;
        if (mBeanMetadata != null) {
          try {
            JAXBContext jc = JAXBContext.newInstance(mMDSInstance.getBeanContextPath());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.newDocument();

            Marshaller marshaller = jc.createMarshaller();
            marshaller.setProperty("jaxb.formatted.output", Boolean.TRUE);
            marshaller.marshal(mBeanMetadata, doc);
          } catch (JAXBException e) {
            throw new MDSRuntimeException(e, "MARSHALLING_FAILED", new Object[] { mMOName.getAbsoluteName() });
          } catch (ParserConfigurationException e) {
            throw new MDSRuntimeException(e, "MARSHALLING_FAILED", new Object[] { mMOName.getAbsoluteName() });
          }
        } else {
            doc = mBaseMetadataDOM;
        }
      
        return doc;
    }

    void setTipPDocument(PDocument tipPDoc) {
        mTipXmlPDoc = tipPDoc;
    }
   
    /**
     * A metadata object tip name gets a base document processor, and a customization tip name gets
     * a customization processor. That processor is built from the name alone while no tip
     * PDocument exists yet. A translation processor is added only when the pipeline named a
     * translation document.
     */
    private void initChangeEventProcessors() throws MDSIOException {
        //Create a TIP document processor.
        if(mTipXmlDocName.isMetadataObjectName()) {
            mTipXmlChangeEventProcessor = new BaseDocChangeEventProcessor(mTipXmlPDoc);
        } else if(mTipXmlDocName.isCustomizationName()) {
            if (mTipXmlPDoc == null) {
                mTipXmlChangeEventProcessor = new CustDocChangeEventProcessor(mTipXmlDocName, mMOName);
            } else {
                mTipXmlChangeEventProcessor = new CustDocChangeEventProcessor(mTipXmlPDoc, mMOName);
            }
        }
         
        if(mTransDocName != null) {
            TypeAnnotationProvider taProvider = TypeAnnotationProvider.getOrCreateInstance(mMDSInstance.getTypeManager());
            if( mTransPD == null ) {
                mTransDocChangeEventProcessor = new TransDocChangeEventProcessor(taProvider, mTransDocName, mTipXmlDocName);
            } else {
                mTransDocChangeEventProcessor = new TransDocChangeEventProcessor(taProvider, mTransPD, mTipXmlDocName);
            }
        }
        mEventProcessorsInitialized = true;
    }
  
  
    private void processChanges() throws MDSIOException {
        if(!mShouldUseEventProcessors) {
          return;
        }
        
        if(!mEventProcessorsInitialized) {
            initChangeEventProcessors();
        }
      
        // Events are copied in list order into an array sized from the list, sent as one batch,
        // and the queue is emptied so they are not replayed on the next save.
        Iterator it = mChangeList.getChangeEvents();
        ChangeEvent[] eventArray = new ChangeEvent[mChangeList.size()];
        int i = 0;
        while (it.hasNext()) {
                eventArray[i] = (ChangeEvent)it.next();
                i++;
        }
        sendChangeEventToCEP(eventArray);
        mChangeList.clear();
    }


    private void processEvent(ChangeEvent c) throws MDSIOException {
        if(!mShouldUseEventProcessors) {
          return;
        }
        
        if(!mEventProcessorsInitialized) {
            initChangeEventProcessors();
        }
          
        ChangeEvent[] ce = new ChangeEvent[1];
        ce[0] = c;
        sendChangeEventToCEP(ce);
    }
  
    private void sendChangeEventToCEP(ChangeEvent[] ce) {
        // Translatable attribute changes go to the translation processor, the others to the tip.
        if (mTransDocChangeEventProcessor != null) {
            TransDocChangeEventProcessor trans = (TransDocChangeEventProcessor)mTransDocChangeEventProcessor;
            trans.process(ce);
            List rest = new ArrayList();
            // The translation processor has already received the full batch; for events [a, b]
            // where only a is translatable, the tip processor then receives just [b].
            for (int i = 0; i < ce.length; i++) {
                if (!trans.isTranslatable(ce[i])) {
                    rest.add(ce[i]);
                }
            }
            ce = (ChangeEvent[])rest.toArray(new ChangeEvent[rest.size()]);
        }
        mTipXmlChangeEventProcessor.process(ce);
    }

    /**
     * The pipeline must be non-empty and start with a BaseDocBuilder; its last builder decides
     * which documents act as tip and translation.
     */
    private void setLayerDetails(ContentModelPipeline cmp) {
      List cmList = cmp.getBuilderList();
      int modelCount = (cmList == null) ? 0 : cmList.size();
      
      if( (cmList == null) || (modelCount == 0) ) {
        throw new MDSRuntimeException("EMPTY_PIPELINE", null); // THis should never happen
      }
      
      ContentModelBuilder cmb = (ContentModelBuilder)cmList.get(modelCount-1);
      
      if(!(cmList.get(0) instanceof BaseDocBuilder)) {
        throw new MDSRuntimeException("INVALID_PIPELINE", null); // THis should never happen
      }
      
      BaseDocBuilder baseDocBuilder = (BaseDocBuilder)cmList.get(0);
      
      // Combined customization and translation: the primary builder supplies the tip customization
      // document, and the secondary supplies the translation document and locale.
      if (cmb instanceof CustTransContentBuilder) {
          CustTransContentBuilder ct = (CustTransContentBuilder)cmb;
          CustDocBuilder tipBuilder = (CustDocBuilder)ct.getPrimaryBuilder();
          TranslationDocBuilder transBuilder = (TranslationDocBuilder)ct.getSecondaryBuilder();
          mTipXmlDocName = tipBuilder.getDocumentName();
          mTipXmlPDoc = tipBuilder.getPDocument();
          mTransDocName = transBuilder.getDocumentName();
          mTransPD = transBuilder.getPDocument();
          mLocale = transBuilder.getLocale();
      } else if (cmb instanceof CustDocBuilder) {
          CustDocBuilder tipBuilder = (CustDocBuilder)cmb;
          mTipXmlDocName = tipBuilder.getDocumentName();
          mTipXmlPDoc = tipBuilder.getPDocument();
      } else if (cmb instanceof TranslationDocBuilder) {
          TranslationDocBuilder transBuilder = (TranslationDocBuilder)cmb;
          mTipXmlDocName = baseDocBuilder.getDocumentName();
          mTipXmlPDoc = baseDocBuilder.getPDocument();
          mTransDocName = transBuilder.getDocumentName();
          mTransPD = transBuilder.getPDocument();  
          mLocale = transBuilder.getLocale();
      }
    }  

    /**
     * Constants used as an enumeration and compared with ==.
     */
    static final class ProcessingMode {
        public static final ProcessingMode PROCESS_IMMEDIATE = new ProcessingMode();
        public static final ProcessingMode PROCESS_ON_DEMAND = new ProcessingMode();
    }

    static final class CompactMode {
        public static final CompactMode NO_COMPACTION     = new CompactMode();
        public static final CompactMode COMPACT_LOCAL     = new CompactMode();
        public static final CompactMode COMPACT_DOCUMENT  = new CompactMode();
    }
    
    
    /**
     * Starting in on-demand mode means events are queued until getDocsToSave replays them.
     */
    private ProcessingMode mPMode = ProcessingMode.PROCESS_ON_DEMAND;


    private Element mBeanMetadata;
    private Document mBaseMetadataDOM;
    private MOName mMOName;

    private DocumentName mTipXmlDocName;
    private DocumentName mTransDocName;
    // TODO: Should we really hold onto the persistence layer objects?
    private PDocument mTipXmlPDoc;
    private PDocument mTransPD;

    private Locale mLocale;

    private MDSInstance mMDSInstance;

    private ChangeEventProcessor mTipXmlChangeEventProcessor;
    private ChangeEventProcessor mTransDocChangeEventProcessor;

    /**
     * Events waiting for the next save in on-demand mode; emptied after each replay.
     */
    private ChangeList mChangeList = new ChangeList();

    private boolean mHasChanges;
    
    private boolean mIsNew;

    private boolean mShouldUseEventProcessors;
    
    /**
     * Set once the processors exist, so processEvent and processChanges create them only once.
     */
    private boolean mEventProcessorsInitialized;

}
