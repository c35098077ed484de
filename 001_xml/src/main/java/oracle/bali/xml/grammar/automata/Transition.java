package oracle.bali.xml.grammar.automata;

import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;

/**
 * The transition in a DFSA.
 */

public abstract class Transition {
  /**
   * Constructs a new Transition.
   *
   * @param  fromState the state that is the "from" half of the transition
   * @param  toState   the state that is the "to" half of the transition
   * @throws IllegalArgumentException if either state is null
   */

  public Transition(State fromState, State toState) {
    // Both ends are required, so getFromState and getToState never return null.
    if (fromState == null || toState == null)
      throw new IllegalArgumentException(_ERROR_NULL_STATE);

    // The constructor does not add this Transition to either State's lists; the caller has to
    // register it there.
    _fromState = fromState;
    _toState   = toState;
  }

  /**
   * Returns the from state of this transition.
   *
   * @return the "from" State of this Transition
   */

  public State getFromState() {
    return _fromState;
  }

  /**
   * Returns the to state of this transition.
   *
   * @return the "to" State of this Transition
   */

  public State getToState() {
    return _toState;
  }

  /**
   * Determines whether the Transition accepts the given Name. If the Transition
   * allows the given String, it returns true, otherwise it returns false.
   * For instance, an ElementDefTransition may allow a pre-defined QualifiedName,
   * plus any Names that are in the element's substitution group, while a
   * WildcardTransition will accept any QualifiedName that the Wildcard will
   * allow.
   *
   * @param  provider  provider that may be used
   * @param  name     the Name to test
   * @return true  if this Transition allows the given Name,
   *         false otherwise
   */

  public abstract boolean accepts(GrammarProvider provider, QualifiedName name);

  /**
   * Creates a new clone of the current Transition. Typically, a particular
   * Transition will always clone itself the same way (i.e. it ElementDefTransition
   * will always specify an ElementDef, a WildcardTransition will always
   * specify a Wildcard, etc.)
   *
   * @param  fromState  The "from" State for the new state
   * @param  toState    The "to" State for the new state
   * @return the new clone of this Transition
   */

  public abstract Transition clone(State fromState, State toState);

  // error messages ---------------------------------------------------

  private static final String _ERROR_NULL_STATE =
    "Cannot create a Transition to/from a Null State";

  // instance variables -----------------------------------------------

  private State _fromState = null;
  private State _toState   = null;
}
