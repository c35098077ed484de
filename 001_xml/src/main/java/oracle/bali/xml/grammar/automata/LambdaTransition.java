package oracle.bali.xml.grammar.automata;

import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;

/**
 * This is the "Lambda" Transition from one state to another. When
 * a transition from one state to another is made without matching the
 * input to the DFSA, the parse is treated as accepting a "Lambda" (aka, empty)
 * String. The DFSA will automatically take the Lambda Transition when
 * Transitions from the current State fail.
 */

public class LambdaTransition extends Transition {

  /**
   * Constructs a new LambdaTransition.
   *
   * @param  fromState  the state that is the "from" half of the Transition
   * @param  toState    the state that is the "to" half of the Transition
   * @throws IllegalArgumentException if either State is null
   */

  public LambdaTransition(State fromState, State toState) {
    // A lambda transition holds no data of its own, so only the two States are checked.
    super(fromState, toState); // This will also check fromState and toState
  }

  /**
   * Returns true. The Lambda Transition does not examine its input. The
   * LambdaTransition will always accept whatever is passed to it.
   *
   * @param  provider  Irrelevant
   * @param  qName     Also irrelevant
   * @return true since the LambdaTransition accepts any input
   */

  public boolean accepts(GrammarProvider provider, QualifiedName qName) {
    // Both arguments are ignored, so even a null name is accepted.
    return true;
  }

  /**
   * Creates a new clone of LambdaTransition.
   *
   * @param  fromState  The "from" State for the new LambdaTransition
   * @param  toState    The "to" State for the new Lambda Transition
   * @return the new clone of this LambdaTransition
   */

  public Transition clone(State fromState, State toState) {
    // With no data to copy, cloning only binds the new pair of States.
    return new LambdaTransition(fromState, toState);
  }
}
