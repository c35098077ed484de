package oracle.bali.xml.metadata;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;
import oracle.bali.xml.metadata.grammar.GrammarMetadataProvider;

import org.w3c.dom.Node;

/**
 * Holds the grammar of the metadata language (XmlMetadata.xsd, namespace
 * http://xmlns.oracle.com/bali/xml/metadata) and the metadata of that grammar: its preferred
 * prefix "md" and its functions.
 */
public class MetadataSchemaRegistry
{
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

  /**
   * md:item(name): the value of another metadata item of the same location and node, named by
   * its local name in the namespace of the item being evaluated.
   */
  public static class ItemFunction implements MetadataFunction
  {
    public Object evaluate(Map variables, Object[] args)
    {
      QualifiedName itemKey = (QualifiedName)variables.get("itemKey");
      MetadataEvaluator evaluator = (MetadataEvaluator)variables.get("evaluator");
      return evaluator.getMetadataItem(variables.get("key"),
                                       QualifiedName.getQualifiedName(itemKey.getNamespace(),
                                                                      (String)args[0]),
                                       (Node)variables.get("node"));
    }

    public Class[] getArgumentTypes()
    {
      return new Class[] { String.class };
    }

    public Class getReturnType()
    {
      return Object.class;
    }

    public boolean isMacro()
    {
      return false;
    }
  }

  private MetadataSchemaRegistry()
  {
    SchemaGrammarProvider grammars = new SchemaGrammarProvider();
    try
    {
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
