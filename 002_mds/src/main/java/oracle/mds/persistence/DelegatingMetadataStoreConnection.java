package oracle.mds.persistence;

import java.io.Reader;
import java.util.List;

import oracle.mds.core.DocumentName;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.persistence.DelegatingPDocument;
import oracle.mds.query.Condition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryIterator;

import org.w3c.dom.Document;

/*
  This class implements a MetadateStoreConnection which delegates all
  functionality to a delegatee MedataStoreConnection.  It is an abstract
  class implementing MetadataStoreConnection.  This class is intended
  to be used for defining MetadataStores which delegate to other
  MetadataStores, as follows:
  <br><br>
  <ol>
  <li>When the X-DelegatingMetadataStore receives a request to open a connection,
      the best practice is to not call getConnection on it's delegates.
      Instead, return an instance of an implementation of this class.
  <li>This implementation is instantiated with an instance of the
      delegate MetadataStore that was passed to the X-DelegatingMetadataStore.
      It will lazily instantiate a connection to that delegate as needed.
   </ol>
 */
public abstract class DelegatingMetadataStoreConnection extends MetadataStoreConnection
{

  /** 
     Create a new DelegatingMetadataStoreConnection
     @param ms The MetadataStore for which this connection is returned.
   */
  public DelegatingMetadataStoreConnection(MetadataStore ms)
  {
    super(ms);
    // No delegatee connection is opened here; that waits for getOrCreateDelegatee.
    mMetadataStore = ms;
  }
  
  
  /**
      Close the connection to the store.  Delegatee connection created lazily
      is also closed, if created.
   */
  public void close()
  {
    // Uses getDelegatee rather than getOrCreateDelegatee, so closing a connection that was never
    // used does not open a delegatee connection just to close it.
    MetadataStoreConnection delegatee = getDelegatee();
    if (delegatee != null)
      delegatee.close();
  }

  
  /**
     Create a new document in the back-end store and set its value.
     @param ctx The <code>PContext</code> in which this document is created.
     @param docName The input document name.
     @param xmlDoc The input XML document for this document.
     @return The <code>PDocument</code> for this document.
    */
  public PDocument createDocument(PContext ctx, DocumentName docName, Document xmlDoc)
    throws MDSIOException
  {
    // The result is wrapped, so callers see this connection's store as the document's store rather
    // than the backend store.
    return createDelegatingPD(getOrCreateDelegatee().createDocument(ctx, docName, xmlDoc));
  }
  
  
  /**
     Create a new document in the back-end store and set its value.
     @param ctx The <code>PContext</code> in which this document is created.
     @param docName The input document name.
     @param reader The input Reader for this document.
     @return The <code>PDocument</code> for this document.
    */
  public PDocument createDocument(PContext ctx, DocumentName docName, Reader reader)
    throws MDSIOException
  {
    return createDelegatingPD(getOrCreateDelegatee().createDocument(ctx, docName, reader));
  }
  

  /**
     Create a query object to enumerate and retrieve metadata documents for a
     set of documents matching the specified condition.
     @param cond The input query condition.
     @param isAscending Return results sorted in ascending order of sortKeys.
     @param sortKeys The Strings identifying the array of element's attribute
             names by which to sort the query results.
     @param objectNames Specifies the name or xpath identifying specific
             elements or attributes ...
     @throws oracle.mds.exception.MDSRuntimeException If the delegatee connection
             cannot be obtained.
     @return The <code>QueryIterator</code> used for enumerating and retrieving
             metadata documents matching condition.
   */
  public QueryIterator createQuery(Condition cond, boolean isAscending, List sortKeys,
                                     List objectNames)
  {
    try
    {
      // The abstract signature declares no checked exception, so a failure to open the delegatee
      // is rethrown unchecked.
      return getOrCreateDelegatee().createQuery(cond, isAscending, sortKeys, objectNames);
    }
    catch (MDSIOException mioe)
    {
      throw new MDSRuntimeException(mioe);
    }
  }
  
  
  /** Create and return a <code>QueryIterator</code> for enumerating and retrieving
      names of documents matching the specified initial criteria condition.
      @param cond The input query condition.
      @throws oracle.mds.exception.MDSRuntimeException If the delegatee connection
              cannot be obtained.
      @return The <code>QueryIterator</code> used for enumerating and retrieving matching <code>DocumentName</code>s.
    */
  public QueryIterator createQuery(NameCondition cond)
  {
    try
    {
      return getOrCreateDelegatee().createQuery(cond);
    }
    catch (MDSIOException mioe)
    {
      throw new MDSRuntimeException(mioe);
    }
  }
  
  
  /** Get the PDocument for the given <code>DocumentName</code>.
      @param ctx The <code>PContext</code> in which to retrieve the document.
      @param docName The DocumentName of the requested document
      @return null if the delegatee returns no document, otherwise a
              <code>PDocument</code> wrapping the delegatee's document.
    */
  public PDocument getDocument(PContext ctx, DocumentName docName)
  {
    try
    {
      // A null document from the delegatee stays null instead of being wrapped.
      return createDelegatingPD(getOrCreateDelegatee().getDocument(ctx, docName));
    }
    catch (MDSIOException mioe)
    {
      throw new MDSRuntimeException(mioe);
    }
  }
  


  protected void commit()
    throws MDSIOException
  {
    // Nothing can have been done through a delegatee that was never opened, so there is nothing to
    // commit.
    MetadataStoreConnection delegatee = getDelegatee();
    if (delegatee != null)
      delegatee.commit();
  }
  

  
  protected void deleteDocument(PDocument doc)
    throws MDSIOException
  {
    // The delegatee connection must receive its own PDocument, not the wrapper that callers hand
    // down.
    PDocument delegateePD = getDelegateePD(doc);
    getOrCreateDelegatee().deleteDocument(delegateePD);
  }

  
  protected Reader readDocument(PDocument doc)
    throws MDSIOException
  {
    PDocument delegateePD = getDelegateePD(doc);
    return getOrCreateDelegatee().readDocument(delegateePD);
  }
  
  protected void rollback()
    throws MDSIOException
  {
    // As in commit, no delegatee means nothing to roll back.
    MetadataStoreConnection delegatee = getDelegatee();
    if (delegatee != null)
      delegatee.rollback();
  }
  
  protected PDocument saveDocument(PContext ctx, PDocument doc, Document newValue)
    throws MDSIOException
  {
    PDocument delegateePD = getDelegateePD(doc);
    return createDelegatingPD(getOrCreateDelegatee().saveDocument(ctx, delegateePD, newValue));
  }

  protected PDocument saveDocument(PContext ctx, PDocument doc, Reader newValue)
    throws MDSIOException
  {
    PDocument delegateePD = getDelegateePD(doc);
    return createDelegatingPD(getOrCreateDelegatee().saveDocument(ctx, delegateePD, newValue));
  }

  
  /**
    Get the delegatee MetadataStoreConnection, or null if not yet created.
    @return The delegatee MetadataStoreConnection, or null if not yet created.
  */
  public MetadataStoreConnection getDelegatee()
  {
    return mDelegateeMSConnection;
  }
  

  /**
    Get the delegatee MetadataStoreConnection; if not yet created,
    calls getConnection on the delegatee MetadataStore.
    Note that this method implements a lazy demand mechanism for
    acquiring connections to the delegatee. If this very
    connection is never used, we don't need to set up a connection
    to an underlying store.
    @return The delegatee MetadataStoreConnection.
  */
  public MetadataStoreConnection getOrCreateDelegatee()
    throws MDSIOException
  {

      // Opened at most once per instance; every later call returns the same connection.
      if (mDelegateeMSConnection == null)
      {
          MetadataStore delegateeMS = null;
          
          // The given MetadataStore may itself be an DelegatingMetadataStore,
          // in which case we want to use its delegatee as our actual delegatee.
          if (mMetadataStore instanceof DelegatingMetadataStore)
            delegateeMS = ((DelegatingMetadataStore)mMetadataStore).getDelegatee();
          else
            delegateeMS = mMetadataStore;
                    
          // Only one level of wrapping is removed. A delegatee that is itself delegating has its
          // own getConnection called.
          mDelegateeMSConnection = delegateeMS.getConnection();
      }
      
      return mDelegateeMSConnection;

  }

  
  /** 
      Extract delegatee from the downcalled doc, if any
      @param doc PDocument for delegating store
      @return delegatee PDocument for the store's delegatee
    */
  private PDocument getDelegateePD(PDocument doc)
  {
    PDocument delegateePD = null;
    // Null passes through unchanged.
    if (doc == null)
      return null;
      
    // The given PDocument may itself be a delegating one; in that case
    // its delegatee is passed on instead.
    if (doc instanceof DelegatingPDocument)
      delegateePD = ((DelegatingPDocument) doc).getDelegatee();
    else
      delegateePD = doc;
      
    return delegateePD;
  }

    
  /** 
      Create a DelegatingPDocument for a given delegatee document
      @param delegateeDoc PDocument of the delegatee store
      @return DelegatingPDocument wrapping delegateeDoc, or null if delegateeDoc is null
    */
  private DelegatingPDocument createDelegatingPD(PDocument delegateeDoc)
  {
    // The wrapper records mMetadataStore. PDocument.read and getSAXEvents on it then go through
    // the delegating store's getConnection, and PTransaction.deleteDocument compares against that
    // store.
    if (delegateeDoc == null)
      return null;
    else
      return new DelegatingPDocument(delegateeDoc, mMetadataStore);
  }
  
  
  // The delegatee MetadataStoreConnection
  private MetadataStoreConnection mDelegateeMSConnection;
  
  // The MedataStore for which this is a connection
  private MetadataStore mMetadataStore;
}
