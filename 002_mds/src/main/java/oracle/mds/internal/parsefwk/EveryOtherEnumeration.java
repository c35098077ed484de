package oracle.mds.internal.parsefwk;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates every other element of an array: those at the indexes of the same parity as
 * lastIndex, from the first of them up to lastIndex.
 */
class EveryOtherEnumeration implements Enumeration
{
  EveryOtherEnumeration(Object[] array, int lastIndex)
  {
    _array = array;
    _index = lastIndex % 2;
    _lastIndex = lastIndex;
  }

  public boolean hasMoreElements()
  {
    return _index <= _lastIndex;
  }

  public Object nextElement()
  {
    if (_index > _lastIndex)
    {
      throw new NoSuchElementException();
    }
    Object o = _array[_index];
    _index += 2;
    return o;
  }

  private final Object[] _array;
  private final int _lastIndex;
  private int _index;
}
