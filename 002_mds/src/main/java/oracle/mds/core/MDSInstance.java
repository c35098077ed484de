/*
 * Holds one configured MDS runtime, made of a persistence manager, a type manager, an optional
 * customization manager and an optional layered cache, and keeps named instances in a static
 * registry. The static methods, synchronized on the class, look up, create and release registry
 * entries. Instance methods, synchronized on the instance, guard the cache and the lazily computed
 * bean context path. Sessions and MO references are created on demand from an instance and are not
 * tracked here.
 */
package oracle.mds.core;

import java.util.HashMap;
import java.util.Locale;

import oracle.mds.config.CustConfig;
import oracle.mds.config.MDSConfig;
import oracle.mds.config.MDSConfigurationException;
import oracle.mds.config.PConfig;
import oracle.mds.config.TypeConfig;
import oracle.mds.cust.CustomizationManager;
import oracle.mds.internal.cache.LayeredCache;
import oracle.mds.internal.cache.SimpleCacheProvider;
import oracle.mds.internal.persistence.InternalPManager;
import oracle.mds.internal.util.JaxbHelper;
import oracle.mds.internal.util.NamingUtil;
import oracle.mds.persistence.PManager;
import oracle.mds.type.TypeManager;

public final class MDSInstance
{
    public static final synchronized MDSInstance getInstance(String mdsName)
    {
        return (MDSInstance) sManagers.get(mdsName);
    } // getInstance()


    
    /**
     * Delegates with runningCacheless false, so a new instance created through this method gets a
     * cache.
     */
    public static final synchronized MDSInstance getOrCreateInstance(String mdsName, MDSConfig mdsConfig) 
        throws MDSConfigurationException
    {
        return MDSInstance.getOrCreateInstance(mdsName, mdsConfig, false);
    }


    /**
     * Returns the MDSInstance registered under the specified name, creating it with the specified 
     * configuration if none is registered yet. If {@code runningCacheless} is true, no cache is 
     * created for a new MDSInstance.
     *   
     * @param mdsName             the MDSInstance name
     * @param mdsConfig           the MDS configuration 
     * @param runningCacheless    whether to run MDS in cacheless mode or not. 
     * 
     * @return the existing or new MDSInstance
     * 
     * @throws MDSConfigurationException
     * 
     * @see #getOrCreateInstance(String, MDSConfig)
     * @see #getInstance(String)
     */
    
    public static final synchronized MDSInstance getOrCreateInstance(String                mdsName, 
    		                                                         MDSConfig             mdsConfig, 
    		                                                         boolean               runningCacheless) 
            throws MDSConfigurationException
    {
            // If the name is already registered, the existing instance is returned and the given
            // configuration and cacheless flag are ignored; the put then stores the same object
            // again.
            MDSInstance mdsInstance = (MDSInstance) sManagers.get(mdsName);
            if (mdsInstance == null)
            {
                mdsInstance = new MDSInstance(mdsConfig, runningCacheless);
            }
            
            sManagers.put(mdsName,mdsInstance);
            
            return mdsInstance;
    }
    
    
    
    public static final synchronized void releaseInstance(String mdsName)
    {
        MDSInstance mdsInstance = (MDSInstance) sManagers.get(mdsName);
        if (mdsInstance != null)
        {
            // The cache is cleared and dropped before the name is removed, so a later
            // getOrCreateInstance under that name builds a fresh instance, while callers still
            // holding the old one see a null cache.
            mdsInstance.releaseCache();

            sManagers.remove(mdsName);
        }
    }
    
    
    
    public CustomizationManager getCustomizationManager()
    {
        return mCustManager;
    }
    
    
   
    public MOReference getMOReference(String mMOName) 
            throws ReferenceException
    {
        MOName  moName   = null;
        
        // create the MOName (validation)
        moName = NamingUtil.createMOName(mMOName);
        
        // Create the MO from MOName
        return new MOReference(moName);

    } // getMOReference()



    
    public PManager getPersistenceManager()
    {
        return mPManager;
    }

    
    
    public TypeManager getTypeManager()
    {
        return mTypeManager;
    }
    
    
    
    public MDSSession createSession(IsolationLevel    isolationLevel, 
                                    Locale            locale, 
                                    CustConfig        custConfig, 
                                    UserStateHandler  userStateHandler)
    {
        // Each call builds a new session bound to this instance; nothing here keeps or reuses it.
        return new MDSSession(this,
                              isolationLevel,
                              locale, 
                              custConfig, 
                              userStateHandler);
    }
    
    
    
    public synchronized void clearCache()
    {
        if(mCache != null )
        {
            mCache.clearCache();
        }
    }
    
    
    
    /**
     * Returns null when running cacheless or after releaseInstance.
     */
    synchronized LayeredCache getCache()
    {
        return mCache;
    }
    
 	  

    synchronized void initCache() 
    {
        // Depends on mRunningCacheless being set first; the constructor assigns it just before
        // calling this method.
        if(!mRunningCacheless) {
            mCache = new LayeredCache(new SimpleCacheProvider());              
        }
    }

    
    
    synchronized String getBeanContextPath()
    {
        if(mBeanContextPath == null) 
        {   // lazily instantiated
            // Computed on the first call under the instance lock; if the helper returns null, it
            // is computed again on the next call.
            mBeanContextPath = JaxbHelper.getBeanContextPath(this);
        }
    
        return mBeanContextPath;
    }

    
    
    private MDSInstance(MDSConfig mdsConfig, boolean runningCacheless)
            throws MDSConfigurationException
    {
        TypeConfig  typeConfig  = mdsConfig.getTypeConfig();
        PConfig     pConfig     = mdsConfig.getPConfig();
        CustConfig  custConfig  = mdsConfig.getCustConfig();
        
        // The following must be done in this order!
        mPManager = PManager.create(pConfig);
        

        
        // The type manager is created after the persistence manager and then injected into it,
        // which requires the object returned by PManager.create to be an InternalPManager.
        mTypeManager = TypeManager.create(typeConfig);
        
        
        ((InternalPManager)mPManager).setTypeManager(mTypeManager);

        if(custConfig != null)
        {
            mCustManager = new CustomizationManager(custConfig);
        }
        else
        {
            // Without a customization configuration, getCustomizationManager returns null.
            mCustManager = null;
        }

        this.mRunningCacheless = runningCacheless;
        
        initCache();

    }
    
        
    private synchronized void releaseCache()
    {
        clearCache();
        mCache = null;
    }
    
    
    /**
     * Maps each instance name to its MDSInstance; it is accessed only from the static methods
     * synchronized on the class.
     */
    private static HashMap      sManagers = new HashMap(2);

    private TypeManager         mTypeManager;
    
    private PManager            mPManager;
    
    private CustomizationManager  mCustManager;
    
    private String              mBeanContextPath;
    
    private LayeredCache        mCache;
    
    private boolean             mRunningCacheless;
    
}
