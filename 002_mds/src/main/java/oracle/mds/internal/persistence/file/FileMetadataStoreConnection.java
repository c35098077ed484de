/*
 * Connects the metadata layer to a set of directories on disk, so that each document name becomes
 * one file. Creating a document and saving a document from another store both write to the first
 * configured directory, while lookups search every directory and skip the excluded paths. Readers
 * and writers that handle character streams use UTF-8, and DOM documents are serialized through
 * DOMUtil. Commit, rollback and close do nothing, so each write and delete reaches the disk at
 * once and cannot be undone. Queries are handed to FileMetadataStoreQuery, which is bound to this
 * connection.
 */
package oracle.mds.internal.persistence.file;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;

import oracle.mds.core.DocumentName;
import oracle.mds.internal.persistence.MetadataStoreQuery;
import oracle.mds.internal.util.DOMUtil;
import oracle.mds.internal.util.FileUtils;
import oracle.mds.persistence.DocumentNotFoundException;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.MetadataStoreConnection;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.stores.file.FileMetadataStore;
import oracle.mds.query.Condition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryIterator;

import org.w3c.dom.Document;

/**
 * This class is a connection to the file-based Metadata Store.
 * It provides functionality for creating, saving, deleting and reading PDocuments
 * in the metadata store.
 */
public class FileMetadataStoreConnection extends MetadataStoreConnection{

  /**
   * Constructor.
   * @param fstore The file-based metadata store associated with this connection.
   * @param path File-based metadata store location.
   * @param metadataPathDirs Directories in the file-based metadata store location.
   * @param excludedPathMap A map containing registered excluded paths
   */
  public FileMetadataStoreConnection(FileMetadataStore fstore, String path,
                                     String[] metadataPathDirs,
                                     Map excludedPathMap) {
    // The directory array must hold at least one entry, because creating a document and saving a
    // foreign one both index element 0, and an empty array would throw
    // ArrayIndexOutOfBoundsException there.
    super(fstore);
    mMetadataPath = path;
    mMetadataPathDirs = metadataPathDirs;
    mExcludedPathMap = excludedPathMap;
  }

  /**
   * Create, save and delete already act on the disk directly, so there is nothing buffered to
   * commit and nothing a rollback could restore.
   */
  protected void commit() {
    //no implementation
  }

  protected void rollback() {
    // no-op.
  }

  public void close() {
    // no-op.
  }

  public PDocument createDocument(PContext pcontext, DocumentName documentName,
                                  Reader source) throws MDSIOException {
    FileMetadataStore fstore = (FileMetadataStore)getMetadataStore();
    // This call sits outside the try block, so the "document exists" MDSIOException from
    // getFileForCreate propagates unchanged instead of being wrapped as a create error.
    File fnew = getFileForCreate(documentName);

    try {
      writeToFile(source, fnew);
      return new FilePDocument(pcontext, documentName, fstore, fnew);
    } catch (Exception e) {
      throw new MDSIOException(e, "PM_FILESTORE_CREATE_ERROR", documentName, 
                               new Object[]{fnew.getAbsolutePath()});
    }
  }

  public PDocument createDocument(PContext pcontext, DocumentName documentName,
                                  Document doc) throws MDSIOException {
    FileMetadataStore fstore = (FileMetadataStore)getMetadataStore();
    File fnew = getFileForCreate(documentName);
    try {
      writeToFile(doc, fnew);
      return new FilePDocument(pcontext, documentName, fstore, fnew);
    } catch (Exception e) {
      throw new MDSIOException(e, "PM_FILESTORE_CREATE_ERROR", documentName, 
                               new Object[]{fnew.getAbsolutePath()});
    }
  }

  public QueryIterator createQuery(Condition condition,
                                   boolean searchRepository,
                                   List orderByAttributes,
                                   List retrievedAttributes) {
    // Each call builds a fresh query bound to this connection. When setup reports no usable
    // condition, the query is closed and null is returned, so callers must check for null. Closing
    // the query also calls close() on this connection, which does nothing here.
    MetadataStoreQuery query =
      FileMetadataStoreQuery.create(getMetadataStore(), this);
    if (query.createQuery(condition, searchRepository, orderByAttributes,
                          retrievedAttributes))
      return query;
    query.close();
    return null;
  }

  public QueryIterator createQuery(NameCondition nameCondition) {
    MetadataStoreQuery query =
      FileMetadataStoreQuery.create(getMetadataStore(), this);
    if (query.createQuery(nameCondition))
      return query;
    query.close();
    return null;
  }


  public PDocument getDocument(PContext pcontext, DocumentName documentName) {
    FileMetadataStore fstore = (FileMetadataStore)getMetadataStore();
    File filef = null;
    PDocument resultDoc = null;
    // FileUtils.getFile searches the path directories while consulting the excluded-path map. A
    // null result means the document was not found, and this method then returns null rather than
    // throwing.
    filef = FileUtils.getFile(mMetadataPathDirs, mExcludedPathMap, 
                              documentName);
    if (filef != null) {
      resultDoc = new FilePDocument(pcontext, documentName, fstore, filef);
    }
    return resultDoc;
  }

  public boolean isFile(String elementName) {
    boolean isFile = false;
    // Each directory is joined to elementName by plain concatenation with no separator, so one of
    // the two strings must supply it. The first directory that holds a regular file ends the
    // search, and excluded paths are not consulted here.
    for (String dir: FileUtils.getPathDirectories(getMetadataPath())) {
      File f = new File(dir+elementName);
      if (f.isFile())
        return true;
    }
    return isFile;
  }

  /**
   * Delete the persistence representation of a PDocument in the backing persistence store.
   * @param document The PDocument to delete.
   * @exception MDSIOException
   */
  protected void deleteDocument(PDocument document) throws MDSIOException {
    DocumentName documentName = document.getDocumentName();
    FilePDocument fdoc = (FilePDocument)document;
    File filef = fdoc.getFileObject();

    // A null file object means the document was already deleted through this method, which clears
    // the object below, so a repeated delete is silently ignored.
    if (filef == null)
      return;

    // If the file is already gone from disk, nothing is thrown and the file object is left set.
    if (filef.exists()) {
      if (!filef.delete())
        throw new MDSIOException("PM_FILESTORE_DEL_FAILED", documentName, 
                                 filef.getAbsolutePath());
      fdoc.setFileObject(null);
    }

  }

  /**
   * Reads the document. Returns a Reader for the document represented by document
   * @param document The document to load.
   * @return The reader for the document represented by document
   * @exception MDSIOException
   */
  protected Reader readDocument(PDocument document) throws MDSIOException {

    FileInputStream fin = null;
    InputStreamReader in = null;
    File filef = ((FilePDocument)document).getFileObject();
    // A document whose file object was cleared by deleteDocument lands here and is reported as not
    // found.
    if (filef == null) {
      throw new DocumentNotFoundException(null, 
                                          "PM_READ_DOC_NOTFOUND_IN_FILESTORE", 
                                          document.getDocumentName(), getMetadataPath());
    }

    try {
      // The returned reader stays open, and the caller must close it. UTF-8 matches the encoding
      // that writeToFile(Reader, File) writes.
      fin = new FileInputStream(filef);
      in = new InputStreamReader(fin, "UTF-8");
    } catch (FileNotFoundException e) {
      throw new DocumentNotFoundException(e, 
                                          "PM_READ_DOC_NOTFOUND_IN_FILESTORE", 
                                          document.getDocumentName(), getMetadataPath());
    } catch (UnsupportedEncodingException e) {
      throw new MDSIOException(e, "PM_READ_DOC_NOTFOUND_IN_FILESTORE", 
                               document.getDocumentName(), new Object[]{getMetadataPath()});
    }
    return new BufferedReader(in);
  }

  /**
   * save the document which is present as <code>Reader</code> to the persistence store.
   * @param context PContext
   * @param document PDocument
   * @param src Reader
   * @return PDocument
   * @throws MDSIOException
   */
  protected PDocument saveDocument(PContext context, PDocument document, 
                                   Reader src) throws MDSIOException {
    FileMetadataStore fstore = (FileMetadataStore)getMetadataStore();
    // getFileForSave reuses the document's own file when the document belongs to this store.
    // Unlike create, there is no existence check, so saving overwrites the file in place.
    File fsave = getFileForSave(document, fstore);
    try {
      writeToFile(src, fsave);
      return new FilePDocument(context, document.getDocumentName(), fstore, fsave);
    } catch (Exception e) {
      throw new MDSIOException(e, "PM_FILESTORE_SAVE_ERROR", 
                               document.getDocumentName(), new Object[]{fsave.getAbsolutePath()});
    }
  }

  /**
   * save the document which is present as <code>Document</code> to the persistence store.
   * @param context PContext
   * @param document PDocument
   * @param doc Document
   * @return PDocument
   * @throws MDSIOException
   */
  protected PDocument saveDocument(PContext context, PDocument document, 
                                   Document doc) throws MDSIOException {
    FileMetadataStore fstore = (FileMetadataStore)getMetadataStore();
    File fsave = getFileForSave(document, fstore);
    try {
      writeToFile(doc, fsave);
      return new FilePDocument(context, document.getDocumentName(), fstore, fsave);
    } catch (Exception e) {
      throw new MDSIOException(e, "PM_FILESTORE_SAVE_ERROR", 
                               document.getDocumentName(), new Object[]{fsave.getAbsolutePath()});
    }
  }

  String getMetadataPath() {
    return mMetadataPath;
  }

  private File getFileForCreate(DocumentName documentName) throws MDSIOException {
    // The file path is the first directory, then File.separator, then the converted name. For a
    // directory "/md" and a converted name "x.xml", the path is "/md" + separator + "x.xml".
    String fname = FileUtils.convertToFileName(documentName.getAbsoluteName());
    File result = null;
    result = 
        new File(getMetadataPathDirs()[0] + File.separator + fname);

    // Create refuses to overwrite an existing file, and saveDocument is the path that replaces
    // content.
    if (result.exists()) {
      throw new MDSIOException("PM_FS_CREATE_ERROR_DOC_EXISTS", documentName, 
                               result.getAbsolutePath());
    }
    return result;
  }

  private File getFileForSave(PDocument document, FileMetadataStore fstore) {
    File filef = null;
    String fileAbsoluteName = document.getDocumentName().getAbsoluteName();
    // The stores are compared by reference. A document loaded from this store keeps its current
    // location even when that lies in a later path directory, and only documents from other stores
    // are placed in the first directory.
    if (document.getMetadataStore() == fstore) {
      // this applies to all documents written by file based metadata store
      // which includes file-based documents read in early.
      filef = ((FilePDocument)document).getFileObject();
    } else {
      String filename = FileUtils.convertToFileName(fileAbsoluteName);
      filef = 
          new File(getMetadataPathDirs()[0] + File.separator + filename);
    }
    return filef;
  }

  private String[] getMetadataPathDirs() {
    return mMetadataPathDirs;
  }

  private void writeToFile(Reader src, File filef) throws IOException {
    // mkdirs creates any missing parent directories. Its result is ignored, so a failure shows up
    // as the FileNotFoundException from the FileOutputStream constructor.
    filef.getParentFile().mkdirs();
    int buf_size = 4096;
    char[] buf = new char[buf_size];
    BufferedReader bin = new BufferedReader(src);
    // Closing bout in the finally block flushes it and closes the writer chain down to fout. The
    // source reader is not closed here, so the caller still owns it.
    FileOutputStream fout = new FileOutputStream(filef);
    OutputStreamWriter osw =
      new OutputStreamWriter(fout, "UTF-8");
    BufferedWriter bout = new BufferedWriter(osw);
    int cnt = 0;
    try {
      // cnt is the number of characters actually read, so the last short chunk is written exactly.
      // For example, 5000 characters are written as 4096 and then 904.
      while ((cnt = bin.read(buf)) != -1) {
        bout.write(buf, 0, cnt);
      }
    } finally {
      bout.close();
    }

  }

  private void writeToFile(Document doc, File filef) throws IOException {
    filef.getParentFile().mkdirs();
    FileOutputStream fos = new FileOutputStream(filef);
    BufferedOutputStream bufOSs = new BufferedOutputStream(fos);
    try {
      // The bytes and their encoding come from DOMUtil and are not set here. Closing in the
      // finally block flushes the buffer into the file, even if serialization throws.
      DOMUtil.writeDocToStream(doc, new StreamResult(bufOSs));
    } finally {
      if (bufOSs != null)
        bufOSs.close();
    }
  }

  private String mMetadataPath = null;
  private String[] mMetadataPathDirs = null;
  private Map mExcludedPathMap = null;
}
