/*
 * Callbacks for ElementDefs added to or removed from a SubstitutionGroup.
 */
package oracle.bali.xml.grammar;

import java.util.EventListener;

public interface SubstitutionGroupListener
  extends EventListener
{
  public void elementAdded(SubstitutionGroupEvent e);

  public void elementRemoved(SubstitutionGroupEvent e);
}
