package oracle.bali.xml.grammar.automata;

import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;

/**
 * The transition for a simple Name.
 */

public class QualifiedNameTransition extends Transition {
  /**
   * Constructs a new QualifiedNameTransition.
   *
   * @param  fromState  the state that is the "from" half of the Transition
   * @param  toState    the state that is the "to" half of the Transition
   * @param  name       the QualifiedName that allows this transition
   * @throws IllegalArgumentException if either State or the Name is null
   */

  public QualifiedNameTransition(State fromState, State toState,
                                 QualifiedName name) {
    // The States are checked in the superclass before the name is checked here.
    super(fromState, toState); // This will also check fromState and toState

    // Rejecting a null name here lets accepts call _name.equals without a null check.
    if (name == null) {
      throw new IllegalArgumentException(_ERROR_NULL_NAME);
    }

    _name = name;
  }

  /**
   * Returns the Name of this QualifiedNameTransition.
   *
   * @return the name of this QualifiedNameTransition
   */

  public QualifiedName getName() {
    return _name;
  }

  /**
   * Determines whether the Name accepts the given Name. If the Name of
   * this transition accepts the given name, the method returns true,
   * otherwise, the method returns false.
   *
   * @param  provider  provider that may be used
   * @param  name      the Name to test
   * @return true  if this Name accepts the given Name
   *         false if this Name does not accept the given Name
   */

  public boolean accepts(GrammarProvider provider, QualifiedName name) {

    // TODO Apply any substitution group rules.
    if (_name.equals(name)) {
      // Acceptance depends only on equality with the stored name, as defined by
      // QualifiedName.equals.
      return true;
    } else {
      return false;
    }

  }

  /**
   * Creates a new clone of QualifiedNameTransition.
   *
   * @param  fromState  The "from" State for the new QualifiedName Transition
   * @param  toState    The "to" State for the new QualifiedName Transition
   * @return the new clone of this NameTransition
   */

  public Transition clone(State fromState, State toState) {
    // The clone shares this transition's QualifiedName instance.
    return new QualifiedNameTransition(fromState, toState, getName());
  }

  // error messages ---------------------------------------------------

  private static final String _ERROR_NULL_NAME =
    "Cannot pass a null QualifiedName to constructor";

  // instance variables -----------------------------------------------

  private QualifiedName _name = null;
}
