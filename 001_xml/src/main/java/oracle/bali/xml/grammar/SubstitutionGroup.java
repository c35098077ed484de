package oracle.bali.xml.grammar;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;

import oracle.bali.share.event.ListenerManager;

/**
 * A substitution group containing ElementDefs
 */
public class SubstitutionGroup
{
    public SubstitutionGroup()
    {
    }

    /**
     * Get a collection of the ElementDef objects that are directly
     * contained in this substitution group. The collection object is
     * 'live', all changes to this substitution group will be
     * reflected in this collection.
     * @return a collection of ElementDef objects
     */
    public Collection getElementDefs()
    {
        // This is a live view backed by the map, in insertion order.
        return _elementDefMap.values();
    }

    /**
     * Look up an ElementDef by QualifiedName.
     * @param qName the qualified name of the ElementDef
     * @return the contained ElementDef, if any, or null if
     *         there is no ElementDef
     */
    public ElementDef getElementDefByName(QualifiedName qName)
    {
        return (ElementDef)_elementDefMap.get(qName);
    }

    /**
     * Adds an ElementDef to this substitution group. If the
     * substitution group already contains an ElementDef with the
     * same qualified name, the old ElementDef is replaced.
     * @param elementDef the ElementDef to add
     */
    public void addElementDef(ElementDef elementDef)
    {
        // Replacing an existing name fires a removal for the old def, then an addition for the new
        // one. Re-adding the same def fires both for that def. Events fire after the map is
        // updated.
        ElementDef oldDef = (ElementDef)_elementDefMap.put(elementDef.getQualifiedName(), elementDef);
        if (oldDef != null)
        {
            // Fire Removed event for old def...
            _fireEvent(oldDef, 2);
        }
        // Fire added event...
        _fireEvent(elementDef, 1);
    }

    /**
     * Adds a collection of ElementDefs to this substitution group. If
     * the collection contains multiple ElementDef objects with the
     * same qualified name, the added def will be the one last
     * reached in the iteration. If the substitution
     * group already contains an element with the same qualified name
     * as one of the ElementDefs, the old element is replaced. If the
     * collection contains any non ElementDef elements, these are
     * ignored.
     * @param elementDefs a Collection containing ElementDef objects
     */
    public void addElementDefs(Collection elementDefs)
    {
        Iterator iter = elementDefs.iterator();

        while(iter.hasNext())
        {
            Object o = iter.next();
            // Non-ElementDef entries are skipped silently. Each def added fires its own events.
            if(o instanceof ElementDef)
            {
                addElementDef((ElementDef)o);
            }
        }
    }

    /** 
     * Removes an ElementDef object from this substitution group. If
     * the element is not contained in the substitution group this
     * method does nothing.
     * @param elementDef the ElementDef to remove
     */
    public void removeElementDef(ElementDef elementDef)
    {
        QualifiedName key = elementDef.getQualifiedName();
        ElementDef prevDef = (ElementDef)_elementDefMap.get(key);

        // The identity check means a different def that only shares the qualified name is left in
        // place and no event fires.
        if (prevDef == elementDef)
        {
            //
            // This is the same def -- we can remove it
            //
            _elementDefMap.remove(key);
            _fireEvent(elementDef, 2);
        }
    }

    /**
     * Test if this substitution group contains <code>elementDef</code>
     * under its qualified name.
     */
    public boolean containsElementDef(ElementDef elementDef)
    {
        QualifiedName key = elementDef.getQualifiedName();
        ElementDef mapDef = (ElementDef)_elementDefMap.get(key);
        // This returns true only for the exact instance, not for another def with an equal name.
        return mapDef == elementDef;
    }

  /**
   * Add a substitution group listener to this object.
   */
   public void addSubstitutionGroupListener(SubstitutionGroupListener l)
   {
      if (_listeners == null)
      {
         _listeners = new ListenerManager();
      }
      _listeners.addListener(l);
   }

  /**
   * Remove a substitution group listener from this object.
   */
   public void removeSubstitutionGroupListener(SubstitutionGroupListener l)
   {
      if (_listeners != null)
      {
         _listeners.removeListener(l);
      }
   }

    // type 1 is an added element, type 2 a removed one
    private void _fireEvent(ElementDef elementDef, int type)
    {
        if (_listeners != null)
        {
            Enumeration enu = _listeners.getListeners();

            if (enu != null)
            {
                // The event is built only when listeners exist, and the same object is shared by
                // all of them.
                SubstitutionGroupEvent e = new SubstitutionGroupEvent(this,
                                                                      elementDef,
                                                                      type);
                while (enu.hasMoreElements())
                {
                    SubstitutionGroupListener l = (SubstitutionGroupListener)
                        enu.nextElement();

                    // A type other than 1 or 2 notifies nobody.
                    switch (type)
                    {
                      case 1:
                          l.elementAdded(e);
                          break;
                      case 2:
                          l.elementRemoved(e);
                          break;
                    }
                }
            }
        }
    }

    /**
     * Insertion order is kept. A replaced name keeps its original position in getElementDefs.
     */
    private LinkedHashMap _elementDefMap = new LinkedHashMap(57);
    private ListenerManager _listeners;
}
