/*
 * Turns a ContentGroup into a finite automaton in two passes. First, _addParticle and its helpers
 * build a graph of States joined by lambda and labelled transitions, recording each label in
 * _labels. Then _removeLambdas runs a subset construction over lambda closures, producing new
 * States that have one outgoing transition per distinct ElementDef or Wildcard. All working maps
 * belong to one builder instance per buildAutomata call, and the first-pass States are identified
 * by the ids that _newState gives them. Occurrence ranges are expanded into copies, while very
 * wide ranges and large all groups are accepted more loosely.
 */
package oracle.bali.xml.grammar.automata;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Wildcard;

/**
 * Builds the automaton of a content model. The model is first built with LambdaTransitions,
 * then turned into an automaton without them: each of its States stands for the set of States
 * reachable through lambdas, and has one transition per ElementDef or Wildcard.
 */
public final class AutomataBuilder
{
  private AutomataBuilder()
  {
  }

  /**
   * @return the start State of a new automaton for group; accepting States return true from
   * isFinalState
   */
  public static State buildAutomata(ContentGroup group)
  {
    // A fresh builder per call keeps ids, labels and closures from mixing between content models.
    AutomataBuilder builder = new AutomataBuilder();
    State start = builder._newState();
    State end = builder._newState();
    // The top group's own occurrence range is applied like any particle's, between start and end.
    builder._addParticle(group, group.getMinOccurs(), group.getMaxOccurs(), start, end);
    return builder._removeLambdas(start, end);
  }

  private State _newState()
  {
    State s = new State();
    // An id is the State's index in _states, and it is used as its bit position in the closure
    // BitSets.
    _ids.put(s, Integer.valueOf(_states.size()));
    _states.add(s);
    return s;
  }

  /**
   * Registers t at both ends. A non-null label marks t as a real element or wildcard step, which
   * lets _removeLambdas skip lambdas and group the others by label.
   */
  private void _link(Transition t, Object label)
  {
    t.getFromState().addTransitionFromState(t);
    t.getToState().addTransitionToState(t);
    if (label != null)
      _labels.put(t, label);
  }

  /**
   * Example with min 1 and max 3: from goes by p to a, a by p to b, b by p to c, with lambdas
   * a→to, b→to and c→to, so 1 to 3 occurrences reach to.
   */
  private void _addParticle(Object particle, int min, int max, State from, State to)
  {
    // min copies, then max - min optional copies, or a loop when unbounded
    if (max >= 0 && max - min > _MAX_EXPANDED)
      max = -1;
    // A gap above _MAX_EXPANDED turns the range into an unbounded one, so 0..100 becomes
    // 0..unbounded and more occurrences are accepted than the range allows.
    State current = from;
    for (int i = 0; i < min; i++)
    {
      State next = _newState();
      _addOnce(particle, current, next);
      current = next;
    }
    if (max < 0)
    {
      // Unbounded: a loop State, entered by a lambda, carries the particle back to itself, so any
      // number of extra copies may follow the required ones.
      State loop = _newState();
      _link(new LambdaTransition(current, loop), null);
      _addOnce(particle, loop, loop);
      current = loop;
    }
    else
    {
      for (int i = min; i < max; i++)
      {
        State next = _newState();
        _addOnce(particle, current, next);
        _link(new LambdaTransition(current, to), null);
        current = next;
      }
    }
    _link(new LambdaTransition(current, to), null);
  }

  /**
   * An object that is neither a ContentGroup, an ElementDef nor a Wildcard adds no transition, so
   * nothing then connects from to to.
   */
  private void _addOnce(Object particle, State from, State to)
  {
    if (particle instanceof ContentGroup)
      _addGroupOnce((ContentGroup)particle, from, to);
    else if (particle instanceof ElementDef)
      _link(new ElementDefTransition(from, to, (ElementDef)particle), particle);
    else if (particle instanceof Wildcard)
      _link(new WildcardTransition(from, to, (Wildcard)particle), particle);
  }

  private void _addGroupOnce(ContentGroup group, State from, State to)
  {
    List particles = group.getParticles();
    int count = particles.size();
    switch (group.getCompositor())
    {
      // Every alternative spans the same from and to. An empty choice gets a lambda so that from
      // still reaches to.
      case 1: // choice
        for (int i = 0; i < count; i++)
          _addParticle(particles.get(i), group.getParticleMinOccurs(i),
                       group.getParticleMaxOccurs(i), from, to);
        if (count == 0)
          _link(new LambdaTransition(from, to), null);
        break;
      case 2: // all: one State per set of particles already seen
        // Above _MAX_ALL particles the 2^count States (2048 for 11 particles) are replaced by one
        // loop, which also allows repeats and none at all and ignores each particle's minOccurs.
        if (count > _MAX_ALL)
        {
          // too many for one State per set: accept the particles in any order and number
          State loop = _newState();
          _link(new LambdaTransition(from, loop), null);
          for (int i = 0; i < count; i++)
            _addParticle(particles.get(i), 1, 1, loop, loop);
          _link(new LambdaTransition(loop, to), null);
          break;
        }
        // The index is a bitmask of the particles already seen, and seen[0] is from. Masks are
        // visited in rising order and each target mask is larger than its source, so every State
        // is created before it is used as a source.
        State[] seen = new State[1 << count];
        seen[0] = from;
        for (int mask = 0; mask < seen.length; mask++)
        {
          if (seen[mask] == null)
            seen[mask] = _newState();
          boolean complete = true;
          for (int i = 0; i < count; i++)
          {
            if ((mask & (1 << i)) != 0)
              continue;
            // A mask may lead on to to only if no required particle is missing. Example with
            // particle 0 required and particle 1 optional: masks 1 and 3 exit, masks 0 and 2 do
            // not.
            if (group.getParticleMinOccurs(i) > 0)
              complete = false;
            int next = mask | (1 << i);
            if (seen[next] == null)
              seen[next] = _newState();
            // Inside an all group, each particle appears exactly once along a path, whatever its
            // own occurrence range.
            _addParticle(particles.get(i), 1, 1, seen[mask], seen[next]);
          }
          if (complete)
            _link(new LambdaTransition(seen[mask], to), null);
        }
        break;
      default: // sequence
        // Each particle gets its own segment ending in a new State, chained in order; an empty
        // sequence reduces to one lambda from from to to.
        State current = from;
        for (int i = 0; i < count; i++)
        {
          State next = _newState();
          _addParticle(particles.get(i), group.getParticleMinOccurs(i),
                       group.getParticleMaxOccurs(i), current, next);
          current = next;
        }
        _link(new LambdaTransition(current, to), null);
    }
  }

  /**
   * Builds the automaton over the lambda closures of the States built so far.
   */
  private State _removeLambdas(State start, State end)
  {
    // Each result State stands for a BitSet of first-pass ids, kept in built; work holds the sets
    // whose outgoing transitions are still to be made.
    int endId = _id(end);
    Map built = new HashMap();
    List work = new ArrayList();
    BitSet startSet = _closure(start);
    State result = _newResultState(startSet, endId);
    built.put(startSet, result);
    work.add(startSet);
    while (!work.isEmpty())
    {
      BitSet set = (BitSet)work.remove(work.size() - 1);
      State from = (State)built.get(set);
      // the labelled transitions of the set, grouped by ElementDef or Wildcard in order
      Map targets = new LinkedHashMap();
      Map samples = new IdentityHashMap();
      for (int i = set.nextSetBit(0); i >= 0; i = set.nextSetBit(i + 1))
      {
        Iterator iter = ((State)_states.get(i)).getTransitionsFromState().iterator();
        while (iter.hasNext())
        {
          Transition t = (Transition)iter.next();
          Object label = _labels.get(t);
          if (label == null)
            continue;
          Key key = new Key(label);
          BitSet target = (BitSet)targets.get(key);
          if (target == null)
          {
            target = new BitSet();
            targets.put(key, target);
            // The first transition seen with a label becomes the template that clone copies for
            // the result transition.
            samples.put(key, t);
          }
          // Targets are the lambda closures of the destinations, unioned over all transitions with
          // that label, which makes each result State deterministic per label.
          target.or(_closure(t.getToState()));
        }
      }
      Iterator keys = targets.keySet().iterator();
      while (keys.hasNext())
      {
        Object key = keys.next();
        BitSet target = (BitSet)targets.get(key);
        // Equal BitSets map to one result State, so a set reached again is reused, and the loop
        // ends once no new set appears.
        State to = (State)built.get(target);
        if (to == null)
        {
          to = _newResultState(target, endId);
          built.put(target, to);
          work.add(target);
        }
        Transition t = ((Transition)samples.get(key)).clone(from, to);
        from.addTransitionFromState(t);
        to.addTransitionToState(t);
      }
    }
    return result;
  }

  private static State _newResultState(BitSet set, int endId)
  {
    // A result State accepts when its set contains the first-pass end State.
    return set.get(endId) ? new FinalState() : new State();
  }

  private BitSet _closure(State state)
  {
    // Closures are cached and shared, so callers only read the returned BitSet; target.or copies
    // bits out of it without changing it.
    BitSet set = (BitSet)_closures.get(state);
    if (set != null)
      return set;
    set = new BitSet();
    List stack = new ArrayList();
    stack.add(state);
    set.set(_id(state));
    while (!stack.isEmpty())
    {
      State s = (State)stack.remove(stack.size() - 1);
      Iterator iter = s.getTransitionsFromState().iterator();
      while (iter.hasNext())
      {
        Transition t = (Transition)iter.next();
        // Only lambdas extend the closure, and the bit check stops cycles such as an unbounded
        // loop from being walked again.
        if (t instanceof LambdaTransition && !set.get(_id(t.getToState())))
        {
          set.set(_id(t.getToState()));
          stack.add(t.getToState());
        }
      }
    }
    _closures.put(state, set);
    return set;
  }

  private int _id(State s)
  {
    return ((Integer)_ids.get(s)).intValue();
  }

  /**
   * Compares ElementDefs and Wildcards by identity.
   */
  private static final class Key
  {
    Key(Object label)
    {
      _label = label;
    }

    public boolean equals(Object o)
    {
      return (o instanceof Key) && ((Key)o)._label == _label;
    }

    public int hashCode()
    {
      return System.identityHashCode(_label);
    }

    private final Object _label;
  }

  /**
   * Marks the result States whose set holds the end State.
   */
  private static final class FinalState
    extends State
  {
    public boolean isFinalState()
    {
      return true;
    }
  }

  // larger occurrence ranges are treated as unbounded
  private static final int _MAX_EXPANDED = 64;
  // larger all groups are accepted in any order and number
  private static final int _MAX_ALL = 10;

  private final List _states = new ArrayList();
  private final Map _ids = new IdentityHashMap();
  /**
   * Labelled transitions mapped to their ElementDef or Wildcard; lambdas never appear here.
   */
  private final Map _labels = new IdentityHashMap();
  /**
   * Lambda closures of first-pass States, filled on demand by _closure.
   */
  private final Map _closures = new IdentityHashMap();
}
