package oracle.bali.xml.metadata.standalone;

import java.util.HashMap;
import java.util.Map;

/**
 * The standalone metadata files in use, one a namespace.
 */
public class StandaloneMetadataFileRegistry
{
  /**
   * Registers the file under its namespace, replacing the file registered before.
   */
  public synchronized void registerStandaloneMetadataFile(StandaloneMetadataFile file)
  {
    _files.put(file.getNamespace(), file);
  }

  /**
   * @return the file for the namespace, or null
   */
  public synchronized StandaloneMetadataFile getStandaloneMetadataFileForNamespace(String namespace)
  {
    return (StandaloneMetadataFile)_files.get(_normalize(namespace));
  }

  private static String _normalize(String namespace)
  {
    return "".equals(namespace) ? null : namespace;
  }

  private final Map _files = new HashMap();
}
