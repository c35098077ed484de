/*
 * A singleton ModelFactory whose documents are MDocument instances and whose nodes wrap
 * MElementImpl or MTextImpl objects in MModelNode. Builders get the one instance through
 * sharedInstance. Documents must come from createDocument, because createNode casts the document
 * to MDocument to read its name.
 */
package oracle.mds.internal.melement;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.metadata.XmlKey;
import oracle.mds.core.MDSReference;
import oracle.mds.internal.model.ImmutableModelDocument;
import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.ModelDocument;
import oracle.mds.internal.model.ModelFactory;
import oracle.mds.internal.model.ModelNode;
import oracle.mds.internal.model.melement.MModelNode;
import oracle.mds.internal.type.annotation.TypeAnnotationProvider;

/**
 * A factory that can be used by the Content Model builders
 * to get model nodes that wrap MNodes.
 */
public final class MElementModelFactory
        extends ModelFactory {
  private MElementModelFactory() {
    super();
  }

  public static MElementModelFactory sharedInstance() {
    return sSingletonInstance;
  }


  public Object[] adaptNode(ImmutableModelNode modelNode, ImmutableModelDocument modelDoc) {
    // Adapting existing model nodes is not supported; every call throws.
    throw new UnsupportedOperationException();
  }

  public ModelDocument createDocument(MDSReference name, TypeAnnotationProvider provider) {
    return new MDocument(name, provider);
  }

  public ModelNode createNode(ModelDocument document, String namespace, String localName,
                              ElementDef elementDef, XmlKey xmlKey) {
    // Each element records the owning document's MO name; a document that is not an MDocument
    // causes a ClassCastException here.
    MElementImpl e = new MElementImpl(((MDocument)document).getMOName(), namespace, localName,
                                      elementDef, xmlKey);

    return new MModelNode(e);
  }

  public ModelNode createTextNode(ModelDocument document, String text, boolean isCData) {
    // A null document or null text yields null instead of a node; otherwise the document is not
    // used.
    if ((document == null) || (text == null)) {
      return null;
    }

    MTextImpl text1 = new MTextImpl(text, isCData);

    return new MModelNode(text1);
  }

  public boolean supportsGrammar() {
    return true;
  }

  private static MElementModelFactory sSingletonInstance = new MElementModelFactory();
}
