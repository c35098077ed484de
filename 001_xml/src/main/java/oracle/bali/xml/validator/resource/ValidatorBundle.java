/*
 * Supplies English message templates for validation problems, keyed mostly by the names of
 * ValidationException's constants. The placeholders {0} and {1} are filled with arguments such as
 * element, attribute, type or namespace names.
 */
package oracle.bali.xml.validator.resource;

import java.util.ListResourceBundle;

public class ValidatorBundle extends ListResourceBundle
{
  public Object[][] getContents()
  {
    // Returns the shared static array itself. ListResourceBundle builds its lookup from this
    // array, and asking for a key that is not listed raises MissingResourceException.
    return contents;
  }

  static final Object[][] contents = {
    { "ERROR_TOO_FEW", "Element {0} must occur in parent at least {1} times"},
    { "ERROR_ELEMENT_MISSING", "Required child {0} missing from parent {1}"},
    { "WARNING_ELEMENT_TYPE_NULL", "Element {0} defined in grammar but has null type"},
    { "ERROR_ELEMENT_SIMPLE_TYPE", "Value of element {0} not of {1} type"},
    { "ERROR_SEQUENCE", "Element {0} out of sequence in parent {1}"},
    { "ERROR_ELEMENT_RESTRICTED", "Element {0} not allowed in parent {1}"},
    { "ERROR_ATTRIBUTE_SIMPLE_TYPE", "Value of attribute {0} not of {1} type"},
    { "ERROR_ATTRIBUTE_UNKNOWN", "Attribute {0} not defined on element {1}"},
    { "ERROR_TOO_MANY", "Element {0} not allowed in parent more than {1} times"},
    { "WARNING_GRAMMAR_UNAVAILABLE", "No grammar available for namespace {0}, contents of element {1} cannot be validated"},
    { "WARNING_ABSENT_NS_GRAMMAR_UNAVAILABLE", "No grammar available for the absent namespace, contents of element {1} cannot be validated"},
    { "ERROR_CHARACTER_DATA_NOT_ALLOWED", "Character data not allowed in element {0}"},
    { "ERROR_ATTRIBUTE_MISSING", "Required attribute {0} missing from element {1}"},
    { "ERROR_ELEMENT_UNKNOWN", "Element {0} not defined in parent {1}"},
    { "WARNING_ATTRIBUTE_TYPE_NULL", "Attribute {0} on element {1} defined in grammar but has null type"}
  };
}
