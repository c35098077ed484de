package oracle.bali.xml.grammar;

import java.util.Collection;

/**
 * An element or attribute wildcard.
 */
public interface Wildcard
{
  /**
   * @return 0 for strict, 1 for lax, 2 for skip
   */
  public int getProcessingRule();

  /**
   * @return 0 for any namespace, 1 for any namespace but those of getNamespaces, 2 for those of
   * getNamespaces only
   */
  public int getNamespaceConstraintType();

  /**
   * @return the namespaces of the constraint; null stands for no namespace
   */
  public Collection getNamespaces();
}
