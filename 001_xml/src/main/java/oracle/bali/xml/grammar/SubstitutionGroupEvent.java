package oracle.bali.xml.grammar;

import java.util.EventObject;

/**
 * An ElementDef added to (type 1) or removed from (type 2) a SubstitutionGroup.
 */
public class SubstitutionGroupEvent
  extends EventObject
{
  public SubstitutionGroupEvent(SubstitutionGroup source, ElementDef elementDef, int type)
  {
    super(source);
  }
}
