package oracle.mds.internal.model;

/**
 * A node that reuses the content of another document.
 */
public interface ModelReusingNode extends ImmutableModelNode
{
}
