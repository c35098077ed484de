package oracle.mds.core;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.Element;

import oracle.mds.config.CustConfig;
import oracle.mds.cust.CustClassList;
import oracle.mds.cust.CustomizationClass;
import oracle.mds.cust.CustomizationManager;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.util.MDSLogger;
import oracle.mds.internal.util.NamingUtil;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PTransaction;

import org.w3c.dom.Document;

/**
* An MDSSession allows you to access, modify, create, and delete objects in an MDSInstance.
* An MDSSession is created and must be associated with an MDSInstance.
* <p>Changes are kept pending in the session's transaction through the following methods
* until they are flushed or cancelled.
* <ul>
* <li>{@link #createMetadataObject(String,Document)}</li>
* <li>{@link #deleteMetadataObject(MOReference)}</li>
* <li>{@link #getMutableMO(MOReference)}</li>
* </ul>
* Pending changes are saved with {@link #flushChanges()} and discarded with {@link #cancelChanges()}.
* </p>
*
* @see MOReference
* @see CustConfig
* @see MDSInstance
* @see UserStateHandler
*/
public final class MDSSession
{
  /**
   * Cancels all pending changes of this session.
   */
  public void cancelChanges()
  { 
    mTransaction.cancelChanges();
  }
  
  
   /**
   * Creates and returns a new metadata object.
   *
   * <p>The returned metadata object is marked as "new" and pending. The underlying
   * metadata object will be created when {@link #flushChanges()} is called.
   * </p>
   *
   * @param docName the name of the new document
   * @param root the document for the new metadata object
   * @return MetadataObject the new metadata object
   * @throws MetadataExistsException if the metadata object already exists
   * @throws ReferenceException if there is a problem with the document name
   */
  public MetadataObject createMetadataObject(String docName, Document root) 
    throws ReferenceException, MetadataExistsException
  {
    // The name is parsed before the transaction is touched, so an invalid name throws
    // ReferenceException and adds nothing pending.
    MOName moName = NamingUtil.createMOName(docName);
    return mTransaction.createMO(moName, root);
  }
  
  /**
   * Creates a metadata object using the given element as the root of the document.
   * <p> See {@link #createMetadataObject(String,Document)}.
   * </p>
   * @param docName the name of the new document
   * @param root the root element for the new document
   * @return MetadataObject the new metadata object
   * @throws MetadataExistsException if the metadata object already exists
   * @throws ReferenceException if there is a problem with the document name
   */
  public MetadataObject createMetadataObject(String docName, Element root) 
    throws ReferenceException, MetadataExistsException
  {
    MOName moName = NamingUtil.createMOName(docName);
    return mTransaction.createMO(moName, root);
  }
  
  /**
   * Marks an metadata object for deletion.
   * 
   * The deletion will occur when the {@link #flushChanges()} method is called.
   * @param obj metadata object to be deleted
   */
  public void deleteMetadataObject(MOReference obj)
  {
    // Only the MOName is passed on, so any local reference in obj plays no part in the deletion.
    mTransaction.deleteMO(obj.getMOName());
  }
  
  /**
   * 
   * deletes all customizations associated with an MOReference in isolation. 
   * 
   * @param obj the metadata reference
   */
  public void deleteAllCustomizations(MOReference obj)
  {
    mTransaction.deleteAllCustomizations(obj.getMOName());
  }
  
  /**
   * 
   * deletes all customizations associated with an MOReference in isolation, 
   * targeting the given CustomizationClass. 
   * 
   * @param moRef the metadata reference
   *  
   * @param custClass the customization class
   */
  public void deleteAllCustomizations(MOReference moRef, CustomizationClass custClass)
  {
    mTransaction.deleteAllCustomizations(moRef.getMOName(), custClass);
  }
  
  /**
   * deletes the customization associated with an MOReference in isolation, 
   * targeting the given CustomizationClass. 
   * 
   * @param moRef the metadata reference
   *  
   * @param custClass the customization class
   */
  public void deleteCustomization(MOReference moRef, CustomizationClass custClass)
  {
    mTransaction.deleteCustomization(moRef.getMOName(), custClass);
  }
  
  
  /**
   * Flushes pending changes of this session.
   * 
   * @throws MOChangedSinceGetException if the metadata object has changed since it was fetched
   * @see MOChangedSinceGetException
   * @throws MDSIOException if a device IO, db access or file or other I/O error occurs.
   */
  public void flushChanges()
    throws MOChangedSinceGetException, MDSIOException
  {
    mTransaction.flushChanges();
  }
  
  /**
   * Flushes pending changes of this session.
   * 
   * @param getChanges flag passed on to the underlying transaction flush
   * 
   * @throws MOChangedSinceGetException if the metadata object has changed since it was fetched
   * @see MOChangedSinceGetException
   * @throws MDSIOException if a device IO, db access or file or other I/O error occurs.
   */
  public void flushChanges(boolean getChanges)
    throws MOChangedSinceGetException, MDSIOException
  {
    // The flag goes to the transaction unchanged.
    mTransaction.flushChanges(getChanges);
  }
  
  /**
   * 
   * return the customization configuration.
   * 
   * @return the customization configuration
   * 
   * @see CustConfig
   */
  public CustConfig getCustConfig()
  {
    // Customization config, isolation level and user state handler all live in the context built
    // at construction.
    return mMDSContext.getCustConfig();
  }
  
  /**
   * Return the {@link IsolationLevel} associated with this MDSSession.
   * @return the IsolationLevel
   */
  public final IsolationLevel getIsolationLevel()
  {
    return mMDSContext.getIsolationLevel();
  }
  
  /**
   * Return the <tt>Locale</tt> associated with this session.
   * @return the Locale.  The return value could be <code>null</code>.
   */
  public final Locale getLocale()
  {
    // Set once at construction; this class never reassigns it.
    return this.mLocale;
  }
  
  /**
   * Returns the <tt>MDSInstance</tt> with which this <tt>MDSSession</tt> was created.
   * @return the <tt>MDSInstance</tt>
   */
  public MDSInstance getMDSInstance()
  {
    return mMDSInstance;
  }

  /**
   * Returns the metadata object for the specified object name using
   * the session's customization configuration and locale.
   *
   * @param name the name of the metadata object or reference to a target in the metadata object
   * @return the metadata object
   * @throws ReferenceException if there is a problem with the absolute name reference.
   * @throws MetadataNotFoundException if a metadata object does not exist at the given location
   */
  public MetadataObject getMetadataObject(String name)
    throws ReferenceException, MetadataNotFoundException 
  {
    // The string is resolved through the MDSInstance, then read with the session's own
    // customization and locale.
    return getMetadataObject(this.getMOReference(name));
  }
  
  /**
   * Returns the metadata object for the specified reference.
   *
   * <p>If the target metadata object is new in this session, it is returned as is.
   * Otherwise the metadata object is returned based on the customization configuration
   * (see {@link #getCustConfig()}) and locale of this session.
   * </p>
   * @param reference metadata object name containing the reference to a target in the metadata object
   * @return the metadata object
   * @throws MetadataNotFoundException if a metadata object does not exist at the given location
   */
  public MetadataObject getMetadataObject(MOReference reference)
    throws MetadataNotFoundException 
  {
    BaseMOHolder baseMO = getBaseMO(reference);
    MetadataObject baseMODef = baseMO.getBaseMO();
    // An object created in this session and not yet flushed is returned as it is, with no
    // customization or locale applied.
    if(baseMODef.isNew())
    {
      return baseMODef;
    }
    // The customization list comes from the session's CustConfig and the base object. It is null
    // when the instance has no customization manager.
    return this.getMetadataObject(baseMO, getCustClassList(baseMODef), this.getLocale());
  }
  
  /**
   * Returns the metadata object with the specified object name using the supplied
   * customization context and locale.
   *
   * @param name the metadata object name or reference to a target in the metadata object
   * @param userContext the customization context for the metadata object
   * @param locale the locale associated with the metadata object
   * @return the metadata object
   * @throws ReferenceException if the absolute file reference passed is not valid
   * @throws MetadataNotFoundException if a metadata object does not exist at the given location
   */
  public MetadataObject getMetadataObject(String name, CustClassList userContext, Locale locale)
    throws ReferenceException, MetadataNotFoundException 
    {
      // The string is resolved through the instance; the supplied context and locale replace the
      // session's own.
      return this.getMetadataObject(this.getMOReference(name), userContext, locale);
    }


  /**
   * Returns the metadata object for the specified reference using the supplied
   * customization context and locale.
   *
   * <p>If the target metadata object is new in this session, it is returned as is.
   * </p>
   * @param reference metadata object reference containing the name of the metadata object
   * @param userContext the customization context for the metadata object
   * @param locale the locale associated with the metadata object
   * @return the metadata object
   * @throws MetadataNotFoundException if a metadata object does not exist at the given location
   */
  public MetadataObject getMetadataObject(MOReference reference, CustClassList userContext, Locale locale)
    throws MetadataNotFoundException 
  {
    BaseMOHolder baseMO = getBaseMO(reference);
    MetadataObject baseMODef = baseMO.getBaseMO();
    if(baseMODef.isNew())
    {
      return baseMODef;
    }
    return this.getMetadataObject(baseMO, userContext, locale);
  }

  
  /**
   * Returns an MOReference corresponding to the specified reference string.
   *
   * @param moRefStr the metadata object reference string
   * @return MOReference the MOReference for the reference string
   * @throws ReferenceException if the reference passed is not valid
   */
  public MOReference getMOReference(String moRefStr)
    throws ReferenceException
  {
    // Parsing is left to the instance, so the reference rules are the instance's, not the
    // session's.
    return mMDSInstance.getMOReference(moRefStr);
  }
  
  /**
   * Returns a reference to a metadata object that allows changes to be made to the object.
   * 
   * @param obj metadata object to be changed
   * @return mutable metadata object
   * @throws MetadataNotFoundException if a metadata object does not exist at the given location
   */
  public MetadataObject getMutableMO(MOReference obj) 
    throws MetadataNotFoundException 
    {
      BaseMOHolder baseMOHolder = this.getBaseMO(obj);
      MetadataObject baseMO = baseMOHolder.getBaseMO();
      // As with reads, a new object is returned directly and no customization list is built for
      // it.
      if( baseMO.isNew() )
      {
        return baseMO;
      }
      
      return this.getMutableMO(baseMOHolder, getCustClassList(baseMO), this.getLocale());
    }

  
  /**
   * Returns a reference to a metadata object that allows changes to be made to the object, with a particular locale and customization context.
   * 
   * @param obj metadata object to be changed
   * @param context the context for the object
   * @param locale the locale for the translatable elements of this object
   * @return mutable metadata object
   * @throws MetadataNotFoundException if a metadata object does not exist at the given location
   */
  public MetadataObject getMutableMO(MOReference obj, CustClassList context, Locale locale)
    throws MetadataNotFoundException 
  {
    BaseMOHolder baseMOHolder = this.getBaseMO(obj);
    MetadataObject baseMO = baseMOHolder.getBaseMO();
    if(baseMO.isNew())
    {
      return baseMO;
    }
    return this.getMutableMO(baseMOHolder, context, locale);
  }

  
  /**
   * Returns the <tt>Object</tt> associated with the specified property.
   * @param key - the property key
   * @return the property, or null if the property does not exist
   */
  public final Object getProperty(Object key)
  {
      // The map is created on the first setProperty, so a null map means nothing was set. HashMap
      // accepts null values, so a null result does not tell an absent key from one set to null.
      return mProps == null ? null : mProps.get(key);
  }
  
  /**
   * Returns the <tt>RestrictedSession</tt> associated with this session.
   * @return the <tt>RestrictedSession</tt>
   */
  public RestrictedSession getRestrictedSession()
  {
    return mRestrictedSession;
  }
  
  /**
   * 
   * return the UserStateHandler
   * 
   * @return the UserStateHandler
   */
  public UserStateHandler getUserStateHandler()
  {
    return mMDSContext.getUserStateHandler();
  }
  

  /**
   * Determines whether this session has pending changes.
   *
   * @return true if there are pending changes, otherwise false
   */
  public boolean hasChanges()
  {
    return mTransaction.hasChanges();
  }
  

  
  /**
   * Obtain the {@link PTransaction} associated with this session.
   * @return the PTransaction
   */
  public PTransaction getPTransaction()
  {
    return mTransaction.getPTransaction();
  }
  
  /**
   * Resets the MDSSession. This just calls {@link #cancelChanges()}.
   * 
   * @see #cancelChanges()
   */
  public void reset()
  {
    // Only pending changes are discarded; locale, properties and context are kept.
    cancelChanges();
  }
  
  /**
   * Sets a <tt>Object</tt> associated with the specified property.
   * @param key - the property key
   * @param value - the property
   */
  public final void setProperty(Object key, Object value)
  {
    if( this.mProps == null )
    {
      // Created on first use, so sessions that never set a property allocate no map.
      this.mProps = new HashMap();
    }
    this.mProps.put(key, value);
  }
  
  
  
  
  
  /*
   ********************************** MDS ONLY METHODS BELOW *****************************************************************************
   */
  
  MDSContext getMDSContext()
  {
    return this.mMDSContext;
  }
  
  


  /*
   ****************************** PRIVATE/PACKAGE METHODS AND MEMBERS **********************************************************************
   */
  private MDSInstance mMDSInstance;
  private MDSContext mMDSContext;
  private RestrictedSession mRestrictedSession;
  private Locale mLocale;
  private Map mProps;
  private MDSTransaction  mTransaction;

  
  /**
   * Package-private, so sessions are created only within oracle.mds.core. A null instance is
   * logged and then rejected with a NullPointerException; a null locale is kept and returned by
   * getLocale.
   */
  MDSSession(MDSInstance instance, IsolationLevel isoLevel, Locale locale, CustConfig context, UserStateHandler userStateHandler)
  {
    if( instance == null)
    {
      MDSLogger.log(MDSLogger.ERROR, "oracle.mds.internal.MDSMessages", "ARGUMENT_NULL", new Object[]{"MDSInstance"});
      throw new NullPointerException();
    }
    mMDSInstance = instance;
    mMDSContext = new MDSContext(isoLevel, context, userStateHandler);
    mLocale = locale;
    // The transaction takes both the context and the restricted session, so both are built before
    // it.
    mRestrictedSession = new RestrictedSession(this);
    mTransaction = new MDSTransaction (mMDSInstance, mMDSContext, mRestrictedSession);
  }
  
  private BaseMOHolder getBaseMO(MOReference obj)
    throws MetadataNotFoundException
  {
    MOName docName = obj.getMOName();
    // Null context and locale with the flag false ask the transaction for an object held in this
    // session. Only one created here and not yet flushed becomes the base.
    MetadataObject tmpMO = (MetadataObject) mTransaction.getMO(docName, null, null, this, false);
    BaseMOHolder ret = null;
    if (tmpMO != null && tmpMO.isNew())
    {
      //use the new MO of this session as the base MO
      ret = new BaseMOHolder(tmpMO, false);
    }
    else
    {
      // Otherwise the base comes from the instance, even when the transaction holds a copy that is
      // not new.
      ret = MetadataObject.getBaseMO(mMDSInstance, mMDSContext, obj.getMOName());
    }
    return ret;
  }
  
  
  private CustClassList getCustClassList(MetadataObject baseMO)
  {
    CustClassList userContext = null;
    CustomizationManager custMgr = mMDSInstance.getCustomizationManager();
    // Without a customization manager the list stays null and is passed on as null.
    if (custMgr != null)
    {
      userContext = custMgr.getCustClassList(this.getCustConfig(), baseMO);
    }
    return userContext;
  }

  private MetadataObject getMetadataObject(BaseMOHolder baseMO, CustClassList context, Locale locale)
    throws MetadataNotFoundException 
  {
    MOName docName = baseMO.getBaseMO().getReference().getMOName();
    // The transaction's copy for this context and locale comes first, so pending edits in this
    // session are seen. Only when it has none is the object found through the instance.
    MetadataObject tmpMO = (MetadataObject) mTransaction.getMO(docName, context, locale, this, false);
    if( tmpMO == null)
    {
      tmpMO = MetadataObject.findMO(mMDSInstance, this, baseMO, context, locale);
    }
    return tmpMO;
  }
  
  private MetadataObject getMutableMO(BaseMOHolder baseMO, CustClassList context, Locale locale)
    throws MetadataNotFoundException 
  {
    MetadataObject doc = baseMO.getBaseMO();
    // This is the same transaction lookup as the read path, but with the last flag true where
    // reads pass false. There is no fallback to findMO here.
    return mTransaction.getMO(doc.getReference().getMOName(), context, locale, 
                              this, true);
  }

  
  
}
