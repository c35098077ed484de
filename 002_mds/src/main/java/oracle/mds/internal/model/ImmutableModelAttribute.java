package oracle.mds.internal.model;

/**
 * A read-only view of an attribute of a model node.
 */
public interface ImmutableModelAttribute
{
  public String getNamespace();

  public String getLocalName();

  public String getQName();

  public Object getValue();
}
