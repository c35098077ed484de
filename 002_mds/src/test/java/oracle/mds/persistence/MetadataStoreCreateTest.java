/*
 * Builds metadata-store elements as strings, parses them with the Oracle DOMParser, and passes
 * them to MetadataStore.create through MetadataStoreConfig. One test loads a whole mds-config file
 * instead. Another checks that each database store class fails with a SQLException in its cause
 * chain. The last checks the keys for missing, empty and unknown properties.
 */
package oracle.mds.persistence;

import static oracle.mds.persistence.FileMetadataStoreTest.assertKey;
import static oracle.mds.persistence.FileMetadataStoreTest.name;
import static oracle.mds.persistence.FileMetadataStoreTest.text;
import static oracle.mds.persistence.FileMetadataStoreTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.sql.SQLException;

import oracle.mds.config.MDSConfig;
import oracle.mds.config.MetadataStoreConfig;
import oracle.mds.exception.MDSException;
import oracle.mds.persistence.stores.file.ClassPathMetadataStore;
import oracle.mds.persistence.stores.file.FileMetadataStore;
import oracle.xml.parser.v2.DOMParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/**
 * Stores built from their config, the database ones included.
 */
public class MetadataStoreCreateTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Config elements must be in this namespace; create adds it to the root of each snippet.
   */
  static final String NS = "http://xmlns.oracle.com/mds/config_10_1_3_001";

  /**
   * props alternates name and value. For example, store("X", "a", "1") gives <metadata-store
   * class-name='X' id='s'><property name='a' value='1'/></metadata-store>.
   */
  static String store(String className, String... props)
  {
    StringBuilder sb = new StringBuilder("<metadata-store class-name='" + className + "' id='s'>");
    for (int i = 0; i < props.length; i += 2)
      sb.append("<property name='" + props[i] + "' value='" + props[i + 1] + "'/>");
    return sb.append("</metadata-store>").toString();
  }

  static MetadataStore create(String xml) throws Exception
  {
    DOMParser parser = new DOMParser();
    // The first '>' closes the metadata-store start tag, so the xmlns declaration lands on the
    // root, and the property elements inherit it as the default namespace.
    parser.parse(new InputSource(new StringReader(xml.replaceFirst(">", " xmlns='" + NS + "'>"))));
    return MetadataStore.create(new MetadataStoreConfig(parser.getDocument().getDocumentElement()));
  }

  @Test
  public void mdsConfigFileNamesAFileStore() throws Exception
  {
    File dir = tmp.newFolder("md");
    write(dir, "a/x.xml", "<x/>");
    // newFile creates an empty file, which write then fills.
    File cfg = tmp.newFile("mds-config.xml");
    write(tmp.getRoot(), "mds-config.xml", "<mds-config xmlns='" + NS + "'><persistence-config>"
          + "<metadata-stores>" + store(FileMetadataStore.class.getName(), "metadata-path", dir.getPath())
          + "</metadata-stores></persistence-config></mds-config>");
    MDSConfig config = new MDSConfig(cfg.toURI().toURL());
    // The class-name in the file decides the store type; metadata-path gives its directory.
    assertTrue(config.getPConfig().getMetadataStores()[0] instanceof FileMetadataStore);
    assertEquals("<x/>", text(PManager.create(config.getPConfig()).getDocument(null, name("/a/x.xml"))));
  }

  @Test
  public void createBuildsEachStoreAndDatabaseStoresFailWithTheirOwnMessage() throws Exception
  {
    // A class path store builds with no properties at all.
    assertTrue(create(store(ClassPathMetadataStore.class.getName())) instanceof ClassPathMetadataStore);
    String[] dbStores = { "oracle.mds.persistence.stores.db.DBMetadataStore",
                          "oracle.mds.internal.persistence.xdb.XDBMetadataStore",
                          "oracle.mds.internal.persistence.xdb.XDBReposMetadataStore" };
    for (String cls : dbStores)
    {
      try
      {
        // All three properties are present, but no driver accepts the URL, so connecting fails.
        create(store(cls, "jdbc-userid", "u", "jdbc-password", "p", "jdbc-url", "jdbc:none:here"));
        fail(cls);
      }
      catch (MDSException e)
      {
        assertEquals("ERROR_INSTANTIATION_STORE", e.getErrorMsgKey());
        Throwable t = e;
        // Walks the cause chain to the SQLException. If none exists, t becomes null and the loop
        // throws NullPointerException, failing the test.
        while (!(t instanceof SQLException))
          t = t.getCause();
        // The message names the store class that failed.
        assertTrue(e.getMessage(), e.getMessage().contains(cls));
      }
    }
  }

  @Test
  public void rejectsMissingEmptyAndUnknownProperties() throws Exception
  {
    String db = "oracle.mds.persistence.stores.db.DBMetadataStore";
    // jdbc-url is left out, giving the missing-property key.
    assertKey("ERROR_MISSING_PROPERTY", () -> create(store(db, "jdbc-userid", "u", "jdbc-password", "p")));
    // jdbc-url is present but empty, which has its own key.
    assertKey("ERROR_EMPTY_PROPERTY_VALUE", () -> create(store(db, "jdbc-url", "")));
    // A class-name that cannot be loaded is reported as an invalid property value.
    assertKey("ERROR_INVALID_PROPERTY_VALUE", () -> create(store("no.such.Store")));
  }
}
