package oracle.bali.xml.metadata.el.parser;

import oracle.bali.xml.metadata.el.ELException;
import oracle.bali.xml.metadata.el.Expression;
import oracle.bali.xml.metadata.el.PropertyResolver;
import oracle.bali.xml.metadata.el.VariableResolver;

/**
 * Parses text with embedded #{...} expressions.
 */
public abstract class ExpressionParser
{
  /**
   * @param text literal text mixed with #{...} expressions
   * @param expectedType the type the value is coerced to
   * @param functions resolves the functions the text calls, while parsing
   * @param properties resolves "." and "[]"
   * @param variables the variables known at parse time; getValue takes its own
   */
  public abstract Expression parseExpression(String text,
                                             Class expectedType,
                                             FunctionMapper functions,
                                             PropertyResolver properties,
                                             VariableResolver variables)
    throws ELException;
}
