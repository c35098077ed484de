/*
 * Creates one shared instance, on first use, that loads the metadata language's schema and builds
 * a MetadataProvider over those grammars. Callers get the grammars or the provider from that
 * instance.
 */
package oracle.bali.xml.metadata;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;
import oracle.bali.xml.metadata.grammar.GrammarMetadataProvider;

/**
 * Holds the grammar of the metadata language (XmlMetadata.xsd, namespace
 * http://xmlns.oracle.com/bali/xml/metadata) and the metadata of that grammar: its preferred
 * prefix "md".
 */
public class MetadataSchemaRegistry
{
  /**
   * The holder class is initialized only when this first runs, and the JVM initializes it once, so
   * the registry is built once even when threads race.
   */
  public static MetadataSchemaRegistry getInstance()
  {
    return _Holder._INSTANCE;
  }

  public MetadataProvider getMetadataProvider()
  {
    return _provider;
  }

  public GrammarProvider getMetadataGrammars()
  {
    return _grammars;
  }

  private MetadataSchemaRegistry()
  {
    SchemaGrammarProvider grammars = new SchemaGrammarProvider();
    try
    {
      // The schema is a resource next to this class; if it can't be loaded the error is logged and
      // the registry is still built over grammars without it.
      grammars.addSchema(MetadataSchemaRegistry.class.getResource("XmlMetadata.xsd"));
    }
    catch (GrammarException e)
    {
      Logger.getLogger("oracle.bali.xml.metadata").log(Level.SEVERE,
                                                       "Can't load XmlMetadata.xsd", e);
    }
    _grammars = grammars;
    _provider = new GrammarMetadataProvider(new GrammarResolver(grammars));
  }

  private static class _Holder
  {
    private static final MetadataSchemaRegistry _INSTANCE = new MetadataSchemaRegistry();
  }

  private final GrammarProvider _grammars;
  private final MetadataProvider _provider;
}
