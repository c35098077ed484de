package oracle.bali.xml.validator;

import java.util.Map;
import java.util.WeakHashMap;

import org.w3c.dom.Document;

/**
 * A ValidatorCallback that may cache what it looks up for the nodes of a document while the
 * Validator runs over it. The Validator enables caching for a document when it starts and
 * disables it when it ends; the calls nest.
 */
public abstract class CachingValidatorCallback
  implements ValidatorCallback
{
  public static void enableCaching(Document document)
  {
    synchronized (_COUNTS)
    {
      Integer count = (Integer)_COUNTS.get(document);
      _COUNTS.put(document, Integer.valueOf((count == null) ? 1 : count.intValue() + 1));
    }
  }

  public static void disableCaching(Document document)
  {
    synchronized (_COUNTS)
    {
      Integer count = (Integer)_COUNTS.get(document);
      if (count == null || count.intValue() <= 1)
        _COUNTS.remove(document);
      else
        _COUNTS.put(document, Integer.valueOf(count.intValue() - 1));
    }
  }

  private static final Map _COUNTS = new WeakHashMap();
}
