package oracle.bali.xml.grammar.automata;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SubstitutionGroup;

/**
 * The transition for an ElementDef.
 */

public final class ElementDefTransition extends Transition {
  /**
   * Constructs a new ElementDefTransition.
   *
   * @param fromState  the state that is the "from" half of the Transition
   * @param toState    the state that is the "to" half of the Transition
   * @param elementDef the ElementDef that allows this transition
   * @throws IllegalArgumentException if either State or the ElementDef is null
   */

  public ElementDefTransition(State fromState, State toState,
                              ElementDef elementDef) {
    // The superclass rejects a null State before the ElementDef is checked, so a call with null
    // States and a null ElementDef reports the State error.
    super(fromState, toState); // This will also check fromState and toState

    if (elementDef == null) {
      throw new IllegalArgumentException(_ERROR_NULL_NAME);
    }

    _elementDef = elementDef;
  }

  /**
   * Returns the ElementDef for a matching qualified name. This method determines
   * if the ElementDef for this transition matches the qualified name, or if it
   * is a member of the ElementDef's substitution group. If no match can be found,
   * then this method returns null.
   *
   * @param provider  the GrammarProvider that is used
   * @param qName     the QualifiedName used to get the ElementDef
   * @return          the ElementDef with the specified QualifiedName or null if
   *                  no such ElementDef can be found.
   */

  public ElementDef getElementDef(GrammarProvider provider, QualifiedName qName) {

    // Stays null when the name matches neither this ElementDef nor any member of its substitution
    // group.
    ElementDef returnDef = null;
    QualifiedName defName = _elementDef.getQualifiedName();
    // The direct name is tried first, so this transition's own ElementDef wins over a same-named
    // member of its substitution group.
    if (defName.equals(qName)) {
      // Direct match on this transition's ElementDef
      returnDef = _elementDef;
    } else {
      SubstitutionGroup substGroup = _elementDef.getSubstitutionGroup();

      // An ElementDef without a substitution group can match only by its own name.
      if (substGroup != null) {
        returnDef = substGroup.getElementDefByName(qName);
      }
    }
    return returnDef;
  }

  /**
   * Determines whether the ElementDef accepts the given Name. If the ElementDef
   * of this transition accepts the Name, the method returns true. If the
   * substitution group allows the Name, then this method also returns true.
   * Otherwise, this method returns false.
   *
   * @param provider  provider that may be used
   * @param name      the Name to test
   * @return          true if this transition accepts the Name, otherwise, false
   */

  public boolean accepts(GrammarProvider provider, QualifiedName name) {
    // The checks run in the same order as in getElementDef, so this returns true exactly when
    // getElementDef would return a non-null ElementDef.
    QualifiedName defName = _elementDef.getQualifiedName();
    if (defName.equals(name)) {
      return true;
    } else {
      SubstitutionGroup substGroup = _elementDef.getSubstitutionGroup();
      if (substGroup != null && substGroup.getElementDefByName(name) != null) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Creates a new clone of ElementDefTransition.
   *
   * @param  fromState  The "from" State for the new ElementDefTransition
   * @param  toState    The "to" State for the new ElementDefTransition
   * @return the new clone of this ElementDefTransition
   */

  public Transition clone(State fromState, State toState) {
    // The clone shares this ElementDef instance; only the States differ.
    return new ElementDefTransition(fromState, toState, _elementDef);
  }

  // error messages ---------------------------------------------------

  private static final String _ERROR_NULL_NAME =
    "Cannot pass a null ElementDef to constructor";

  // instance variables -----------------------------------------------

  private ElementDef _elementDef = null;
}
