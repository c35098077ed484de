package oracle.bali.xml.grammar.instance;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.GrammarIdentifier;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.GrammarProviderEvent;
import oracle.bali.xml.grammar.LayeredGrammarProvider;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;

/**
 * Provides {@link Grammar} information from a known DTD,
 * given the {@link GrammarIdentifier GrammarIdentifiers} from the top-level
 * of an XML instance document.
 *
 * It does this by using the {@link oracle.bali.xml.grammar.schema.SchemaGrammarProvider SchemaGrammarProvider}
 * to load any Grammars that are specified.
 */
public class XmlInstanceGrammarProvider extends LayeredGrammarProvider {
  /**
   * Constructs an XmlInstanceGrammarProvider provider.
   */

  public XmlInstanceGrammarProvider() {
    // With no base provider, the SchemaGrammarProvider is created with a null base.
    this(null);
  }

  /**
   * Constructs an XmlInstanceGrammarProvider
   */

  public XmlInstanceGrammarProvider(GrammarProvider base) {
    // The SchemaGrammarProvider created here becomes the base layer. It is also kept in
    // _schemaProvider so that schemas can be added and cleared directly.
    super(new SchemaGrammarProvider(base));

    // The cast always holds because the line above passes a SchemaGrammarProvider to super.
    _schemaProvider = (SchemaGrammarProvider)super.getBaseGrammarProvider();
  }

  /**
   * @return true if the grammar provider changed, false otherwise
   */
  public boolean setSchemaIdentifiers(Set grammarIdentifiers) {
    boolean grammarProviderChanged = false;

    // Only the locations of the schema identifiers are used
    if (!_processedSchemaIdentifiers.equals(grammarIdentifiers)) {
      // Work happens only when the new set is unequal to the last one. Passing an equal set again
      // keeps the loaded schemas and returns false.
      grammarProviderChanged = true;
      // The caller's Set is kept by reference and used for the next comparison.
      _processedSchemaIdentifiers = grammarIdentifiers;

      // TODO Issue proper event
      _schemaProvider.clearSchemas();

      Set newLocations = _getNewLocations(grammarIdentifiers);

      Iterator iter = newLocations.iterator();
      while (iter.hasNext()) {
        String location = (String)iter.next();

        URL schemaLocation = null;

        // A location that is not an absolute URL, such as a bare relative path, throws here and is
        // skipped without notice.
        try {
          schemaLocation = new URL(location);
        } catch (MalformedURLException e) {
          schemaLocation = null;
        }

        if (schemaLocation != null && _shouldLoad(schemaLocation)) {
          try {
            // A schema that fails to load leaves no trace, and the method still reports a change.
            _schemaProvider.addSchema(schemaLocation);
          } catch (GrammarException ge) {
              // Schemas that fail to load are skipped
          }
        }
      }

    }

    // This reports only that the identifier set changed, not that any schema was actually loaded.
    return grammarProviderChanged;
  }

  /**
   * Indicates a new DTD, which will be used if no Grammar for
   * a namespace is found.
   *
   * @param newDTD the Grammar to use as a DTD
   */

  public void setDTD(Grammar newDTD) {
    // One event records both the removal of the old DTD and the addition of the new one, and it is
    // fired once at the end.
    GrammarProviderEvent event = createEvent();

    if (_dtd != null)
      event.notifyGrammarRemoved(_dtd);

    _dtd = newDTD;

    if (_dtd != null) {
      // singletonMap accepts a null key, so a DTD with a null target namespace is still mapped.
      _dtdMap = Collections.singletonMap(_dtd.getTargetNamespace(), _dtd);
      event.notifyGrammarAdded(_dtd);
    } else {
      _dtdMap = Collections.EMPTY_MAP;
    }

    // The event is fired even when the old and new DTD are both null, in which case it records no
    // grammar change.
    fireEvent(event);
  }

  /**
   * Returns the DTD Grammar as a map to be used by the
   * super's #getGrammarForNamespace(String) method.
   *
   * @return the Map for grammars before the base provider in the layers
   */

  protected Map getLayerGrammarMap() {
    return _dtdMap;
  }

  /**
   * Gets a set of Strings that reflect the Locations of the Grammars
   * that should be loaded by the SchemaGrammarProvider.
   *
   * @param grammarIdentifiers the identifiers whose locations are collected
   * @return all the locations of schemas to load
   */
  private Set _getNewLocations(Set grammarIdentifiers){

    // Coalesce a set of new locations
    Set locations = new HashSet();

    // Collect the locations of the given identifiers
    Iterator iter = grammarIdentifiers.iterator();
    // Identifiers without a location contribute nothing.
    while (iter.hasNext()) {
      GrammarIdentifier id = (GrammarIdentifier)iter.next();

      String locationId = id.getLocation();
      if (locationId != null){

        // The alias is currently the location string itself.
        String locationAlias = _getLocationAlias(locationId);
        locations.add(locationAlias);
      }
    }

    // Drop locations of grammars that are already available
    Collection currentGrammars = getGrammars();
    // Locations of grammars that are already available are dropped so they are not loaded twice. A
    // grammar's identifier location is used first, and its URL only when that location is null.
    Iterator grammarIter = currentGrammars.iterator();
    while (grammarIter.hasNext()) {
      Grammar g = (Grammar)grammarIter.next();
      GrammarIdentifier id = g.getGrammarIdentifier();
      String gLocation = id.getLocation();

      if (gLocation == null) {
        URL gURL = g.getLocation();
        if (gURL != null)
          gLocation = gURL.toExternalForm();
      }

      // Matching is by exact string, so the same resource spelled two different ways is not
      // recognized as already loaded.
      if (gLocation != null)
        locations.remove(gLocation);

    }

    return locations;
  }

  private String _getLocationAlias(String location) {
    return location;
  }

  private boolean _shouldLoad(URL url) {
    // http URLs are never loaded
    if ("http".equals(url.getProtocol())) {
      // Only the exact protocol string "http" is refused; every other protocol goes on to the open
      // test.
      return false;
    }

    // Only load the URL if an input stream can be opened for it
    boolean success = true;
    // The stream is opened only to test that the URL can be read, and it is closed straight away.
    InputStream in = null;
    try {
      in = url.openStream();
    } catch (Exception e) {
      // Any failure to open the stream, checked or unchecked, means the URL is not loaded.
      success = false;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception e) {
          // Ignore close exceptions.
        }
      }
    }
    return success;

  }

  // instance variables -----------------------------------------------

  private Grammar _dtd = null;
  private Map _dtdMap = Collections.EMPTY_MAP;
  private SchemaGrammarProvider _schemaProvider = null;
  private Set _processedSchemaIdentifiers = Collections.EMPTY_SET;
}
