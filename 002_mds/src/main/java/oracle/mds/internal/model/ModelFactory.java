package oracle.mds.internal.model;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.metadata.XmlKey;
import oracle.mds.core.MDSReference;
import oracle.mds.internal.type.annotation.TypeAnnotationProvider;

/**
 * Creates the documents and nodes of one kind of content model.
 */
public abstract class ModelFactory {
  /**
   * Returns {ModelDocument, ModelNode}: a copy of the node in a document of its own.
   */
  public abstract Object[] adaptNode(ImmutableModelNode node, ImmutableModelDocument doc);

  public abstract ModelDocument createDocument(MDSReference ref,
                                               TypeAnnotationProvider typeAnnotation);

  public abstract ModelNode createNode(ModelDocument doc, String namespace, String name,
                                       ElementDef elementDef, XmlKey key);

  public abstract ModelNode createTextNode(ModelDocument doc, String text, boolean cdata);

  /**
   * Whether nodes are created with their grammar definitions.
   */
  public abstract boolean supportsGrammar();
}
