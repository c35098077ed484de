/*
 * Holds the values read for one document or package row of the paths table; each getter returns
 * the value as the constructor received it, with no lookups of its own.
 */
package oracle.mds.internal.persistence.db;

import java.util.Date;

/**
 * A row of the repository's paths table: a document or a package.
 */
public class DBPath
{
  public DBPath(long docId, String name, int ownerId, String type)
  {
    // Version, encoding and dates stay null, so getLastUpdateDate returns null for paths built
    // this way.
    this(docId, name, ownerId, type, null, null, null, null);
  }

  public DBPath(long docId, String name, int ownerId, String type, String xmlVersion,
                String xmlEncoding, Date creationDate, Date lastUpdateDate)
  {
    mDocId = docId;
    mName = name;
    mType = type;
    mVersion = xmlVersion;
    mEncoding = xmlEncoding;
    mLastUpdateDate = lastUpdateDate;
  }

  public long getDocumentID()
  {
    return mDocId;
  }

  public String getName()
  {
    return mName;
  }

  public String getType()
  {
    return mType;
  }

  public String getVersion()
  {
    return mVersion;
  }

  public String getEncoding()
  {
    return mEncoding;
  }

  public Date getLastUpdateDate()
  {
    return mLastUpdateDate;
  }

  /**
   * The root package, whose id is 0.
   */
  public static final DBPath ROOT = new DBPath(0, "/", 0, "PACKAGE");

  private long mDocId;
  private String mName;
  private String mType;
  private String mVersion;
  private String mEncoding;
  private Date mLastUpdateDate;
}
