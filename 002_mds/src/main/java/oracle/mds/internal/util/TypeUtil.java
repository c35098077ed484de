package oracle.mds.internal.util;

import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;

/**
 * Static helpers over grammar types.
 */
public final class TypeUtil
{
  private TypeUtil()
  {
  }

  /**
   * False for null.
   */
  public static boolean isSimpleType(Type type)
  {
    return type instanceof SimpleType;
  }
}
