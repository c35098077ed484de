/*
 * Wraps a Xerces particle whose term is a model group, giving the compositor, the group's own
 * occurrence bounds taken from that particle, and its children. Children are turned into wrappers
 * by the factory on first request and cached here, while the per-child bounds are read straight
 * from the Xerces particles by index.
 */
package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.List;

import oracle.bali.xml.grammar.ContentGroup;

import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;

/**
 * An xs:sequence, xs:choice or xs:all particle.
 */
class OracleContentGroup
  implements ContentGroup
{
  OracleContentGroup(OracleSchemaFactory factory, XSParticle particle)
  {
    _factory = factory;
    _particle = particle;
    // The cast assumes the term is an XSModelGroup; both creators in this package check that
    // before constructing.
    _group = (XSModelGroup)particle.getTerm();
  }

  public int getCompositor()
  {
    // Choice maps to 1, all maps to 2, and sequence, like anything else, maps to 0.
    switch (_group.getCompositor())
    {
      case XSModelGroup.COMPOSITOR_CHOICE:
        return 1;
      case XSModelGroup.COMPOSITOR_ALL:
        return 2;
      default:
        return 0;
    }
  }

  /**
   * @return ElementDefs, Wildcards and ContentGroups
   */
  public synchronized List getParticles()
  {
    if (_particles == null)
    {
      XSObjectList particles = _group.getParticles();
      // Keeps the Xerces order, so index i in this list matches the index passed to
      // getParticleMinOccurs and getParticleMaxOccurs.
      List list = new ArrayList(particles.getLength());
      for (int i = 0; i < particles.getLength(); i++)
        list.add(_factory.getParticleTerm((XSParticle)particles.item(i)));
      _particles = list;
    }
    return _particles;
  }

  public int getMinOccurs()
  {
    return _particle.getMinOccurs();
  }

  public int getMaxOccurs()
  {
    return _getMaxOccurs(_particle);
  }

  public int getParticleMinOccurs(int index)
  {
    return ((XSParticle)_group.getParticles().item(index)).getMinOccurs();
  }

  public int getParticleMaxOccurs(int index)
  {
    return _getMaxOccurs((XSParticle)_group.getParticles().item(index));
  }

  private static int _getMaxOccurs(XSParticle particle)
  {
    // An unbounded maxOccurs is reported as -1 instead of the Xerces count.
    return particle.getMaxOccursUnbounded() ? -1 : particle.getMaxOccurs();
  }

  private final OracleSchemaFactory _factory;
  private final XSParticle _particle;
  private final XSModelGroup _group;
  private List _particles;
}
