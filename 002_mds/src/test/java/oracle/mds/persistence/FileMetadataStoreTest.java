/*
 * Provides write, text, assertKey and name, which the other store tests import, and tests a file
 * store over two directories. Documents are read through PManager and changed through
 * PTransaction. Other tests check the error keys for bad paths, read-only stores and existing or
 * vanished documents. The last test checks that BufferedMetadataStore caches lookups yet shows
 * committed changes.
 */
package oracle.mds.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.mds.config.PConfig;
import oracle.mds.core.DocumentName;
import oracle.mds.exception.MDSException;
import oracle.mds.internal.persistence.BufferedMetadataStore;
import oracle.mds.internal.persistence.PersistenceUtils;
import oracle.mds.persistence.stores.file.FileMetadataStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * A file store over two directories, written through PTransaction; its rules.
 */
public class FileMetadataStoreTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Lets a lambda that throws checked exceptions be passed to assertKey.
   */
  interface Call { void run() throws Exception; }

  public static void write(File dir, String rel, String text) throws Exception
  {
    File f = new File(dir, rel);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes("UTF-8"));
  }

  /**
   * Prints the stored document into a byte buffer and decodes it with the platform default
   * charset.
   */
  static String text(PDocument doc) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PersistenceUtils.printDocument(doc, out);
    return out.toString();
  }

  /**
   * Fails if the call returns normally. An MDSException must carry exactly the expected key, and
   * its message must not begin with that key, so the key must have been resolved to readable text.
   * Any other exception propagates and fails the test.
   */
  static void assertKey(String key, Call call) throws Exception
  {
    try
    {
      call.run();
      fail(key);
    }
    catch (MDSException e)
    {
      assertEquals(key, e.getErrorMsgKey());
      assertTrue(e.getMessage(), !e.getMessage().startsWith(key));
    }
  }

  static DocumentName name(String s) throws Exception
  {
    return DocumentName.create(s);
  }

  @Test
  public void readsBothDirectoriesAndWritesThroughTransactions() throws Exception
  {
    File d1 = tmp.newFolder("d1"), d2 = tmp.newFolder("d2");
    write(d1, "a/one.xml", "<one/>");
    write(d2, "b/two.xml", "<two/>");
    // The two directories are joined with the path separator; documents are read from both.
    PManager pm = PManager.create(new PConfig(new FileMetadataStore(d1 + File.pathSeparator + d2)));
    assertEquals("<one/>", text(pm.getDocument(null, name("/a/one.xml"))));
    PDocument two = pm.getDocument(null, name("/b/two.xml"));
    assertEquals("<two/>", text(two));
    assertEquals("/b/two.xml", pm.getDocumentName(two.getURL()).getAbsoluteName());

    PTransaction tx = new PTransaction(pm);
    // The later check shows that new documents land in the first directory, d1.
    tx.createDocument(new PContext(), name("/c/new.xml"), new StringReader("<new/>"));
    tx.commit();
    assertTrue(new File(d1, "c/new.xml").isFile());

    // A fresh DOM with a single "saved" root, for the saveDocument overload that takes a Document.
    Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    dom.appendChild(dom.createElement("saved"));
    tx.saveDocument(new PContext(), pm.getDocument(null, name("/b/two.xml")), dom);
    tx.rollback();
    assertTrue(text(pm.getDocument(null, name("/b/two.xml"))).contains("<saved/>"));

    // The same transaction is used again after both commit and rollback.
    tx.deleteDocument(pm.getDocument(null, name("/c/new.xml")));
    tx.commit();
    assertNull(pm.getDocument(null, name("/c/new.xml")));
  }

  @Test
  public void refusesBadPathsReadOnlyStoresAndExistingOrMissingDocuments() throws Exception
  {
    // The three constructor failures are a null path, a directory that does not exist, and a
    // property map with no metadata path.
    assertKey("XMLPATH_NULL", () -> new FileMetadataStore((String)null));
    assertKey("PM_INVALID_DIRS_XMLPATH", () -> new FileMetadataStore(tmp.getRoot() + "/none"));
    assertKey("ERROR_MISSING_PROPERTY", () -> new FileMetadataStore(new HashMap()));

    File d = tmp.newFolder("d");
    write(d, "x.xml", "<x/>");
    // With false as the second argument the store is read-only, so creating and deleting both fail
    // with the keys below.
    PManager ro = PManager.create(new PConfig(new FileMetadataStore(d.getPath(), false)));
    assertKey("PM_CREATE_FAILED_READONLY_STORE", () ->
      new PTransaction(ro).createDocument(null, name("/y.xml"), new StringReader("<y/>")));
    assertKey("PM_DEL_FAILED_READONLY_STORE", () ->
      new PTransaction(ro).deleteDocument(ro.getDocument(null, name("/x.xml"))));

    PManager rw = PManager.create(new PConfig(new FileMetadataStore(d.getPath())));
    // Creating a name that already exists as a file is rejected rather than overwritten.
    assertKey("PM_FS_CREATE_ERROR_DOC_EXISTS", () ->
      new PTransaction(rw).createDocument(null, name("/x.xml"), new StringReader("<x/>")));
    assertNull(rw.getDocument(null, name("/missing.xml")));
    PDocument x = rw.getDocument(null, name("/x.xml"));
    // The file disappears after the PDocument was obtained, so the failure shows up only when read
    // is called.
    new File(d, "x.xml").delete();
    try
    {
      x.read();
      fail();
    }
    catch (DocumentNotFoundException e)
    {
      assertEquals("PM_READ_DOC_NOTFOUND_IN_FILESTORE", e.getErrorMsgKey());
    }
  }

  @Test
  public void bufferedStoreCachesLookupsAndUpdatesOnCommit() throws Exception
  {
    File d = tmp.newFolder("b");
    write(d, "x.xml", "<x/>");
    // The buffered wrapper returns the same PDocument object for repeated lookups of a name.
    PManager pm = PManager.create(new PConfig(new BufferedMetadataStore(new FileMetadataStore(d.getPath()))));
    PDocument x = pm.getDocument(null, name("/x.xml"));
    assertSame(x, pm.getDocument(null, name("/x.xml")));
    assertEquals("<x/>", text(x));
    // /y.xml is looked up and found missing before it is created, and the lookup after commit
    // still finds it, so a remembered miss does not hide a committed document.
    assertNull(pm.getDocument(null, name("/y.xml")));

    PTransaction tx = new PTransaction(pm);
    tx.createDocument(null, name("/y.xml"), new StringReader("<y/>"));
    tx.deleteDocument(x);
    tx.commit();
    assertEquals("<y/>", text(pm.getDocument(null, name("/y.xml"))));
    assertNull(pm.getDocument(null, name("/x.xml")));
  }
}
