package oracle.bali.xml.grammar;

/**
 * A variant of an element whose definition depends on the value of one attribute. Its
 * qualified name is a {@link FixedAttributeQualifiedName}.
 */
public interface FixedAttributeElementDef
  extends ElementDef
{
}
