package oracle.bali.xml.metadata;

import java.util.List;

import oracle.bali.xml.grammar.QualifiedName;

/**
 * Names an XML location: a namespace, an element by its path of element names, an attribute of
 * such an element, or a pseudo-element (a path whose last name carries an identifier). Keys with
 * the same parts are equal.
 */
public interface XmlKey
{
  /**
   * @return 0 for a namespace, 1 for an element or pseudo-element, 2 for an attribute
   */
  public int getNodeType();

  /**
   * @return the namespace of a namespace key; else the namespace of the last element of the
   * path, or of the attribute when the path is empty
   */
  public String getTargetNamespace();

  /**
   * @return the name of the attribute of an attribute key; else null
   */
  public QualifiedName getAttributeQName();

  /**
   * @return the unmodifiable list of the QualifiedNames of the element path; empty for a
   * namespace key
   */
  public List getElementQNamePath();
}
