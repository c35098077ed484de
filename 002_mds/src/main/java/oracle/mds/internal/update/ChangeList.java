package oracle.mds.internal.update;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.mds.core.LocalReference;
import oracle.mds.internal.model.ImmutableModelDocument;
import oracle.mds.internal.model.ImmutableModelNode;
import oracle.mds.internal.model.ModelNode;
import oracle.mds.internal.model.Traversal;
import oracle.mds.internal.model.event.ChangeAttributeEvent;
import oracle.mds.internal.model.event.ChangeElementEvent;
import oracle.mds.internal.model.event.ChangeEvent;
import oracle.mds.internal.model.event.DeleteEvent;
import oracle.mds.internal.model.event.EventType;
import oracle.mds.internal.model.event.InsertEvent;
import oracle.mds.internal.model.event.ModifyAttributeEvent;
import oracle.mds.internal.model.event.MoveEvent;
import oracle.mds.internal.model.event.ReplaceEvent;

public class ChangeList
{
  /**
   * Events are held oldest first. The combine methods scan from the end, so the newest earlier
   * event is matched first.
   */
  public ChangeList()
  {
    mChangeEvents = new ArrayList();
  }

  /**
   * Add a change event. If in optimization occurs due to the
   * addition of this change event, then the returned change
   * event is not the same as the specified one. The returned
   * event may be null too.
   */
  public ChangeEvent addEvent(ChangeEvent event)
  {
    // Any addition marks the list as needing compaction before the next getChangeEvents call.
    mOptimized = false;

    ImmutableModelNode eventSource = (ImmutableModelNode)event.getSource();
    final int nodeType = eventSource.getNodeType();
    // only element nodes (type 1) are combined with earlier events
    if (nodeType != 1)
    {
      mChangeEvents.add(event);
      return (event);
    }

    final EventType eventType = event.getType();
    if (eventType == EventType.INSERT_EVENT)
    {
      // Each combine method may shrink the list or swap earlier events, and it returns null when
      // the new event was absorbed or cancelled out.
      event = combineInsertEvent((InsertEvent)event);
    }
    else if (eventType == EventType.DELETE_EVENT)
    {
      event = combineDeleteEvent((DeleteEvent)event);
    }
    else if (eventType == EventType.MODIFY_ATTRIBUTE_EVENT ||
             eventType == EventType.REMOVE_ATTRIBUTE_EVENT)
    {
      event = combineChangeAttributeEvent((ChangeAttributeEvent)event, eventType);
    }

    // A null result means nothing is appended; callers must use the returned event, not the one
    // they passed in.
    if (event != null)
    {
      mChangeEvents.add(event);
    }

    return (event);
  }

  public void clear()
  {
    mChangeEvents.clear();
  }

  public boolean isEmpty()
  {
    return (mChangeEvents.isEmpty());
  }

  public Iterator getChangeEvents()
  {
    // Returns an iterator over the live list, so calling addEvent while iterating fails with
    // ConcurrentModificationException.
    compact();
    return (mChangeEvents.iterator());
  }

  public int size()
  {
    return (mChangeEvents.size());
  }

  //--------------------------------------------------------------------------
  // Private member functions
  //--------------------------------------------------------------------------

  private ChangeEvent merge(ChangeEvent earlier, ChangeEvent later)
  {
    return (null);
  }

  private void compact()
  {
    if (!mOptimized)
    {
    }

    mOptimized = true;
  }

  // if ChangeAttributeEvent can be canceled out return null
  // otherwise return changeEvent
  private ChangeEvent combineChangeAttributeEvent(ChangeAttributeEvent 
                                                    specifiedChangeAttributeEvent,
                                                  EventType changeType)
  {
    final ChangeAttributeEvent newChangeAttributeEvent = 
      specifiedChangeAttributeEvent;

    final ImmutableModelNode specifiedModelNode =
      (ImmutableModelNode)specifiedChangeAttributeEvent.getSource();
    final LocalReference specifiedLRef =
      specifiedChangeAttributeEvent.getNodeReference();
    final String specifiedLocalName =
      specifiedChangeAttributeEvent.getAttributeQName();
    final String specifiedAttributeNamespace =
      specifiedChangeAttributeEvent.getAttributeNamespace();

    // try to cancel out
    for (int i = mChangeEvents.size() - 1; i >= 0; --i)
    {
      final ChangeEvent changeEvent = (ChangeEvent)mChangeEvents.get(i);
      final EventType type = changeEvent.getType();

      if (type == EventType.INSERT_EVENT ||
          type == EventType.REPLACE_EVENT)
      {
        final InsertEvent insertEvent = (InsertEvent)changeEvent;
        // If the node is inside an earlier inserted or replaced tree, the attribute change is
        // written into a new event built from that one. That event takes the old one's index, so
        // event order is kept.
        if (isPartOfInsertTree(insertEvent, specifiedLRef))
        {
          // node cannot cancel itself out anymore
          InsertEvent newInsertEvent = null;
          // The replacement keeps the original kind: a ReplaceEvent stays a ReplaceEvent.
          if (type == EventType.INSERT_EVENT)
          {
            newInsertEvent = new InsertEvent(insertEvent);
          }
          else
          {
            newInsertEvent = new ReplaceEvent((ReplaceEvent)insertEvent);
          }

          ModelNode editedNode = null;
          Traversal traversal = 
            newInsertEvent.getSnapshotModelDocument().findNodes(specifiedLRef);

          if (traversal.hasNext())
          {
            editedNode = (ModelNode)traversal.getNextNode();
          }
          if (changeType == EventType.MODIFY_ATTRIBUTE_EVENT)
          {
            editedNode.setAttribute(null, specifiedAttributeNamespace, 
                                    specifiedLocalName,
                                    ((ModifyAttributeEvent)
                                     specifiedChangeAttributeEvent).getAttributeValue());
          }
          else
          {
            editedNode.removeAttribute(null, specifiedAttributeNamespace, 
                                       specifiedLocalName);
          }

          // replace original event with new one, specified event needs not to
          // be added as the
          // attribute change is already part of the insert event.
          mChangeEvents.remove(i);
          // Matching stops at this first containing insert; older events are not examined.
          mChangeEvents.add(i, newInsertEvent);

          // specified event is already part of insert
          return (null);
        }
      }
      else if (type == EventType.MODIFY_ATTRIBUTE_EVENT ||
               type == EventType.REMOVE_ATTRIBUTE_EVENT)
      {
        final ChangeAttributeEvent changeAttributeEvent = 
          (ChangeAttributeEvent)changeEvent;
        final String currentAttributeName =
          changeAttributeEvent.getAttributeQName();
        final String currentAttributeNamespace =
          changeAttributeEvent.getAttributeNamespace();

        final ImmutableModelNode currentSource =
          (ImmutableModelNode)changeAttributeEvent.getSource();
        // Null names or namespaces match only another null.
        final boolean attributeNameEq =
          (specifiedLocalName == null && currentAttributeName == null) ||
          (specifiedLocalName != null &&
           specifiedLocalName.equals(currentAttributeName));
        final boolean attributeNSEq =
          (specifiedAttributeNamespace == null && currentAttributeNamespace == null) ||
          (specifiedAttributeNamespace != null &&
           specifiedAttributeNamespace.equals(currentAttributeNamespace));
        // Every earlier change to the same attribute of the same node is dropped; the loop goes
        // on, so all of them are removed. Only the newest one survives.
        if (specifiedModelNode.equals(currentSource) && attributeNameEq &&
            attributeNSEq)
        {
          // ok specified event seems to be cancelable, remember remove this
          // change attribute event
          mChangeEvents.remove(i);
        }
      }
    }

    // return original event, may still be optimizable later on
    return (newChangeAttributeEvent);
  }

  // if DeleteEvent can be canceled out return null
  // otherwise return DeleteEvent
  private ChangeEvent combineDeleteEvent(DeleteEvent specifiedDeleteEvent)
  {
    final DeleteEvent newDeleteEvent = specifiedDeleteEvent;
    final ImmutableModelNode specifiedModelNode =
      (ImmutableModelNode)specifiedDeleteEvent.getSource();
    final LocalReference specifiedLRef =
      specifiedDeleteEvent.getNodeReference();
    final boolean specifiedModelNodeIsGlobalRoot =
      (specifiedLRef == null);

    // if the deleted node is a sibling of an earlier insert, replace or move,
    // the delete cannot cancel out
    if (!specifiedModelNodeIsGlobalRoot)
    {
      for (int i = mChangeEvents.size() - 1; i >= 0; --i)
      {
        final ChangeEvent changeEvent = (ChangeEvent)mChangeEvents.get(i);
        final EventType type = changeEvent.getType();
        if (type == EventType.INSERT_EVENT ||
            type == EventType.REPLACE_EVENT ||
            type == EventType.MOVE_EVENT)
        {
          final ChangeElementEvent changeElementEvent = 
            (ChangeElementEvent)changeEvent;
          final LocalReference previousSiblingLRef =
            changeElementEvent.getPreviousSiblingReference();
          final LocalReference nextSiblingLRef =
            changeElementEvent.getNextSiblingReference();

          // A delete of a node that another insert, replace or move uses as an anchor sibling is
          // kept and marked not cancellable. This runs before the cancel pass below, so such a
          // delete never cancels out.
          if (specifiedLRef.equals(previousSiblingLRef))
          {
            // delete is not cancelable if targeted move target
            // is not a direct sibling and the delete event is
            // actually generated as a consequence of the move.
            specifiedDeleteEvent.setCanCancelOut(false);
            return (newDeleteEvent);
          }
          else if (specifiedLRef.equals(nextSiblingLRef))
          {
            // delete is not cancelable if targeted move target
            // is not a direct sibling and the delete event is
            // actually generated as a consequence of the move.
            specifiedDeleteEvent.setCanCancelOut(false);
            return (newDeleteEvent);
          }
        }
      }
    }

    // try to cancel out
    for (int i = mChangeEvents.size() - 1; i >= 0; --i)
    {
      final ChangeEvent changeEvent = (ChangeEvent)mChangeEvents.get(i);
      final EventType type = changeEvent.getType();

      if (type == EventType.INSERT_EVENT ||
          type == EventType.REPLACE_EVENT)
      {
        final InsertEvent insertEvent = (InsertEvent)changeEvent;
        final ImmutableModelNode insertedNode =
          (ImmutableModelNode)changeEvent.getSource();

        // A delete cancels only one cancellable insert or replace of the same node: the newest
        // such event.
        if (insertEvent.canCancelOut() && specifiedModelNode.equals(insertedNode))
        {
          // we have found a matching insert event, now we have to remove
          // it because we canceled out a change
          mChangeEvents.remove(i);

          // if delete is specified on global replace node, the replace
          // node needs to be replaced by a new delete on the replaced
          // node
          if (type == EventType.REPLACE_EVENT)
          {
            final ReplaceEvent replaceEvent = (ReplaceEvent)insertEvent;
            final DeleteEvent newGRSDeleteEvent =
              new DeleteEvent(replaceEvent.getReplacedNode(), 
                              replaceEvent.getModelDocument(),
                              replaceEvent.getModelFactory());
            // The new delete goes at the index of the removed replace, so the replaced node's
            // removal keeps its place in the order.
            mChangeEvents.add(i, newGRSDeleteEvent);
          }

          // return null which indicates that the change has been
          // canceled out
          return (null);
        }
      }
    }

    // return specified change event
    return (newDeleteEvent);
  }

  /**
   * Try to optimize that the insert events can be canceled out by some other
   * delete events. The insert or the move caused by the insert will be removed
   * in case the previous delete event was on the same target location.
   */
  private ChangeEvent combineInsertEvent(InsertEvent specifiedInsertEvent)
  {
    ChangeElementEvent newChangeEvent = specifiedInsertEvent;

    final ImmutableModelNode specifiedModelNode =
      (ImmutableModelNode)specifiedInsertEvent.getSource();
    final LocalReference specifiedLRef =
      specifiedInsertEvent.getNodeReference();

    // optimization is non trivial as in different positions a previous
    // delete must be handled differently.

    for (int i = mChangeEvents.size() - 1; i >= 0; --i)
    {
      // currentmodelNode is the target of the optimization.
      final ChangeEvent changeEvent = (ChangeEvent)mChangeEvents.get(i);
      final EventType type = changeEvent.getType();

      // Only earlier delete events are considered; other event types are passed over.
      if (type == EventType.DELETE_EVENT)
      {
        final DeleteEvent deleteEvent = (DeleteEvent)changeEvent;
        final ImmutableModelNode currentModelNode =
          (ImmutableModelNode)changeEvent.getSource();

        // first check whether a previous delete occurred for the specified
        // graph node
        if (specifiedModelNode.equals(currentModelNode))
        {
          // A delete of the same node is consumed in every branch. Depending on location, the pair
          // collapses to nothing or becomes a move.
          mChangeEvents.remove(i);
          newChangeEvent = null;

          // An insert after a delete can be optimized in two ways depending
          // on how the two target locations are related.
          // Note that replace is only possible if the delete event before
          // is an insert event that stays as an insert. If it is a delete
          // event that stays in place, it is now really a move event.

          // here we have same delete nodes: delete/insert have same location
          if (sameLocation(specifiedInsertEvent, deleteEvent) && deleteEvent.canCancelOut())
          {
            // Insert x (1) and delete x (2). Then the nodes were
            // moved from 1->2 and back 2->1 and an insert and
            // delete (of the node in location 2) are canceled out.
            return (newChangeEvent);
          }
          else
          {
            // If any previous insert event already contains the target
            // location of the current insertEvent, then its not valid that
            // the source of that previous event is being moved to another
            // location. A previous delete events could be a decoy for
            // canceling out a replace event, but we don't allow the nodes
            // to be moved to other locations.
            newChangeEvent = new MoveEvent(specifiedModelNode, 
                                           specifiedInsertEvent.getModelDocument(),
                                           specifiedInsertEvent.getModelFactory());
            // Earlier inserts whose tree contains this node, other than the one that is its
            // parent, lose the right to cancel out. The move is returned either way.
            for (int j = i - 1; j >= 0; --j)
            {
              final ChangeEvent prevEvent = (ChangeEvent)mChangeEvents.get(j);
              EventType prevType = prevEvent.getType();
              if (prevType == EventType.INSERT_EVENT ||
                  prevType == EventType.REPLACE_EVENT)
              {
                InsertEvent prevInsertEvent = (InsertEvent)prevEvent;
                if (isPartOfInsertTree(prevInsertEvent, specifiedLRef) && 
                    !isInsertingSubTree (prevInsertEvent, specifiedInsertEvent))
                {
                  prevInsertEvent.setCanCancelOut(false);
                  return (newChangeEvent);
                }
              }
            }
          }

          // Move event by default
          return (newChangeEvent);
        }
        else
        {
          // Delete x (1) and insert x (2). Then attempt to replace.
          if (sameLocation(specifiedInsertEvent, deleteEvent))
          {
            // A delete of a different node at the same spot becomes a replace of that node. Only
            // the newest such delete is used, because the loop stops here.
            newChangeEvent = 
                new ReplaceEvent(specifiedModelNode, currentModelNode, specifiedInsertEvent.getModelDocument(), 
                                 specifiedInsertEvent.getModelFactory());

            // remove old one
            mChangeEvents.remove(i);
            break;
          }
        }
      }
    }

    return (newChangeEvent);
  }

  /**
   * Locations match when the parents are equal and both sibling positions are equal or both empty.
   * event1 must have a parent node, or equals throws NullPointerException.
   */
  private boolean sameLocation(ChangeElementEvent event1, ChangeElementEvent event2)
  {
    final ImmutableModelNode parentNode1 = event1.getParentNode();
    final ImmutableModelNode prevSiblingNode1 = event1.getPreviousSiblingNode();
    final ImmutableModelNode nextSiblingNode1 = event1.getNextSiblingNode();

    final ImmutableModelNode parentNode2 = event2.getParentNode();
    final ImmutableModelNode prevSiblingNode2 = event2.getPreviousSiblingNode();
    final ImmutableModelNode nextSiblingNode2 = event2.getNextSiblingNode();

    return ((parentNode1.equals(parentNode2)) &&
            ((prevSiblingNode1 == null && prevSiblingNode2 == null) ||
             (prevSiblingNode1 != null && prevSiblingNode1.equals(prevSiblingNode2))) &&
            ((nextSiblingNode1 == null && nextSiblingNode2 == null) ||
             (nextSiblingNode1 != null && nextSiblingNode1.equals(nextSiblingNode2))));
  }

  /**
   * Returns true if the node targeted by specifiedLRef is part of the tree
   * inserted by specifiedInsertEvent.
   */
  private boolean isPartOfInsertTree(InsertEvent specifiedInsertEvent,
                                     LocalReference specifiedLRef)
  {
    final ImmutableModelDocument modelDocument = 
      specifiedInsertEvent.getSnapshotModelDocument();

    // The reference counts as inside the tree when it resolves to at least one node in the
    // insert's snapshot document.
    final Traversal traversal = modelDocument.findNodes(specifiedLRef);
    boolean successful = traversal.hasNext();

    return (successful);
  }

  /**
   * Returns true if the specifiedInsertEvent is inserting as a descendant of the
   * previousInsertEvent.
   */
  private boolean isInsertingSubTree(InsertEvent previousInsertEvent,
                                     InsertEvent specifiedInsertEvent)
  {
    final ImmutableModelDocument modelDocument = 
      previousInsertEvent.getSnapshotModelDocument();

    final LocalReference parentLRef = 
         specifiedInsertEvent.getParentReference();
    if (parentLRef == null)
    {
      // no parent reference, e.g. for a global replace
      return (false);
    }
    // True when the new insert's parent resolves inside the earlier insert's snapshot.
    final Traversal traversal = modelDocument.findNodes(parentLRef);
    boolean successful = traversal.hasNext();

    return (successful);
  }

  //--------------------------------------------------------------------------
  // Private member variables
  //--------------------------------------------------------------------------

  private boolean mOptimized = true;
  private List    mChangeEvents;

}
