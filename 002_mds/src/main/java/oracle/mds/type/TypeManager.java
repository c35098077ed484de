package oracle.mds.type;

import java.net.URL;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;
import oracle.mds.config.MDSConfigurationException;
import oracle.mds.config.TypeConfig;
import oracle.mds.internal.type.MDSTypeUtils;

/**
 * The element definitions of the schemas a type-config names.
 */
public class TypeManager
{
  /**
   * Loads every schema of the configuration.
   *
   * @exception MDSConfigurationException if a schema cannot be read
   */
  public static TypeManager create(TypeConfig config)
    throws MDSConfigurationException
  {
    SchemaGrammarProvider provider = new SchemaGrammarProvider();
    URL[] xsds = (config != null) ? config.getXSDs() : null;
    for (int i = 0; xsds != null && i < xsds.length; i++)
    {
      try
      {
        provider.addSchema(xsds[i]);
      }
      catch (GrammarException e)
      {
        throw new MDSConfigurationException(e, "FAILED_TO_PROCESS_SCHEMA",
                                            new Object[] { xsds[i] });
      }
    }
    return new TypeManager(provider);
  }

  public GrammarProvider getGrammarProvider()
  {
    return mGrammarProvider;
  }

  /**
   * The global element of that name, or null. A prefix on the name is ignored.
   */
  public ElementDef getElementDef(String namespace, String name)
  {
    Grammar g = mGrammarProvider.getGrammarForNamespace(namespace);
    if (g == null || name == null)
    {
      return null;
    }
    return g.getElementDefByName(name.substring(name.indexOf(':') + 1));
  }

  /**
   * The definition of a child element of parent, or of a global element when parent is null. A
   * child that a wildcard of parent admits is looked up among the global elements.
   */
  public ElementDef getElementDef(ElementDef parent, String namespace, String localName)
  {
    if (parent == null)
    {
      return getElementDef(namespace, localName);
    }
    ElementDef def = parent.getElementDefByName(namespace, localName);
    if (def == null && MDSTypeUtils.isElementAllowed(parent, false, namespace))
    {
      def = getElementDef(namespace, localName);
    }
    return def;
  }

  private TypeManager(GrammarProvider provider)
  {
    mGrammarProvider = provider;
  }

  private final GrammarProvider mGrammarProvider;
}
