package oracle.bali.xml.grammar;

import java.util.Collection;

/**
 * The definition of an element, global or local.
 */
public interface ElementDef
  extends GrammarComponent
{
  public String getName();

  public QualifiedName getQualifiedName();

  /**
   * @return the type of this element, a SimpleType or a ComplexType
   */
  public Type getType();

  /**
   * @return a collection of the AttributeDefs this element allows; never null
   */
  public Collection getAttributeDefs();

  /**
   * @return the AttributeDef with the given name, or null.  A null or empty namespace means
   * no namespace.
   */
  public AttributeDef getAttributeDefByName(String namespace, String localName);

  public AttributeDef getAttributeDefByName(QualifiedName name);

  /**
   * @return the ElementDef of a child element with the given name, found anywhere in this
   * element's content model, or null
   */
  public ElementDef getElementDefByName(String namespace, String localName);

  /**
   * @return the substitution group this element heads, or null
   */
  public SubstitutionGroup getSubstitutionGroup();

  /**
   * @return the default or fixed value of this element, or null
   */
  public String getDefaultValue();

  /**
   * @return true if this definition is a reference to a globally defined element
   */
  public boolean isReference();
}
