package oracle.bali.xml.grammar.automata;

import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.Wildcard;
import oracle.bali.xml.grammar.util.TypeUtils;

/**
 * The transition for a Wildcard.
 */

public class WildcardTransition extends Transition {
  /**
   * Constructs a new WildcardTransition.
   *
   * @param  fromState the state that is the "from" half of the transition
   * @param  toState   the state that is the "to" half of the transition
   * @param  wildcard  the Wildcard that allows this transition
   * @throws IllegalArgumentException if either State or the Wildcard is null
   */

  public WildcardTransition(State fromState, State toState,
                            Wildcard wildcard) {
    // The States are checked in the superclass before the Wildcard is checked here.
    super(fromState, toState); // This will also check fromState and toState

    // Rejecting null here lets accepts pass the Wildcard on without a check.
    if (wildcard == null) {
      throw new IllegalArgumentException(_ERROR_NULL_NAME);
    }

    _wildcard = wildcard;
  }

  /**
   * Returns the Wildcard of this WildcardTransition.
   *
   * @return the wildcard of this WildcardTransition
   */

  public Wildcard getWildcard() {
    return _wildcard;
  }

  /**
   * Determines whether the Wildcard accepts a QualifiedName. If the
   * Wildcard will allow the Namespace of the QualifiedName, this method
   * returns true, otherwise this method returns false.
   *
   * @param provider  a provider that may be used
   * @param qName     the QualifiedName to test
   *
   * @return true  if the Wildcard allows this Name
   *         false if this Name does not lie within the Wildcard
   */

  public boolean accepts(GrammarProvider provider, QualifiedName qName) {

    // qName must not be null. Only its namespace is read, so the local name never affects
    // acceptance.
    String namespace = qName.getNamespace();

    // The namespace value is passed as is, including null, and TypeUtils decides how it is
    // treated.
    return TypeUtils.wildcardAllowsNamespace(_wildcard, namespace);

  }

  /**
   * Creates a new clone of this WildcardTransition.
   *
   * @param  fromState  The "from" State for the new WildcardTransition
   * @param  toState    The "to" State for the new WildcardTransition
   * @return the new clone of this WildcardTransition
   */

  public Transition clone(State fromState, State toState) {
    // The clone shares this transition's Wildcard instance.
    return new WildcardTransition(fromState, toState, getWildcard());
  }

  // error messages ---------------------------------------------------

  private static final String _ERROR_NULL_NAME =
    "Cannot pass a null Wildcard to constructor";

  // instance variables -----------------------------------------------

  private Wildcard _wildcard = null;
}
