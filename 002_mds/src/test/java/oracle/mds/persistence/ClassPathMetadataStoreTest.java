/*
 * Builds a class path store from a jar and a directory, then reads through PManager and opens the
 * mds: URLs of its documents. It also checks how the store refuses creation, saving and a class
 * path entry that is neither a jar nor a directory. Writing files, rendering text, checking error
 * keys and making names all reuse FileMetadataStoreTest's helpers.
 */
package oracle.mds.persistence;

import static oracle.mds.persistence.FileMetadataStoreTest.assertKey;
import static oracle.mds.persistence.FileMetadataStoreTest.name;
import static oracle.mds.persistence.FileMetadataStoreTest.text;
import static oracle.mds.persistence.FileMetadataStoreTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import oracle.mds.config.PConfig;
import oracle.mds.persistence.stores.file.ClassPathMetadataStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A class path store over a jar and a directory, read-only; mds: URLs of its documents.
 */
public class ClassPathMetadataStoreTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** A jar of one package directory and the given entries, each followed by its text. */
  public static File jar(File dir, String... entries) throws Exception
  {
    // entries alternates name and text, so its length must be even; an odd length makes entries[i
    // + 1] throw. Each call rewrites docs.jar in dir.
    File jar = new File(dir, "docs.jar");
    JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
    // A directory entry for the first name's package comes first: "pkg/a.xml" yields "pkg/".
    out.putNextEntry(new ZipEntry(entries[0].substring(0, entries[0].lastIndexOf('/') + 1)));
    for (int i = 0; i < entries.length; i += 2)
    {
      out.putNextEntry(new ZipEntry(entries[i]));
      out.write(entries[i + 1].getBytes("UTF-8"));
    }
    out.close();
    return jar;
  }

  ClassPathMetadataStore store() throws Exception
  {
    File dir = tmp.newFolder("cp");
    write(dir, "pkg/b.xml", "<b/>");
    // The class path is the jar, then the path separator, then the directory, so a.xml comes from
    // the jar and b.xml from the directory.
    return new ClassPathMetadataStore(jar(tmp.getRoot(), "pkg/a.xml", "<a/>") + File.pathSeparator + dir);
  }

  @Test
  public void readsJarAndDirectoryAndOpensMdsUrls() throws Exception
  {
    PManager pm = PManager.create(new PConfig(store()));
    PDocument a = pm.getDocument(null, name("/pkg/a.xml"));
    assertEquals("<a/>", text(a));
    assertEquals("<b/>", text(pm.getDocument(null, name("/pkg/b.xml"))));
    // A name found in neither entry gives null, not an exception.
    assertNull(pm.getDocument(null, name("/pkg/c.xml")));

    URL url = a.getURL();
    assertEquals("mds", url.getProtocol());
    InputStream in = url.openStream();
    assertEquals("<a/>", new String(in.readAllBytes(), "UTF-8"));
    in.close();
    // The mds: URL maps back to the absolute document name it came from.
    assertEquals("/pkg/a.xml", pm.getDocumentName(url).getAbsoluteName());
  }

  @Test
  public void refusesWritesAndBadEntries() throws Exception
  {
    ClassPathMetadataStore store = store();
    try
    {
      // Creating through the raw connection throws UnsupportedOperationException, while saving
      // through PTransaction fails with an MDSException key.
      store.getConnection().createDocument(null, name("/pkg/c.xml"), new StringReader("<c/>"));
      fail();
    }
    catch (UnsupportedOperationException e)
    {
      assertEquals("Documents cannot be created in a class path store.", e.getMessage());
    }
    PManager pm = PManager.create(new PConfig(store));
    assertKey("PM_SAVE_FAILED_READONLY_STORE", () ->
      new PTransaction(pm).saveDocument(null, pm.getDocument(null, name("/pkg/a.xml")),
                                        new StringReader("<a2/>")));
    File notJar = new File(tmp.getRoot(), "x.txt");
    notJar.createNewFile();
    // The empty text file is neither a jar nor a directory, and the constructor rejects it as a
    // property value.
    assertKey("ERROR_INVALID_PROPERTY_VALUE", () -> new ClassPathMetadataStore(notJar.getPath()));
  }
}
