/*
 * Reads, writes, checks and deletes MDS documents stored as XML DB repository resources, calling
 * the mds_internal_xdbrepos package and locating each document by path rather than by numeric ID.
 * Each path-based call turns a document name into a repository path by putting "/public" before
 * its absolute name, so these calls must all agree on that prefix. Documents are created with a
 * null DBPath, and each read queries the contents by path through RESOURCE_VIEW.
 */
package oracle.mds.internal.persistence.xdb;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.mds.core.DocumentName;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.persistence.db.DBPDocument;
import oracle.mds.internal.persistence.db.DBPath;
import oracle.mds.internal.persistence.db.DBReader;
import oracle.mds.internal.persistence.db.DatabaseContext;
import oracle.mds.internal.version.VersionUtils;
import oracle.mds.persistence.DocumentNotFoundException;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import oracle.xdb.XMLType;

import org.w3c.dom.Document;

/**
*
*  A class that represents the physical connection to the XDBMS metadata store.
*  <p>
*  Responsible for querying or modifying the database repository.
*/
public class XDBReposMSConnection extends BaseXDBMSConnection
{
  /**
   * Object table joined with RESOURCE_VIEW in loadDocument to fetch document contents.
   */
  protected static final String XDBREPOS_DOCUMENTS_TABLE =
    "MDS_XDBREPOS_DOCUMENTS";

  public XDBReposMSConnection(XDBReposMetadataStore metadataStore,
                              DatabaseContext dbContext)
  {
    super(metadataStore, dbContext);
  }

  /**
   * Same compatibility check as the XDB variant, but run against the xdbrepos package.
   */
  public void checkRepositoryCompatibility() throws MDSException
  {
    VersionUtils.checkReposCompatible(executeDBFunction("mds_internal_xdbrepos.getRepositoryVersion"),
                                      executeDBFunction("mds_internal_xdbrepos.getMinMDSVersion"));
  }

  /**
   * Deletes by repository path. No DBPath is held for these documents, so nothing else on the
   * document needs clearing.
   */
  protected void deleteDocument(PDocument document) throws MDSIOException
  {
    deleteDocument(document.getDocumentName());
  }

  /**
   * Existence is checked up front because the returned document carries no DBPath, and null means
   * no resource exists at the path. A checked MDSIOException from exists is rethrown unchecked.
   */
  public PDocument getDocument(PContext context, DocumentName name)
  {
     DBPDocument dbDocument = null;
     try
     {
       if (exists(name))
       {
          XDBReposMetadataStore xmetadataStore =
            (XDBReposMetadataStore)getMetadataStore();
          dbDocument = new DBPDocument(context, name, xmetadataStore, null);
       } 
     }
     catch(MDSException mdse)
     {
       throw new MDSRuntimeException(mdse);
     }
     return dbDocument;   
  }
  
  private void deleteDocument(DocumentName name) throws MDSIOException
  {
    CallableStatement cstmt = null;
    try
    {
      cstmt = getOrCreateDBConnection().prepareCall("BEGIN mds_internal_xdbrepos.deleteDocument(" +
                                            ":1); " + "END;");
      // For example, a document named /a/b.xml is deleted at /public/a/b.xml.
      cstmt.setString(1, "/public" + name.getAbsoluteName());
      cstmt.execute();
    } catch (SQLException se)
    {
      throw new MDSIOException(se);
    } finally
    {
      closeStatement(cstmt);
    }
  }

  protected boolean exists(DocumentName name) throws MDSIOException
  {
    CallableStatement cstmt = null;
    try
    {
      cstmt = getOrCreateDBConnection().prepareCall("BEGIN :1:=mds_internal_xdbrepos.documentExists(" +
                                            ":2); " + "END;");
      cstmt.registerOutParameter(1, Types.INTEGER);
      cstmt.setString(2, "/public" + name.getAbsoluteName());
      cstmt.execute();
      // The package signals presence with 1; any other value counts as absent.
      return cstmt.getInt(1) == 1;
    } catch (SQLException se)
    {
      throw new MDSIOException(se);
    } finally
    {
      closeStatement(cstmt);
    }
  }

  protected Reader readDocument(PDocument document) throws MDSIOException
  {
    DocumentName docname = document.getDocumentName();
    Reader ScanDoc = null;
    try
    {
      ScanDoc = null;
      // Loads by name on every read since no ID is kept on the document. A missing resource comes
      // back as DocumentNotFoundException and is rethrown below unchanged.
      ScanDoc = loadDocument(docname);
      return new DBReader(ScanDoc, this);
    } catch (DocumentNotFoundException dne)
    {
      throw dne;
    } catch (MDSIOException iise)
    {
      iise = new MDSIOException(iise, "PM_READ_REPOS_ERROR", docname, null);
      throw iise;
    }

  }

  protected DBPath writeDocument(DocumentName name, String str, Document doc,
                                 boolean insert) throws MDSIOException
  {
    DBPath dbPath = null;
    CallableStatement cstmt = null;
    XMLType xml = null;
    try
    {
      // An update is a delete followed by a create, so the document does not exist between the two
      // calls; an insert skips the delete.
      if (!insert)
        deleteDocument(name);
      xml = null;
      if (str != null)
      {
        xml = XMLType.createXML(getOrCreateDBConnection(), str);
      } else
      {
        xml = XMLType.createXML(getOrCreateDBConnection(), doc);
      }
      cstmt =
          getOrCreateDBConnection().prepareCall("BEGIN " +
                                                  ":1:=mds_internal_xdbrepos.createDocument(:2, :3); " +
                                                  "END;");
      cstmt.registerOutParameter(1, Types.INTEGER);
      cstmt.setString(2, "/public" + name.getAbsoluteName());
      cstmt.setObject(3, xml);
      cstmt.execute();
    } catch (Exception e)
    {
      // Any failure, including one from the delete or from creating the XMLType, is wrapped in a
      // single MDSIOException with no mapping to specific conflict messages.
      throw new MDSIOException(e);
    } finally
    {
      closeStatement(cstmt);
      if (xml != null)
      {
        try
        {
          xml.close();
        } catch (SQLException se)
        {
          // ignore; the statement has already completed or failed
        }
      }
    }
    // The returned DBPath is always null for this store.
    return dbPath;
  }

  /**
   * Joins the documents table to RESOURCE_VIEW: EQUALS_PATH picks the resource at the prefixed
   * path, and that resource's XMLRef must point at the document row. The row's contents come back
   * as a CLOB stream.
   */
  private Reader loadDocument(DocumentName docName) throws MDSIOException
  {
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    Reader reader = null;
    try
    {
      Clob clob = null;
      pstmt =
          getOrCreateDBConnection().prepareStatement("SELECT docs.getclobval() " +
                                                           "FROM " +
                                                           XDBREPOS_DOCUMENTS_TABLE +
                                                           " docs, " +
                                                           "RESOURCE_VIEW r " +
                                                           " WHERE ref(docs) = EXTRACTVALUE(r.res, '/Resource/XMLRef') AND "+
                                                           " EQUALS_PATH(r.res, ?) = 1");
      pstmt.setString(1, "/public" + docName.getAbsoluteName());
      rs = pstmt.executeQuery();
      if (rs.next())
      {
        clob = rs.getClob(1);
        reader = clob.getCharacterStream();
      } else
      {
        throw new DocumentNotFoundException("PM_READ_DOC_NOT_EXIST_IN_REPOS",
                                            docName);
      }
    } catch (SQLException se)
    {
      throw new MDSIOException(se);
    } finally
    {
      closeStatement(pstmt, rs);
    }
    return reader;
  }

}
