package oracle.mds.internal.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Base functionality String methods.
 */
public final class StringUtil
{
  private StringUtil()
  {
  }

  /**
   * Create line break formatting padding of the specified size
   * 
   * @param size
   *          width of formatting
   * @return blank string of requested size
   */
  public static String createPadding(int size)
  {
    // Zero and negative sizes both give an empty string.
    if (size <= 0)
    {
      return "";
    }
    else
    {
      StringBuffer padBuf = new StringBuffer(size);
      for (int idx = 0;
           idx < size;
           idx++)
      {
        padBuf.append(' ');
      }
      return padBuf.toString();
    }
  }

  /**
   * Checks string is empty or null
   * 
   * @param value string
   * @return <code>true</code> if string is null or empty
   */
  public static boolean isEmptyOrNull(String value)
  {
    // Trimming makes whitespace-only strings count as empty.
    return (value == null || value.trim().length() == 0);
  }
  
  /**
   * Takes a string array of (lh, rh) pairs and returns a list in which the elements are formed by 
   * concatenating the lh, sep and rh strings. The sep value is not added when either the lh or rh 
   * already starts or ends with the sep value -- a single sep value will be used. (So, if the only
   * entry in the arrays is: {{"ABC/", "DEF"}}, sep "/", the output is "ABC/DEF" -- not "ABC//DEF".)
   * 
   * @param strings The array of pairs
   * @param sep The separator to use
   * @return The list of concatenated strings, or null if either parameter is null
   */
  public static List join(String[][] strings, String sep)
  {
    if ((strings == null) || (sep == null))
      return null;
    
    List retList = new ArrayList(strings.length);
    
    for (int i = 0; i < strings.length; i++)
    {
      // Every row must be non-null and hold at least two elements, or indexing fails.
      String lh = strings[i][0];
      String rh = strings[i][1];
      
      if ((lh == null) && (rh == null))
      {
        // A null element keeps the result index-aligned with the input rows.
        retList.add(null);
      }
      else if (lh == null)
      {
        retList.add(rh);
      }
      else if (rh == null)
      {
        retList.add(lh);
      }
      else if (lh.endsWith(sep) && rh.startsWith(sep))
      {
        retList.add(new StringBuffer(lh).append(rh.substring(sep.length())).toString());
      }
      else if (lh.endsWith(sep) || rh.startsWith(sep))
      {
        retList.add(new StringBuffer(lh).append(rh).toString());
      }
      else
      {
        // For example, {"ABC", "DEF"} with sep "/" gives "ABC/DEF".
        retList.add(new StringBuffer(lh).append(sep).append(rh).toString());
      }
    }
    
    return retList;
  }
  
  /**
   * Returns a list where each element is just the first portion of the entries in the input array.
   * For example, [{1,2}, {3,4}] becomes [1,3]. 
   * 
   * @param strings An array of pairs
   * @return List of the "front" portion of each pair
   */
  public static List getFirstPartList(String[][] strings)
  {
    if (strings == null)
      return null;
    
    List retList = new ArrayList(strings.length);
    
    for (int i = 0; i < strings.length; i++)
    {
      retList.add(strings[i][0]);
    }
    
    return retList;
  }
  
  /**
   * Returns a string where a trailing "/" is stripped, except when the string is just "/".
   * 
   * @param value The string to strip
   * @return The stripped string
   */
  public static String stripTrailingPackageSeparator(String value)
  {
    String result = value;
    
    // Null, empty and whitespace-only values, and "/" itself, are returned unchanged.
    if (!isEmptyOrNull(value) && 
        (value.endsWith("/")) && 
        (!value.equals("/")))
    {
      result = value.substring(0, value.length() - 1);
    }
    
    return result;
  }
}
