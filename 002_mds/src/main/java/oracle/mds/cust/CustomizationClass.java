package oracle.mds.cust;

import oracle.mds.core.MetadataObject;
import oracle.mds.core.RestrictedSession;

/**
 * A customization layer. A subclass names the layer and gives, for a session and a base metadata
 * object, the layer values whose customizations apply, in order. Subclasses are created by name
 * from a cust-config, so they need a public no-argument constructor.
 */
public abstract class CustomizationClass
{
  /**
   * @return the layer name, such as "site"
   */
  public abstract String getName();

  /**
   * @return how widely the customized objects of this layer may be cached
   */
  public abstract CacheHint getCacheHint();

  /**
   * @param session the session reading the object
   * @param mo the base metadata object
   * @return the layer values that apply, or null or an empty array for none
   */
  public abstract String[] getValue(RestrictedSession session, MetadataObject mo);

  /**
   * Instances of the same class are equal: a class stands for one layer.
   */
  public boolean equals(Object obj)
  {
    return obj != null && obj.getClass() == getClass();
  }

  public int hashCode()
  {
    return getClass().getName().hashCode();
  }
}
