package oracle.mds.internal.type;

import java.util.List;

import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;
import oracle.bali.xml.grammar.util.TypeUtils;

/**
 * Static helpers over the type definitions.
 */
public final class MDSTypeUtils
{
  /**
   * Whether the content model of parent has a wildcard that admits elements of the namespace.
   * With strict set only wildcards of the strict processing rule count; otherwise any does.
   */
  public static boolean isElementAllowed(ElementDef parent, boolean strict, String namespace)
  {
    if (parent == null)
    {
      return false;
    }
    Type type = parent.getType();
    if (!(type instanceof ComplexType))
    {
      return false;
    }
    return hasWildcard(((ComplexType) type).getContentGroup(), strict, namespace);
  }

  private static boolean hasWildcard(ContentGroup group, boolean strict, String namespace)
  {
    if (group == null)
    {
      return false;
    }
    List particles = group.getParticles();
    for (int i = 0; i < particles.size(); i++)
    {
      Object p = particles.get(i);
      if (p instanceof Wildcard)
      {
        Wildcard w = (Wildcard) p;
        if ((!strict || w.getProcessingRule() == 0) &&
            TypeUtils.wildcardAllowsNamespace(w, namespace))
        {
          return true;
        }
      }
      else if (p instanceof ContentGroup && hasWildcard((ContentGroup) p, strict, namespace))
      {
        return true;
      }
    }
    return false;
  }

  private MDSTypeUtils()
  {
  }
}
