package oracle.bali.xml.grammar;

import java.util.List;

/**
 * A model group of a content model: a sequence, a choice or an all group of particles.
 */
public interface ContentGroup
{
  /**
   * @return 0 for a sequence, 1 for a choice, 2 for an all group
   */
  public int getCompositor();

  /**
   * @return the particles in order: ElementDef, Wildcard or ContentGroup objects
   */
  public List getParticles();

  public int getMinOccurs();

  /**
   * @return the maximum occurrence of this group, -1 for unbounded
   */
  public int getMaxOccurs();

  /**
   * @return the minimum occurrence of the particle at index
   */
  public int getParticleMinOccurs(int index);

  /**
   * @return the maximum occurrence of the particle at index, -1 for unbounded
   */
  public int getParticleMaxOccurs(int index);
}
