/*
 * Holds the writable content of one metadata object within a transaction and delegates reads to a
 * shared, field-free MOState chosen by how the content was made. Content built from a DOM or a
 * bean is new and attaches its listeners at once. Content made over a read-only object starts in
 * MOTxnState with no listeners. saveMOContent writes each changed document and extended metadata
 * through a PTransaction, then marks the object as no longer new.
 */
package oracle.mds.core;

import java.util.List;

import javax.xml.bind.Element;

import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.melement.MDocument;
import oracle.mds.internal.model.ContentModelPipeline;
import oracle.mds.internal.model.CustDocBuilder;
import oracle.mds.internal.model.CustTransContentBuilder;
import oracle.mds.internal.model.DefaultContentModelBuilder;
import oracle.mds.internal.model.TranslationDocBuilder;
import oracle.mds.internal.model.event.ChangeEventDispatcher;
import oracle.mds.internal.update.UpdateDocument;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.PManager;
import oracle.mds.persistence.PTransaction;

import org.w3c.dom.Document;

/**
 * Writable content of a metadata object inside one MDSTransaction: a new object, or a copy of a
 * read-only object whose first read clones the shared document.
 * <p>Modifier bits: 8 = changes cancelled (the content reads as null), 2 = detached content read
 * again, 0x10 = listeners registered. Layers in edit: 2 = the base document itself (new objects
 * and objects read without layers), 8 = the base under a translation, 0x10 = a customization
 * layer.
 */
class UpdateableMOContent extends MOContent implements Cloneable
{
  UpdateableMOContent(MDSInstance mdsInstance, MDSContext mdsCtx, MOName moName, Document dom)
  {
    super(mdsInstance, mdsCtx, moName, dom);
    mIsNew = true;
    // The state is set before attachListeners, because the listeners are attached by the new
    // state.
    setMOStateInternal(MODOMTxnState.getSharedInstance());
    getMOState().attachListeners(this);
  }

  UpdateableMOContent(MDSInstance mdsInstance, MDSContext mdsCtx, MOName moName, Element bean)
  {
    super(mdsInstance, mdsCtx, moName, bean);
    mIsNew = true;
    setMOStateInternal(MOBeanTxnState.getSharedInstance());
    getMOState().attachListeners(this);
  }

  UpdateableMOContent(MOContent readOnly, ContentModelPipeline pipeline, MOEventListener listener)
  {
    super(readOnly.getMDSInstance(), readOnly.getMDSContext(), readOnly.getMOName(), pipeline);
    mReadOnly = readOnly;
    mListener = listener;
    // mIsNew stays false here, so a save writes over the stored documents unless the persistence
    // manager has none under that name.
    setMOStateInternal(MOTxnState.getSharedInstance());
  }

  public Object clone() throws CloneNotSupportedException
  {
    // The copy starts again from the read-only content: the edits of this one are not carried.
    UpdateableMOContent copy = (UpdateableMOContent)super.clone();
    copy.setDOMContent(null);
    copy.setBeanContent(null);
    copy.setExtendedMetadata(null);
    copy.setModifiers(0);
    // Being a shallow clone, the copy still shares mReadOnly, mListener and mIsNew with this
    // content.
    copy.mChangeHandler = null;
    copy.mDispatcher = null;
    copy.setMOStateInternal(MOTxnState.getSharedInstance());
    return copy;
  }

  boolean isMutable()
  {
    return true;
  }

  boolean isNew()
  {
    return mIsNew;
  }

  boolean isDirty()
  {
    // This is false until a ChangeHandler is set, whatever was edited before that.
    return (mChangeHandler != null) && mChangeHandler.hasChanges();
  }

  boolean isMDXDirty()
  {
    ExtendedMetadata mdx = getCachedExtendedMetadata();
    // Only the extended metadata already cached counts. Either bit 2 or bit 4 in its modifiers
    // marks it for saving.
    return (mdx != null) && ((mdx.getModifiers() & (2 | 4)) != 0);
  }

  boolean isUpdateMode()
  {
    // This stays true until cancelChanges sets bit 8.
    return (getModifiers() & 8) == 0;
  }

  int getLayersInEdit()
  {
    ContentModelPipeline pipeline = getPipeline();
    if (pipeline == null)
    {
      return 2;
    }
    List builders = pipeline.getBuilderList();
    // The last builder decides the result. For example, a pipeline ending in a
    // TranslationDocBuilder gives 8, one ending in a CustDocBuilder gives 0x10, and no pipeline
    // gives 2.
    Object tip = builders.get(builders.size() - 1);
    if ((tip instanceof CustDocBuilder) || (tip instanceof CustTransContentBuilder))
    {
      return 0x10;
    }
    if (tip instanceof TranslationDocBuilder)
    {
      return 8;
    }
    return 2;
  }

  MOContent getReadOnlyMOContent()
  {
    return mReadOnly;
  }

  PDocument getBasePDocumentToSave()
  {
    // This requires a pipeline whose first builder is a DefaultContentModelBuilder; any other
    // builder there makes the cast throw.
    return ((DefaultContentModelBuilder)getPipeline().getBuilderList().get(0)).getPDocument();
  }

  ChangeHandler getChangeHandler()
  {
    return mChangeHandler;
  }

  void setChangeHandler(ChangeHandler changeHandler)
  {
    mChangeHandler = changeHandler;
  }

  ChangeEventDispatcher getDispatcher()
  {
    return mDispatcher;
  }

  void setDispatcher(ChangeEventDispatcher dispatcher)
  {
    mDispatcher = dispatcher;
  }

  MOEventListener getListener()
  {
    return mListener;
  }

  Document getDocument()
  {
    return getMOState().getDocument(this);
  }

  Element getBean()
  {
    return getMOState().getBean(this);
  }

  MDocument getMDocument()
  {
    return getMOState().getMDocument(this);
  }

  /**
   * Stops tracking changes; the content then reads as null.
   */
  void cancelChanges()
  {
    // Listeners are detached through the current state before it is replaced, since detaching
    // depends on that state.
    getMOState().detachListeners(this);
    setMOState(MODetachedTxnState.getSharedInstance());
    setModifiers(getModifiers() | 8);
  }

  /**
   * Writes the changed documents (base, customization or translation) and a changed extended
   * metadata document through the transaction.
   */
  void saveMOContent(PTransaction pTxn) throws MDSIOException
  {
    if (isDirty())
    {
      UpdateDocument[] docs = mChangeHandler.getDocsToSave();
      for (int i = 0; i < docs.length; i++)
      {
        // Slots for layers that were not edited may be null or unchanged, and those are skipped.
        if ((docs[i] != null) && docs[i].hasChanges())
        {
          save(pTxn, docs[i].getDocumentName(), docs[i].getPDocument(), docs[i].getDocument());
        }
      }
    }
    if (isMDXDirty())
    {
      ExtendedMetadata mdx = getCachedExtendedMetadata();
      save(pTxn, mdx.getMDXDocumentName(), null, mdx.getMDXDocument());
      // Clearing the modifiers makes isMDXDirty false, so the same metadata is not written again
      // by a later save.
      mdx.setModifiers(0);
    }
    mIsNew = false;
  }

  private void save(PTransaction pTxn, DocumentName name, PDocument pDoc, Document dom)
    throws MDSIOException
  {
    PContext pCtx = DefaultContentModelBuilder.getPContext(getMDSContext());
    // With no PDocument given, the stored document is looked up by name. If none exists, the
    // document is created, otherwise it is overwritten.
    if (pDoc == null)
    {
      PManager pm = getMDSInstance().getPersistenceManager();
      pDoc = pm.getDocument(pCtx, name);
    }
    if (pDoc == null)
    {
      pTxn.createDocument(pCtx, name, dom);
    }
    else
    {
      pTxn.saveDocument(pCtx, pDoc, dom);
    }
  }

  private MOContent mReadOnly;
  private MOEventListener mListener;
  private ChangeHandler mChangeHandler;
  private ChangeEventDispatcher mDispatcher;
  private boolean mIsNew;
}
