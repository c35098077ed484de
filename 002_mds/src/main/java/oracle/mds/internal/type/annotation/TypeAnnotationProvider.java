/*
 * Answers type annotation queries for XML elements. It builds a CoreMetadataEvaluator from two
 * sources: the grammar of an application's TypeManager, and a TypeManager built over annotation
 * schemas found on the classpath. getOrCreateInstance caches one provider per TypeManager in a
 * synchronized WeakHashMap. Both getAnnotationValue forms delegate to the evaluator with the
 * property's qualified name, wrapping any RuntimeException in MDSRuntimeException.
 */
package oracle.mds.internal.type.annotation;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.WeakHashMap;

import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.metadata.CoreMetadataEvaluator;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.grammar.GrammarMetadataProvider;
import oracle.mds.config.MDSConfigurationException;
import oracle.mds.config.TypeConfig;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.type.TypeManager;

/**
 * An implementation to cover all the arcane API regarding getting type annotation
 * values.
 */
public final class TypeAnnotationProvider
{
  public Object getAnnotationValue(XmlKey xmlKey,
                                   AnnotationPropertyName annotationPropertyName)
  {
    try
    {
      return mCoreME.getMetadataItem(xmlKey, 
                                     annotationPropertyName.getQualifiedName(), 
                                     null);
    }
    catch (RuntimeException re)
    {
      throw new MDSRuntimeException(re);
    }
  }

  /**
   * Builds an element key from the namespace URI and local name, then does the same lookup as the
   * XmlKey form.
   */
  public Object getAnnotationValue(String elemNamespaceURI, 
                                   String elemLocalName,
                                   AnnotationPropertyName annotationPropertyName)
  {
    final XmlKey xmlKey = ImmutableXmlKey.createElementKey(elemNamespaceURI, elemLocalName);
    try
    {
      return mCoreME.getMetadataItem(xmlKey, 
                                     annotationPropertyName.getQualifiedName(), 
                                     null);
    }
    catch (RuntimeException re)
    {
      throw new MDSRuntimeException(re);
    }
  }

  /**
   * Get or create a TypeAnnotationProvider for a Type manager.
   */
  public static TypeAnnotationProvider getOrCreateInstance(TypeManager tm)
  {
    TypeAnnotationProvider tap = null;
    // Lookup and insert happen under one lock, so concurrent callers for the same TypeManager
    // share a single provider. Keys are held weakly, so an entry can be dropped once its
    // TypeManager is no longer strongly reachable.
    synchronized (sTypeAnnotationProviders)
    {
      tap = (TypeAnnotationProvider)sTypeAnnotationProviders.get(tm);
      if (tap == null)
      {
        tap = new TypeAnnotationProvider(tm);
        sTypeAnnotationProviders.put(tm, tap);
      }
    }
    return tap;
  }

  /**
   * Get the grammar resolver built from the grammar provider of the
   * application's type manager.
   */
  public GrammarResolver getGrammarResolver()
  {
    return mGrammarResolver;
  }

  private TypeAnnotationProvider(TypeManager appTypeManager)
  {
    // Preprocess the schema list of annotation schema to see which ones
    // actually exist.
    ArrayList resolvedSchemas = new ArrayList();
    // Each schema is looked up through the thread's context class loader, and missing resources
    // are silently skipped. The annotation TypeConfig can therefore hold zero, one or two URLs.
    for (int i = 0; i < ANNO_SCHEMA_NAMES.length; i++)
    {
      URL url =
        Thread.currentThread().getContextClassLoader().getResource(ANNO_SCHEMA_NAMES[i]);
      if (url != null)
      {
        resolvedSchemas.add(url);
      }
    }
    URL[] resolvedSchemaList = (URL[])resolvedSchemas.toArray
                                                    (new URL[resolvedSchemas.size()]);

    TypeConfig typeConfig = new TypeConfig(resolvedSchemaList);
    TypeManager annoTypeManager = null;
    try
    {
      annoTypeManager = TypeManager.create(typeConfig);
    }
    catch (MDSConfigurationException mce)
    {
      // Wrapped in an unchecked exception because getOrCreateInstance declares no checked
      // exceptions.
      throw new MDSRuntimeException(mce);
    }

    // To get the various annotation matchers, we need to build a core ME
    // The core ME needs a metadata provider and a grammar resolver to be
    // passed in.
    GrammarProvider appGrammarProvider = appTypeManager.getGrammarProvider();
    // Kept in a field so getGrammarResolver returns the same resolver the evaluator uses for the
    // application grammar.
    mGrammarResolver = new GrammarResolver(appGrammarProvider);

    GrammarMetadataProvider appGrammarMetaDataProvider = 
      new GrammarMetadataProvider(mGrammarResolver);

    GrammarProvider annoGrammarProvider = annoTypeManager.getGrammarProvider();
    GrammarResolver annoGrammarResolver = new GrammarResolver(annoGrammarProvider);
    GrammarMetadataProvider annoGrammarMetaDataProvider = 
      new GrammarMetadataProvider(annoGrammarResolver);

    // The evaluator receives the application and annotation metadata providers with their grammar
    // providers. The default locale is fixed at construction.
    mCoreME = 
        new CoreMetadataEvaluator(appGrammarMetaDataProvider, appGrammarProvider,
                                  annoGrammarMetaDataProvider, annoGrammarProvider, 
                                  null, Locale.getDefault());

  }

  private static WeakHashMap sTypeAnnotationProviders = new WeakHashMap();

  private CoreMetadataEvaluator mCoreME;
  private GrammarResolver mGrammarResolver;

  /**
   * Classpath resource paths, resolved relative to the class loader root.
   */
  private static final String[] ANNO_SCHEMA_NAMES = 
    new String[] {"oracle/bali/xml/metadata/XmlMetadata.xsd",
                  "oracle/mds/xsd/typeAnnotation.xsd" };

}
