package oracle.mds.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.bind.Element;

import oracle.mds.cust.CustClassList;
import oracle.mds.cust.CustomizationClass;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.cust.CustomizationLayer;
import oracle.mds.internal.cust.CustomizationUtils;
import oracle.mds.internal.model.ContentModelPipeline;
import oracle.mds.internal.model.DefaultContentModelBuilder;
import oracle.mds.internal.util.MDSLogger;
import oracle.mds.internal.util.NamingUtil;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.PManager;
import oracle.mds.persistence.PTransaction;
import oracle.mds.query.NameCondition;
import oracle.mds.query.Query;
import oracle.mds.query.SearchResult;

import org.w3c.dom.Document;

/**
 * Holds one transaction's state: MetadataObjects created or fetched for write, keyed by
 * getHashKey, and documents queued for deletion until internalCommit runs. Neither table is
 * synchronized.
 */
final class MDSTransaction
{
  /**
   * Marks the MO as new and registers it with MDS.
   * @param moName need a name that does not already exist
   * @param moContent a non-null, newly-constructed document
   */
  public MetadataObject createMO(MOName moName, Document moContent)
      throws MetadataExistsException
  {
    if (moContent == null)
      throw new NullPointerException();

    // A name counts as taken if it is held here under the bare key, or if it is persisted and not
    // queued for deletion. So a name deleted in this transaction can be created again.
    if (isMOContentCreated(moName))
    {
      throw new MetadataExistsException(moName.getMDSReference());
    }
    // A null list and a null locale give just the absolute name as the key, the same key getMO
    // builds when it is given no list and no locale.
    String key = getHashKey(moName, null, null);
    UpdateableMOContent mo = new UpdateableMOContent(mMDSInstance,
                                                     mMDSContext, moName,
                                                     moContent);
    MetadataObject mdo = new MetadataObject(mo);
    mGetOrCreateContentTable.put(key, mdo);
    return mdo;
  }

  /**
   * Marks the MO as new and registers it with MDS.
   * @param moName need a name that does not already exist
   * @param moContentElem a non-null, newly-constructed document element
   */
  public MetadataObject createMO(MOName moName, Element moContentElem)
      throws MetadataExistsException
  {
    if (moContentElem == null)
      throw new NullPointerException();

    if (isMOContentCreated(moName))
    {
      throw new MetadataExistsException(moName.getMDSReference());
    }
    String key = getHashKey(moName, null, null);
    UpdateableMOContent mo = new UpdateableMOContent(mMDSInstance,
                                                     mMDSContext, moName,
                                                     moContentElem);
    MetadataObject mdo = new MetadataObject(mo);
    mGetOrCreateContentTable.put(key, mdo);
    return mdo;
  }

  /**
   * Removes the MO from the transaction and schedules its documents
   * for deletion at commit.
   */
  public void deleteMO(MOName moName)
  {
    // Scans every entry, not only the bare key, so each variant held for this name (any locale or
    // cust class list) is dropped and its pending edits cancelled.
    Iterator<MetadataObject> it = mGetOrCreateContentTable.values().iterator();
    while (it.hasNext())
    {
      MetadataObject mdo = it.next();
      MOName curMOName = mdo.getReference().getMOName();
      if (moName.equals(curMOName))
      {
        UpdateableMOContent moContent = (UpdateableMOContent)mdo.getMOContent();
        // remove it from the table
        it.remove();
        moContent.cancelChanges();
      }
    }

    // PersistenceManager to be used here
    final PManager pManager = mMDSInstance.getPersistenceManager();

    {// Deleting the base document
  
        // Only a document that already exists in persistence is queued; content created only in
        // this transaction was dropped by the scan above.
        final MOName baseMOName = moName;
  
        // Get the document, if it exists
        final PDocument pDocument = pManager.getDocument(
                DefaultContentModelBuilder.getPContext(null), baseMOName);
        // Set up for later deletion if not null
        if (pDocument != null)
            mDeletePDTable.put(baseMOName, pDocument);
    }
      
    {// Deleting extended metadata document
     // - if there is any
        // Construct MDX Document Name
        final DocumentName mdxDocName =
            NamingUtil.generateMDXDocName(moName);
        // PContext to be used here
        final PContext pContext = new PContext();
        // Get the MDX document if it exists
        final PDocument mdxDocument =
            pManager.getDocument(pContext, mdxDocName);
        // The MDX document exists, so setup for later deletion
        if (mdxDocument != null)
        {
            // Queued under its own name, so the MDX document is deleted at commit along with the
            // base document.
            mDeletePDTable.put(mdxDocName, mdxDocument);
        }
    }
  }

  /**
   * Deletes the full customizations document for the specified MO.
   */
  public void deleteAllCustomizations(MOName mo)
  {
    deleteCustomizationDocs(mo, "");
  }

  /**
   * Deletes all the customizations for a customization class.
   */
  public void deleteAllCustomizations(MOName mo, 
                                      CustomizationClass custClass)
  {
    deleteCustomizationDocs(mo, "/" + custClass.getName());
  }
  
  /**
   * Deletes all customized branches defined by custClass.
   */
  public void deleteCustomization(MOName moName, CustomizationClass custClass)
  {
    // the layers of custClass that apply to this session
    Iterator it;
    try
    {
      it = CustomizationUtils.getCLIterator(mSession,
             MetadataObject.getBaseMO(mMDSInstance, mMDSContext, moName).getBaseMO(), custClass);
    }
    catch (MetadataNotFoundException e)
    {
      throw new MDSRuntimeException(e);
    }
    while ((it != null) && it.hasNext())
    {
      queueDelete(((CustomizationLayer)it.next()).getRef());
    }
  }

  /**
   * Queues the customization documents of the MO under <pkg>/mdssys/cust<layerPath>.
   */
  private void deleteCustomizationDocs(MOName mo, String layerPath)
  {
    String pkg = mo.getPackageName();
    if (pkg.endsWith("/"))
    {
      pkg = pkg.substring(0, pkg.length() - 1);
    }
    Query query = Query.create(mMDSInstance,
                               new NameCondition(pkg + "/mdssys/cust" + layerPath,
                                                 NamingUtil.generateCustDocLocalName(mo), true),
                               true);
    Iterator it = query.listDocuments();
    while (it.hasNext())
    {
      queueDelete(((SearchResult)it.next()).getDocumentName());
    }
    query.close();
  }

  private void queueDelete(DocumentName docName)
  {
    PDocument pDocument = mMDSInstance.getPersistenceManager().getDocument(
            DefaultContentModelBuilder.getPContext(null), docName);
    if (pDocument != null)
      mDeletePDTable.put(docName, pDocument);
  }

  /**
   * Commits the pending changes.
   */
  public void flushChanges()
      throws MOChangedSinceGetException, MDSIOException
  {
    internalCommit();
  }

  /**
   * Commits the pending changes.
   * @param b currently ignored
   */
  public void flushChanges(boolean b) throws MDSRuntimeException, MDSIOException
  {
    internalCommit();
  }

  /**
   * Returns the one MetadataObject held for this name, cust class list and locale. Only a writable
   * lookup loads from persistence and registers the result.
   */
  public MetadataObject getMO(
      MOName name, CustClassList custClassList, Locale locale,
      MDSSession session, boolean isWritable)
      throws MetadataNotFoundException
  {
    MetadataObject mo = null;
    // Try to help a little, in case we have an empty cache.
    final boolean isCacheEffectivelyEmpty =
        mGetOrCreateContentTable.isEmpty() &&
        mDeletePDTable.isEmpty();

    // With nothing held, a read-only lookup cannot find anything, so it returns null without
    // building a key.
    if (!isWritable && (isCacheEffectivelyEmpty))
    {
      return null;
    }

    // an MO deleted in this transaction cannot be retrieved, unless it was created again here
    if (mDeletePDTable.containsKey(name) &&
        !mGetOrCreateContentTable.containsKey(getHashKey(name, custClassList, locale)))
    {
      throw new MetadataNotFoundException(name.getMDSReference());
    }

    // in MDSTransaction only one MetadataObject can exist for MOName, CC list and locale
    String key = getHashKey(name, custClassList, locale);
    // Read-only callers get null when the key is absent.
    mo = (MetadataObject)mGetOrCreateContentTable.get(key);
    // look into the persistence later
    if ((mo == null) && (isWritable))
    {
      // try to get persistence BaseMO
      BaseMOHolder baseMO = MetadataObject.getBaseMO(mMDSInstance, mMDSContext, name);
      Object[] res = MetadataObject.findMOInfo(mMDSInstance, mMDSContext,
                                               session.getRestrictedSession(), 
                                               baseMO, custClassList, locale);
      MetadataObject mdoRead = (MetadataObject)res[0];
      ContentModelPipeline cmPipeline = (ContentModelPipeline)res[1];
      // wrap the found content into an updateable MetadataObject
      EventListener changeListener = new EventListener(key);
      UpdateableMOContent mwmo = new UpdateableMOContent(mdoRead.getMOContent(), 
                                               cmPipeline, changeListener);
      mo = new MetadataObject(mwmo);
      mGetOrCreateContentTable.put(key, mo);
    }
    return mo;
  }

  /**
   * Created lazily, then shared for the rest of the transaction. internalCommit casts it back to
   * NonCommittablePTransaction.
   */
  public PTransaction getPTransaction()
  {
    if (mPTransaction == null)
    {
      PManager pm = mMDSInstance.getPersistenceManager();
      mPTransaction = new NonCommittablePTransaction(pm);
    }
    return mPTransaction;
  }
  
  /**
   * Any queued delete counts as a change. Otherwise only each held object's isDirty flag is
   * checked, not isMDXDirty.
   */
  public boolean hasChanges()
  {
    if (!mDeletePDTable.isEmpty())
      return true;

    if (!mGetOrCreateContentTable.isEmpty())
    {
      Iterator<MetadataObject> it = mGetOrCreateContentTable.values().iterator();
      while (it.hasNext())
      {
        MetadataObject mdo = it.next();
        // Include the still-active "dirty" MOs, and do the isDirty check.
        if (((UpdateableMOContent)mdo.getMOContent()).isDirty())
          return true;
      }
      return false;
    }
    else
      return false;
  }

  /**
   * Any pending delete makes every object report changes. In that case internalCommit saves all
   * held content.
   */
  public boolean hasChanges(UpdateableMOContent mo)
  {
    if (!mDeletePDTable.isEmpty())
      return true;
    
    if (!mGetOrCreateContentTable.isEmpty())
    {
      // check isDirty or isMDXDirty
      if (mo.isDirty() || mo.isMDXDirty())
        return true;
    }
    
    return false;
  }


  /**
   * New MOs are dropped. Dirty existing ones get a clone swapped into their MetadataObject before
   * the original is cancelled. Content whose only changes are MDX changes gets a cloned
   * ExtendedMetadata.
   */
  public void cancelChanges()
  {
    if (!mGetOrCreateContentTable.isEmpty())
    {
      // clone all modified documents and reset modified test
      Iterator<MetadataObject> it = mGetOrCreateContentTable.values().iterator();
      while (it.hasNext())
      {
        MetadataObject mdo = it.next();
        UpdateableMOContent mo = (UpdateableMOContent)mdo.getMOContent();
        if (mo.isNew())
        {
          // for a new MO: just remove it from the transaction
          it.remove();
          mo.cancelChanges();
        }
        else
        {
          if (mo.isDirty())
          {
            try
            {
              UpdateableMOContent moCloned = 
                  (UpdateableMOContent)mo.clone();
              mdo.setMOContent(moCloned);
              mo.cancelChanges();
            }
            catch (CloneNotSupportedException e)
            {
              throw new MDSRuntimeException(e);
            }
          }
          else if (mo.isMDXDirty())
          {
            final ExtendedMetadata mdxClone = (ExtendedMetadata)
                mo.getExtendedMetadata().clone(mMDSInstance, mMDSContext);
            mo.setExtendedMetadata(mdxClone);
          }
        }
      }
    }
    // Queued deletes are forgotten; those documents stay in persistence.
    mDeletePDTable.clear();
  }

  /**
   * Constructs the MDSTransaction
   */
  public MDSTransaction(
      MDSInstance mdsInstance, MDSContext mdsContext,
      RestrictedSession session)
  {
    // Only the instance is checked; a null context is accepted.
    if (mdsInstance == null)
    {
      MDSLogger.log(MDSLogger.ERROR, "oracle.mds.internal.MDSMessages",
                    "ARGUMENT_NULL", new Object[]{"MDSInstance"});
      throw new NullPointerException();
    }
    mMDSInstance = mdsInstance;
    mMDSContext = mdsContext;
    mSession = session;
  }

  /**
   * Performs the internal commit operation.
   */
  private void internalCommit() throws MDSRuntimeException, MDSIOException
  {
    // Deletes are issued before saves, in the same persistence transaction.
    PTransaction pTxn = getPTransaction();
    // deleting documents
    if (!mDeletePDTable.isEmpty())
    {
      final Iterator<PDocument> deleteIt = 
        mDeletePDTable.values().iterator();
      while (deleteIt.hasNext())
      {
        final PDocument deleteDocument = deleteIt.next();
        pTxn.deleteDocument(deleteDocument);
      }
    }
    // saving objects
    Iterator<MetadataObject> it = mGetOrCreateContentTable.values().iterator();
    while (it.hasNext())
    {
      MetadataObject mdo = it.next();
      UpdateableMOContent mo = (UpdateableMOContent)mdo.getMOContent();
      if (hasChanges(mo))
      {
        mo.saveMOContent(pTxn);
      }
    }
    // Performing the REAL PersistenceManager commit
    ((NonCommittablePTransaction)pTxn).overrideCommit();
    // reset some state
    resetAfterCommit();
  }

  /**
   * Creates a key for the mGetOrCreateContentTable
   */
  private String getHashKey(
      MOName name, CustClassList custClassList, Locale locale)
  {
    // create the key
    StringBuffer buffer = new StringBuffer();
    // The key has the form name[:locale][:listHash]. For example, locale en_US and a list whose
    // hashCode is 12345 give "/x.xml:en_US:12345".
    buffer.append(name.getAbsoluteName());
    if (locale != null)
    {
      buffer.append(':');
      buffer.append(locale.toString());
    }
    if (custClassList != null)
    {
      buffer.append(':');
      buffer.append(custClassList.hashCode());
    }
    return buffer.toString();
  }

  /**
   * Resets and clears the MDSTransaction
   */
  private void resetAfterCommit()
  {
    // no more pending deletes
    mDeletePDTable.clear();

    mMDSInstance.initCache();
  }

  private boolean isMOContentCreated(MOName moName)
  {
    String key = getHashKey(moName, null, null);
    MetadataObject mdo = (MetadataObject)mGetOrCreateContentTable.get(key); 
    if (mdo != null)
      return true;
    
    // A persisted document already queued for deletion does not count as existing.
    PDocument doc = mDeletePDTable.get(moName);
    if (doc != null)
      return false;
    
    doc = mMDSInstance.getPersistenceManager().getDocument(
            DefaultContentModelBuilder.getPContext(null), moName);
    if (doc != null)
      return true;
    return false;
  }


  /**
   * A {@link MOEventListener} that puts reattached content back into
   * the transaction under its key.
   */
  class EventListener extends MOEventListener
  {

    public EventListener(String moKey)
    {
      mKey = moKey;
    }

    public String getKey()
    {
      return mKey;
    }

    /**
     * Reattach the listener to another content object.
     */
    public void reattachMOEvent(UpdateableMOContent newMOContent)
    {
      // put the updated mo by key in the cache
      mGetOrCreateContentTable.put(mKey, new MetadataObject(newMOContent));
    }

    private String mKey;
  }

  /**
   * Keys come from getHashKey. Entries stay until they are deleted or cancelled; a commit does not
   * remove them.
   */
  private HashMap<String, MetadataObject> mGetOrCreateContentTable =
      new HashMap<String, MetadataObject>(10);
  // delete list - exists till commit happens
  private HashMap<DocumentName, PDocument> mDeletePDTable =
      new HashMap<DocumentName, PDocument>(10);
  // MDSInstance to be used inside TXN
  private MDSInstance mMDSInstance;
  private MDSContext mMDSContext;
  private RestrictedSession mSession;
  // PTransaction as seen by components using this MDSTransaction
  private PTransaction        mPTransaction;

}
