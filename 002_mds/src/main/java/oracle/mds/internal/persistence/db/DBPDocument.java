package oracle.mds.internal.persistence.db;

import java.util.Date;

import oracle.mds.core.DocumentName;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.stores.db.DBMetadataStore;

/**
 * A document of a database metadata store, with its row of the paths table.
 */
public class DBPDocument extends PDocument
{
  public DBPDocument(PContext context, DocumentName name, DBMetadataStore store, DBPath path)
  {
    super(context, name, store);
    mPath = path;
  }

  /**
   * Null once the document was deleted.
   */
  public DBPath getDBPath()
  {
    return mPath;
  }

  public void setDBPath(DBPath path)
  {
    mPath = path;
  }

  /**
   * The time of the last update, or the epoch when it is not known.
   */
  public Date getLastUpdateDate()
  {
    Date d = mPath == null ? null : mPath.getLastUpdateDate();
    return d == null ? new Date(0) : d;
  }

  private DBPath mPath;
}
