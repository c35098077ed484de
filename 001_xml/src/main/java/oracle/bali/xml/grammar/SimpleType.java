package oracle.bali.xml.grammar;

import java.util.Collection;
import java.util.List;

/**
 * A simple type: the type of an attribute value or of text-only element content.
 */
public interface SimpleType
  extends Type
{
  /**
   * @return the built-in type this type derives from, or null
   */
  public SimpleType getBuiltInBaseType();

  /**
   * @return the primitive type of this type, or null
   */
  public SimpleType getPrimitiveType();

  /**
   * @return the item type of a list type; null otherwise
   */
  public SimpleType getListItemType();

  /**
   * @return a non-null Collection of {@link ConstrainingFacet} objects
   */
  public Collection getConstrainingFacets();

  /**
   * @return the member SimpleTypes of a union; an empty list otherwise
   */
  public List getUnionMemberTypes();

  public void validateValue(String value)
    throws GrammarException;

  public Object convertToJavaType(String value)
    throws GrammarException;

  public Annotation getAnnotation();
}
