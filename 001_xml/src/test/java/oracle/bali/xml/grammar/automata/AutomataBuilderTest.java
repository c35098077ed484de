/*
 * Loads order.xsd once into a SchemaGrammarProvider, builds the automaton for a global element's
 * content group with AutomataBuilder, and drives it with qualified names through
 * getTransitionFromState. _start gives the start state, and _run follows one transition per name
 * and returns null at the first refusal. The tests check final states, refusals, the element
 * definitions that transitions carry, and the shape of the built graph.
 */
package oracle.bali.xml.grammar.automata;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AutomataBuilderTest
{
  static final String O = "urn:test:order";
  static final String C = "urn:test:common";

  @BeforeClass
  public static void load() throws Exception
  {
    _gp = new SchemaGrammarProvider();
    // Runs once before the tests, which all share _gp.
    _gp.addSchema(AutomataBuilderTest.class.getResource("/oracle/bali/xml/grammar/order.xsd"));
  }

  @Test
  public void sequenceChoiceOptionalRepeatAndSubstitution()
  {
    State order = _start(O, "order");
    // Full path through order: id, the delivery branch, two items, names from both test
    // namespaces, and one name in a third namespace, ending in a final state.
    assertTrue(_run(order, O + ":id", O + ":delivery", O + ":item", O + ":item", C + ":circle",
                    O + ":square", C + ":shape", "urn:test:ext:any").isFinalState());
    assertTrue(_run(order, O + ":id", O + ":pickup", O + ":comment", O + ":item").isFinalState());
    assertFalse(_run(order, O + ":id", O + ":pickup").isFinalState()); // item is required
    assertNull(_run(order, O + ":id", O + ":pickup", O + ":delivery")); // one of the choice
    assertNull(_run(order, O + ":item")); // out of sequence
    assertNull(_run(order, O + ":id", O + ":pickup", O + ":item", "urn:test:other:x"));
    assertNull(_run(order, O + ":id", O + ":pickup", O + ":item", "a", "b")); // wildcard once

    // the child definition comes from the transition, a member of the group through its head
    State s = _run(order, O + ":id", O + ":pickup", O + ":item");
    QualifiedName circle = QualifiedName.getQualifiedName(C, "circle");
    // The transition is cast to ElementDefTransition and asked for circle's definition, which must
    // come back under circle's own name.
    Transition t = s.getTransitionFromState(_gp, circle);
    assertEquals(circle, ((ElementDefTransition)t).getElementDef(_gp, circle).getQualifiedName());
  }

  @Test
  public void allGroupAndNoLambdaLeft()
  {
    State box = _start(C, "box");
    assertTrue(_run(box, C + ":h", C + ":w").isFinalState());
    assertTrue(_run(box, C + ":w").isFinalState());
    assertFalse(_run(box, C + ":h").isFinalState());
    assertNull(_run(box, C + ":w", C + ":w"));

    for (State start : new State[] { box, _start(O, "order") })
    {
      // IdentityHashMap compares states by reference, and a non-null result from put marks a state
      // already visited, so cycles in the graph don't loop forever.
      Map seen = new IdentityHashMap();
      List todo = new ArrayList();
      todo.add(start);
      while (!todo.isEmpty())
      {
        State state = (State)todo.remove(0);
        if (seen.put(state, state) != null)
          continue;
        for (Iterator i = state.getTransitionsFromState().iterator(); i.hasNext(); )
        {
          Transition t = (Transition)i.next();
          // Every reachable transition must be a real one, and each must be listed among its
          // target's incoming transitions.
          assertFalse(t instanceof LambdaTransition);
          assertTrue(t.getToState().getTransitionsToState().contains(t));
          todo.add(t.getToState());
        }
      }
    }
  }

  private static State _start(String ns, String name)
  {
    Grammar g = _gp.getGrammarForNamespace(ns);
    ComplexType type = (ComplexType)g.getElementDefByName(name).getType();
    // The element's type is cast to ComplexType, so the named element must have a complex type.
    return AutomataBuilder.buildAutomata(type.getContentGroup());
  }

  /**
   * @return the State after the names, null if one is refused
   */
  private static State _run(State state, String... names)
  {
    for (String name : names)
    {
      // Splits at the last colon because the namespaces contain colons: "urn:test:order:id" gives
      // namespace urn:test:order and local name id. With no colon, colon is -1, so the namespace
      // is null and substring(0) keeps the whole name, as for "a".
      int colon = name.lastIndexOf(':');
      QualifiedName qn = QualifiedName.getQualifiedName(
        (colon < 0) ? null : name.substring(0, colon), name.substring(colon + 1));
      Transition t = state.getTransitionFromState(_gp, qn);
      if (t == null)
        return null;
      state = t.getToState();
    }
    return state;
  }

  private static SchemaGrammarProvider _gp;
}
