package oracle.mds.internal.model;

import oracle.mds.core.DocumentName;
import oracle.mds.cust.CacheHint;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.PManager;
import oracle.mds.type.TypeManager;

/**
 * A skeletal implementation of the ContentModelBuilder interface which
 * lazily fetches its PDocument from a PManager.
 */
public abstract class DefaultContentModelBuilder
        implements ContentModelBuilder {
  /**
   * Create a builder backed by the given managers.
   *
   * @param pmanager The PManager which will be used to search for any persisted
   * PDocument sources for this content model.
   * @param type The TypeManager which will be used to search for any type information
   * used to build the content model.
   */
  public DefaultContentModelBuilder(PManager pmanager, TypeManager type) {
    mPManager = pmanager;
    mTypeManager = type;
  }

  /**
   * ctx is ignored; every builder gets the same shared PContext. getPDocument even passes null.
   */
  public static PContext getPContext(MDSContext ctx) {
    return STATIC_CONTEXT;
  }

  /**
   * Get the PDocument for getDocumentName(). It is fetched from the PManager
   * on the first call and remembered afterwards.
   *
   * @return the PDocument providing source content, or null if there is none.
   */
  public PDocument getPDocument() {
    // The fetch happens once. A null result is remembered too, because setPDocument marks it
    // fetched, so a missing document is not queried again.
    if (!mPDocFetched) {
      PContext pctx = getPContext(null);

      setPDocument(getPManager().getDocument(pctx, getDocumentName()));
    }

    return mPDocument;
  }

  /**
   * Returns the DocumentName associated with the document produced by this
   * builder implementation.
   */
  public abstract DocumentName getDocumentName();

  /**
   * Override to return another CacheHint if this builder resource is not intended
   * to be shared by all users.
   *
   * @return CacheHint.ALL_USERS
   */
  public CacheHint getCacheHint() {
    return CacheHint.ALL_USERS;
  }

  /**
   * Returns the DocumentName associated with the document produced by this
   * builder implementation.
   */
  public Object getKey() {
    return getDocumentName();
  }

  public boolean willMakeChanges() {
    // Calling this triggers the one-time document fetch.
    return (getPDocument() != null);
  }

  /**
   * Return the current timestamp associated with the source document's location
   * in the repository or 0 if this document is not backed by a persistent resource.
   *
   * @return the last modified timestamp of the PDocument (not the time that it was created or decorated)
   */
  public long lastModified() {
    // Reads the field directly rather than calling getPDocument. Before the first fetch, or when
    // no document exists, the result is 0. Any failure opening the URL connection also gives 0.
    long r = 0;

    if (mPDocument != null) {
      try {
        r = mPDocument.getURL().openConnection().getLastModified();
      }
      catch (Exception ex) {
        r = 0;
      }
    }

    return r;
  }

  /**
   * Get the PManager which will be called to access persisted documents backing
   * this builder implementation.
   */
  protected PManager getPManager() {
    return mPManager;
  }

  /**
   * Get the TypeManager instance used by this content model builder implementation.
   *
   * @return TypeManager previously set at constructor time
   */
  protected TypeManager getTypeManager() {
    return mTypeManager;
  }

  /**
   * For use when implementors intend to override getPDocument() entirely.
   *
   * @param pdoc the PDocument to use
   */
  protected void setPDocument(PDocument pdoc) {
    mPDocument = pdoc;
    // Marks the document as fetched even when pdoc is null, so getPDocument will not consult the
    // PManager afterwards.
    mPDocFetched = true;
  }


  private PManager mPManager;

  private TypeManager mTypeManager;

  private PDocument mPDocument;
  private boolean mPDocFetched;
  // A single shared PContext for all builders
  private static final PContext STATIC_CONTEXT = new PContext();
}
