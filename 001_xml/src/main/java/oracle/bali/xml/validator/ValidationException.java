/*
 * Reports a validation problem as a SAX parse error tied to a DOM node instead of a text position.
 * It also carries an int code from the constants below and an optional related object that can be
 * attached after construction.
 */
package oracle.bali.xml.validator;

import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

/**
 * Exception describing a validation problem on a node.
 */
public class ValidationException extends SAXParseException
{
  /**
   * Codes are grouped by tens: 1x grammar availability, 2x elements, 3x attributes and character
   * data, 4x occurrence and order, 5x usage.
   */
  public static final int TYPE_UNKNOWN                =  0;

  // Grammar availability results
  public static final int WARNING_GRAMMAR_UNAVAILABLE = 10;
  public static final int WARNING_DOCUMENT_GRAMMAR_UNAVAILABLE = 11;

  // Element problems
  public static final int ERROR_ELEMENT_UNKNOWN      = 20;
  public static final int ERROR_ELEMENT_SIMPLE_TYPE  = 21;
  public static final int ERROR_ELEMENT_MISSING      = 22;
  public static final int ERROR_ELEMENT_RESTRICTED   = 23;
  public static final int WARNING_ELEMENT_TYPE_NULL  = 24;

  // Attribute problems
  public static final int ERROR_ATTRIBUTE_UNKNOWN      = 30;
  public static final int ERROR_ATTRIBUTE_SIMPLE_TYPE  = 31;
  public static final int ERROR_ATTRIBUTE_MISSING      = 32;
  public static final int WARNING_ATTRIBUTE_TYPE_NULL  = 33;

  // Character data problems
  public static final int ERROR_CHARACTER_DATA_NOT_ALLOWED = 38;

  // Occurrence and position problems
  public static final int ERROR_TOO_MANY            = 40;
  public static final int ERROR_TOO_FEW             = 41;
  public static final int ERROR_SEQUENCE            = 42;

  // Usage problems
  public static final int USAGE_ERROR_ROOT_WRONG_TYPE  = 50;
  public static final int USAGE_ERROR_ROOT_ARG_NULL    = 51;
  public static final int USAGE_ERROR_NO_OWNER         = 52;
  public static final int USAGE_ERROR_NULL_DOCUMENT_ELEMENT = 53;

  public ValidationException(int type, String message, Node invalidNode)
  {
    // Public and system IDs are empty and line and column are 0, so callers find the problem
    // through getInvalidNode.
    super(message, "", "", 0, 0);
    _invalidNode = invalidNode;
    _type = type;
  }

  public ValidationException(int type, String message, Node invalidNode,
                             Exception e)
  {
    // Same as above, with e kept as the wrapped cause.
    super(message, "", "", 0, 0, e);
    _invalidNode = invalidNode;
    _type = type;
  }

  public Node getInvalidNode()
  {
    return _invalidNode;
  }

  public int getType()
  {
    return _type;
  }

  /**
   * For those ValidationException types that concern more than one
   * object, get the related object; may be null.
   */
  public Object getRelatedObject()
  {
    return _relatedObject;
  }

  /**
   * The related object stays null unless this is called, and it can be called at any time after
   * construction.
   */
  public void setRelatedObject(Object obj)
  {
    _relatedObject = obj;
  }

  private int  _type        = TYPE_UNKNOWN;
  private Node _invalidNode = null;
  private Object _relatedObject = null;
}
