package oracle.mds.persistence;

import java.net.MalformedURLException;
import java.net.URL;

import oracle.mds.core.DocumentName;

/* 
    This class provides a base class for a MetadataStore that delegates its functionality
    to another MetadataStore.
    Extenders may override the getConnection() method to provide a
    MetadataStoreConnection that extends, in turn,
    DelegatingMetadataStoreConnection (see that class for details).
 */
public abstract class DelegatingMetadataStore extends MetadataStore
{
  /** Create a delegating MetadataStore with the given delegatee <code>MetadataStore</code> 
      @param delegatee The delegatee metadata store.
    */
  public DelegatingMetadataStore(MetadataStore delegatee)
  {
    // Writability is fixed at construction to the delegatee's value, because isWritable is final
    // and cannot be overridden to read through.
    super(delegatee.isWritable()); // Writable-abilities same as delegatee
    mDelegatee = delegatee;
  }
  
  
  /* 
      Returns a connection of the delegatee MetadataStore.
   */
  public MetadataStoreConnection getConnection() 
    throws MDSIOException
    
  {
    return mDelegatee.getConnection();
  }
  
  /** Get the delegatee <code>MetadataStore</code>
      @return The delegatee <code>MetadataStore</code> which this class delegates to.
    */
  public MetadataStore getDelegatee()
  {
    return mDelegatee;
  }
  
  
  public String toString()
  {
    return super.toString() + ":" + getDelegatee().toString();
  }

  
  /**
   * Any two DelegatingMetadataStores with equal delegatees are equal, whatever their subclass.
   * Where stores are map keys, as in PTransaction and PManager, such stores therefore share one
   * entry.
   */
  public boolean equals(Object obj)
  {
    if (obj == null)
      return false;
      
    if (obj == this)
      return true;
      
    if (obj instanceof DelegatingMetadataStore)
    {
      DelegatingMetadataStore d = (DelegatingMetadataStore) obj;
      // Allow specializations of DelegatingMetadataStore
      // to compare equal if their delegatees match.
      return mDelegatee.equals(d.mDelegatee) ; 
    }
    
    return false;
  }
  
  
  /**
   * Must stay consistent with equals, which compares delegatees only.
   */
  public int hashCode()
  {
    return mDelegatee.hashCode();
  }

  
  protected DocumentName getDocumentName(URL url)
  {
    return mDelegatee.getDocumentName(url);
  }
  
  
  protected URL getURL(PDocument doc) throws MalformedURLException
  {
    return mDelegatee.getURL(doc);
  }
  
  
  /**
   * Only the delegatee receives the PManager and this store's own field stays unset, which is why
   * getPManager reads through.
   */
  void setPManager(PManager pm)
  {
    mDelegatee.setPManager(pm);
  }
  

  /** Get the persistence manager associated with this metadata store.
      Delegates to the underlying metadata store's PManager
      @return The persistence manager used by this store.
    */
  public PManager getPManager()
  {
    return mDelegatee.getPManager();
  }

  
  private MetadataStore mDelegatee; // The delegatee for this class
}
