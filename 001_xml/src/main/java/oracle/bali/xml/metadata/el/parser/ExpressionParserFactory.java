/*
 * newInstance returns an anonymous factory whose newExpressionParser creates a new
 * ExpressionParserImpl on every call, so callers get parsers only through the abstract types.
 */
package oracle.bali.xml.metadata.el.parser;

import oracle.bali.xml.metadata.el.impl.ExpressionParserImpl;

/**
 * Creates ExpressionParsers.
 */
public abstract class ExpressionParserFactory
{
  public static ExpressionParserFactory newInstance()
  {
    return new ExpressionParserFactory()
    {
      public ExpressionParser newExpressionParser()
      {
        return new ExpressionParserImpl();
      }
    };
  }

  public abstract ExpressionParser newExpressionParser();
}
