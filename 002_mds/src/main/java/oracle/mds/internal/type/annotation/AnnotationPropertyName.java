package oracle.mds.internal.type.annotation;

import oracle.bali.xml.grammar.QualifiedName;

/** 
   * An annotation property name represents a unique qualified name
   * for the various annotation properties.
   */
public final class AnnotationPropertyName
{
  /**
   * Get the namespace URI of this qualified name.
   */
  public String getNamespaceURI()
  {
    // Every name is built in the private constructor from the four constants below, so all of them
    // share the same namespace URI.
    return mQualifiedName.getNamespace();
  }

  /**
   * Get the local name of this annotation property name.
   */
  public String getName()
  {
    return mQualifiedName.getName();
  }

  /**
   * Get the expanded name for this name.
   */
  public String toString()
  {
    return mQualifiedName.toString();
  }

  /**
   * Package-level access for TypeAnnotationProvider, which hands the qualified name to the
   * metadata evaluator. The class is final, so no subclass can use it.
   */
  protected QualifiedName getQualifiedName()
  {
    return mQualifiedName;
  }

  /**
   * Private, so the constants below are the only instances.
   */
  private AnnotationPropertyName(String namespaceURI, 
                                 String name)
  {
    mQualifiedName = QualifiedName.getQualifiedName(namespaceURI, name);
  }

  public static final AnnotationPropertyName TRANSFER_LISTENER = new AnnotationPropertyName("http://xmlns.oracle.com/mds", "transferListener");
  public static final AnnotationPropertyName TRANSLATABLE = new AnnotationPropertyName("http://xmlns.oracle.com/mds", "translatable");
  public static final AnnotationPropertyName RESOURCE_TYPE = new AnnotationPropertyName("http://xmlns.oracle.com/mds", "resourceType");
  public static final AnnotationPropertyName IS_MDS_REFERENCE = new AnnotationPropertyName("http://xmlns.oracle.com/mds", "isMDSReference");
  private QualifiedName mQualifiedName;
}
