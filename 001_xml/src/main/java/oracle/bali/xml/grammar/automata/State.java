package oracle.bali.xml.grammar.automata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;

/**
 * State is one of the basic building blocks of a DFSA. It is
 * a member of the DFSA, and it will connect to other in one of two
 * ways. The State can keep:<br>
 * <ul>
 * <li>a list FROM {@link oracle.bali.xml.grammar.automata.Transition Transitions}
 * that START from this State</li>
 * <li>a list TO {@link oracle.bali.xml.grammar.automata.Transition Transitions}
 *   that END with this State</li>
 * </ul>
 * or, by both methods, only one method, or none at all.
 */

public class State {
  /**
   * Constructor for a State.
   */

  public State() {
    // Both lists start empty with room for ten entries and grow as needed.
    _transitionsFromState = new ArrayList(10);
    _transitionsToState = new ArrayList(10);
  }

  /**
   * This method adds a reference to a Transition
   * from this State to a new State.
   *
   * @param  transition  the Transition to add
   */

  public final void addTransitionFromState(Transition transition) {
    // Duplicates are not filtered, so adding the same Transition twice lists it twice. Only this
    // State's list changes; the target State's incoming list is not touched.
    _transitionsFromState.add(transition);
  }

  /**
   * This method adds a reference to a Transition
   * to this State from a different State.
   *
   * @param  transition  the Transition to add
   */

  public final void addTransitionToState(Transition transition) {
    _transitionsToState.add(transition);
  }

  /**
   * Gets all the List of Transitions that begin from this State.
   *
   * @return a list of Transitions (oracle.bali.xml.grammar.automata.Transition)
   *         which begin with this State
   */

  public final List getTransitionsFromState() {
    // This is the live internal list, so changes the caller makes to it change this State's
    // outgoing transitions.
    return _transitionsFromState;
  }

  /**
   * Gets all the List of Transitions that end with this State.
   *
   * @return a list of Transitions (oracle.bali.xml.grammar.automata.Transition)
   *         which end with this State
   */

  public final List getTransitionsToState() {
    // This is the live internal list, so changes the caller makes to it change this State's
    // incoming transitions.
    return _transitionsToState;
  }

  /**
   * Gets the Transition that can be taken, given the Name. This method
   * loops through all the Transitions coming out of this State and returns
   * the first one that allows the given Name, or null if none allow it.
   *
   * @param provider  the provider that may be used
   * @param name      the Name to test
   * @return the Transition from this State that can accept the given Name,
   *         or null.
   */

  public final Transition getTransitionFromState(GrammarProvider provider,
                                                 QualifiedName name)
  {
    // Transitions are tried in insertion order and the first one that accepts wins. A
    // LambdaTransition added before other transitions therefore shadows them, because it accepts
    // every name.
    Iterator iter = _transitionsFromState.iterator();
    while (iter.hasNext()) {
      Transition trans = (Transition)iter.next();
      if (trans.accepts(provider, name)) {
        return trans;
      }
    }
    // Reached when the list is empty or when no outgoing Transition accepts the name.
    return null;
  }

  /**
   * This method returns whether or not the current state is a final acceptance
   * state. A plain State is never final; subclasses may override this.
   *
   * @return false, since this is not a final accepting state
   */

  public boolean isFinalState() {
    return false;
  }

  // instance variables -----------------------------------------------

  private List _transitionsFromState = null;
  private List _transitionsToState = null;
}
