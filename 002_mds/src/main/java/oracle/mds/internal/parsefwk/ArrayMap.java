package oracle.mds.internal.parsefwk;

import java.util.Dictionary;
import java.util.Enumeration;

/**
 * A class that implements Dictionary using an Array.
 */
public class ArrayMap extends Dictionary implements Cloneable
{
  /**
   * Construct an empty array.
   */
  public ArrayMap()
  {
    this(0, 1);
  }

  /**
   * Construct an array of the given size
   */
  public ArrayMap(int initialCapacity)
  {
    this(initialCapacity, 1);
  }

  /**
   * Construct an empty array of the given size and with the given
   * expansion size.  When the array must be expanded, it grows by
   * expansionSize entries.  expansionSize must be at least 1 and
   * initialCapacity must not be negative.
   */
  public ArrayMap(int initialCapacity, int expansionSize)
  {
    if ((expansionSize < 1) || (initialCapacity < 0))
    {
      throw new IllegalArgumentException();
    }
    
    if (initialCapacity > 0)
    {
      // Each entry takes two slots, so a capacity of 3 gives a 6-slot array.
      _array = new Object[initialCapacity * 2];
    }
    _increment = expansionSize;
  }

  /**
   * Construct an array from the keys and values in the given dictionary.
   */
  public ArrayMap(Dictionary dict)
  {
    if (dict != null)
    {
      int numkeys = dict.size();
      if (numkeys > 0)
      {
        _array = new Object[numkeys * 2];
        _size  = numkeys;
        int i = 0;
        // Entries are copied in the dictionary's enumeration order.
        for (Enumeration e = dict.keys() ; e.hasMoreElements() ;) 
        {
          Object key = e.nextElement();
          _array[i++] = key;
          _array[i++] = dict.get(key);
        }
      }
      
    }
    _increment = 1;
  }


  /**
   * Clone this array.
   */
  public Object clone()
  {
    try
    {
      ArrayMap c = (ArrayMap)super.clone();
      // The backing array is copied so the clone's entries can change on their own; the keys and
      // values themselves are shared.
      c._array = (_array == null) ? null : (Object[])_array.clone();
      c._size = _size;
      c._increment = _increment;
      return c;
    }
    catch (CloneNotSupportedException e)
    {
      // fail
      return null;
    }
  }

  /**
   * Return a hashcode based on all of the keys and values.  The result
   * does not depend on the order of the entries.
   */
  public int hashCode()
  {
    Object[] array = _array;
    if (array == null)
    {
      return 0;
    }
    
    int hash = 0;
    int len = size() * 2;

    for (int i = 0; i < len; i += 2)
    {
      Object key = array[i];
      Object val = array[i+1];
      // Each entry adds key hash XOR value hash, with null as 0. Summing makes the result
      // independent of entry order.
      hash += (key == null ? 0 : key.hashCode()) ^
              (val == null ? 0 : val.hashCode());
    }
    
    return hash;
  }

  /**
   * Return whether this map is equal to the argument object.
   */
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }

    if (obj instanceof Dictionary)
    {
      Dictionary map = (Dictionary)obj;
      int mysize = size();
      // Sizes must match, and each of this map's values must equal the other map's value for the
      // same key.
      if (map.size() != mysize)
      {
        return false;
      }
      
      Object[] myarray = _array;
      for (int i = 0; i < mysize; i++)
      {
        Object mykey = _array[i*2];
        Object myval = _array[i*2+1];
        Object otherval = map.get(mykey);
        if (!(myval == otherval || (myval != null && myval.equals(otherval))))
        {
          return false;
        }
      }
      return true;
    }

    return false;
  }

  /**
   * Return the number of items in this dictionary.
   */
  public int size()
  {
    return _size;
  }

  /**
   * Return whether this dictionary is empty.
   */
  public boolean isEmpty()
  {
    return (_size == 0);
  }

  /**
   * Return an enumerator of the keys.
   */
  public Enumeration keys()
  {
    int size = _size;
    if (size == 0)
    {
      // Callers get null rather than an empty enumeration when the map is empty.
      return null;
    }
    else
    {
      return new EveryOtherEnumeration(_array, (size - 1) * 2); 
    }
  }

  /**
   * Return an enumerator of the elements.
   */
  public Enumeration elements()
  {
    int size = _size;
    if (size == 0)
    {
      return null;
    }
    else
    {
      return new EveryOtherEnumeration(_array, (size * 2) - 1); 
    }
  }

  /**
   * Get the value for the given key.
   */
  public Object get(Object key)
  {
    return getByEquality(_array, key);
  }

  /**
   * Set the value for the given key.
   */
  public Object put(Object key, Object value)
  {
    // Null values are never stored, so a null from get always means the key is absent.
    if (value == null)
    {
      //Don't put null values in this Dictionary....
      return remove(key);
    }

    synchronized (this)
    {
      Object[] array = _array;
      Object old_value = getByEquality(array, key);
      if (old_value == null)
      {
        // A new key goes into the next free pair at index _size*2. For example, with _size 2 and a
        // 4-slot array, position 4 is past the end, so the array grows by _increment pairs.
        int array_pos = _size * 2;
        if (array == null || array_pos >= array.length)
        {
          // No free slot left, so grow the array.
          _array = _addToArray(array, key, value, _increment);
        }
        else
        {
          array[array_pos] = key;
          array[array_pos+1] = value;
        }
        
        _size++;
      }
      else
      {
        // For an existing key, the value is overwritten in place.
        _array = put(array, key, value);
      }
      return old_value;
    }
  }

  /**
   * Remove the given key.
   */
  public Object remove(Object key)
  {
    synchronized (this)
    {
      Object[] array = _array;
      Object old_value = get(array, key);
      if (old_value != null)
      {
        // The pair is removed in place: later pairs shift down and the last pair is nulled, so
        // live pairs stay packed from index 0.
        remove(array, key, false);
        _size--;
      }
      return old_value;
    }
  }

  /**
   * Add all of the mappings in the given ArrayMap.
   */
  public boolean addAll(ArrayMap oth)
  {
    if (oth == null)
    {
      return false;
    }

    Object[] othArray;
    int otherSize;

    // The other map's size and array are read under its own lock, which is released before this
    // map is locked. The two locks are never held together.
    synchronized (oth)
    {
      if ((otherSize = oth._size) == 0)
      {
        // Nothing to do.
        return false;
      }
      otherSize *= 2;

      othArray = (Object[])oth._array.clone();
    }
    
    synchronized (this)
    {
      if (_size != 0)
      {
        // _array is not empty, so use slow method.
        boolean changed = false;
        // Each pair goes through put. The result is true if some key was added or got a new value.
        for (int i = 0; i < otherSize; i += 2)
        {
          Object newKey = othArray[i];
          Object newValue = othArray[i+1];
          if (put(newKey, newValue) != newValue)
          {
            changed = true;
          }
        }
        return changed;
      }
      else
      {
        // _array is already empty, optimize by copying everything.
        Object[] myArray = _array;
        // The existing array is reused only when it is strictly longer than needed. Otherwise the
        // copy of the other array taken above is used, so the two maps never share storage.
        if ((myArray != null) && (myArray.length > otherSize))
        {
          // copy into existing array.
          System.arraycopy(othArray, 0, myArray, 0, otherSize);
        }
        else
        {
          _array = othArray;
        }
        // otherSize counts slots, so it is halved back to pairs.
        _size = otherSize/2;
        return true;
      }
    }
  }

  /**
   * Remove all mappings.  The array itself is kept for reuse.
   */
  public void clear()
  {
    Object[] array;
    synchronized (this)
    {
      int len;
      if ((len = _size) <= 0)
      {
        // Empty.
        return;
      }
      len *= 2;

      array = _array;
      // Only the 2*_size live slots are nulled; the array keeps its length.
      for (int i = 0; i < len; i++)
      {
        array[i] = null;
      }
      _size = 0;
    }
  }

  /**
   * A static method that does an array lookup by identity first, and
   * finally by equality.
   */
  public static Object get(Object[] array, Object key)
  {
    // The identity scan covers every slot. The equality scan stops at the first empty key.
    Object value = getByIdentity(array, key);
    if (value != null)
    {
      return value;
    }

    return getByEquality(array, key);
  }
  
  /**
   * A static method that does an array lookup by key identity.
   */
  public static Object getByIdentity(Object[] array, Object key)
  {
    if (array == null)
    {
      return null;
    }
    
    int limit = array.length;
    for (int i = 0; i < limit; i+=2)
    {
      if (array[i] == key)
      {
        return array[i+1];
      }
    }
    return null;
  }
  
  /**
   * A static method that does an array lookup by key.equals(..).
   * The lookup stops at the first empty key slot.
   */
  public static Object getByEquality(Object[] array, Object key)
  {
    if (array == null)
    {
      return null;
    }
    
    int limit = array.length;
    for (int i = 0; i < limit; i+=2)
    {
      Object storedKey = array[i];
      // An empty key slot marks the end of the live pairs, which relies on pairs being packed from
      // index 0.
      if (storedKey == null)
      {
        break;        
      }
      if (storedKey.equals(key))
      {
        return array[i+1];
      }
    }
    return null;
  }
  
  /**
   * A static method that does an array put to the given array and
   * returns the new array if growth occurs or the original if not.
   */
  public static Object[] put(Object[] array, Object key, Object value)
  {
    if (array != null)
    {
      int limit = array.length;
      for (int i = 0; i < limit; i+=2)
      {
        Object storedKey = array[i];

        // A match is by equals or by identity, so a null key matches the first empty slot. With no
        // match, the array grows by one pair.
        if (storedKey != null && storedKey.equals(key) || storedKey == key) 
        {
            array[i+1] = value;
            return array;
        }
      }
    }
    return _addToArray(array, key, value, 1);
  }
  
  /**
   * Static method that removes the given key from this array and
   * returns the new array.  A new array is created if the key is found.
   * @return the provided array if nothing changes or a new instance.
   */
  public static Object[] remove(Object[] array, Object key)
  {
    return remove(array, key, true);
  }

  /**
   * Static method that removes the given key from this array and
   * returns the new array.
   * @param full Whether to do a full copy or not.  If a full copy is not
   *  done, then the provided array instance is destructively modified.
   * @return the provided array if nothing changes or possibly a new instance.
   */
  public static Object[] remove(Object[] array, Object key, boolean full)
  {
    if (array != null)
    {
      int limit = array.length;
      for (int i = 0; i < limit; i+=2)
      {
        Object storedKey = array[i];
        if (storedKey != null && storedKey.equals(key) || storedKey == key)
        {
          // Get array of appropriate size.
          Object[] newarray;
          // With full set, a new array two slots shorter is built and the original is left
          // untouched. Otherwise the original is shifted in place and keeps its length.
          if (full)
          {
            newarray = new Object[limit-2];
            // Copy everything up to key
            System.arraycopy(array, 0, newarray, 0, i);
          }
          else
          {
            newarray = array;
          }

          // Copy everything after key
          System.arraycopy(array, i+2, newarray, i, limit-i-2);
          
          // Get rid of dangling object at end of array so gc 
          // can occur.  Does not apply if full is specified.
          if (!full)
          {
            array[limit-1] = null;
            array[limit-2] = null;
          }

          return newarray;
        }
      }
    }
    return array;
  }

  /**
   * Get a enumeration of all of the keys in the given array.
   */
  public static Enumeration getKeys(Object[] array)
  {
    if (array == null)
    {
      return null;
    }
    
    return new EveryOtherEnumeration(array, array.length - 2); 
  }

  /**
   * Get an enumeration of all of the values in the given array.
   */
  public static Enumeration getValues(Object[] array)
  {
    if (array == null)
    {
      return null;
    }
    
    return new EveryOtherEnumeration(array, array.length - 1); 
  }
  
  // Return a new replacement array with the given key and value
  // at the front, followed by the original entries.  original is not
  // destructively modified.
  private static Object[] _addToArray(
        Object[] original, Object key, Object value, int expansionItems)
  {
    // The original entries are copied starting at index 2, and the new pair goes at index 0; any
    // extra slots stay empty at the end. For example, a 4-slot array with one expansion item
    // becomes 6 slots: the new pair, then the two old pairs.
    Object newarray[] = null;
    if (original != null)
    {
      int len = original.length;
      newarray = new Object[len + expansionItems*2];
      System.arraycopy(original, 0, newarray, 2, len);
    }
    else
    {
      newarray = new Object[expansionItems*2];
    }
    newarray[0] = key;
    newarray[1] = value;
    return newarray;
  }

  private Object _array[];
  private int    _size;
  private int    _increment;
}
