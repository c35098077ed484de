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
    _elementDef = elementDef;
    _type = type;
  }

  public ElementDef getElementDef()
  {
    return _elementDef;
  }

  public int getType()
  {
    return _type;
  }

  private final ElementDef _elementDef;
  private final int _type;
}
