package oracle.bali.xml.validator;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import org.xml.sax.ErrorHandler;

/**
 * Additional checks run by the {@link Validator} on each node it validates. Errors go to the
 * ErrorHandler given, which may be null.
 */
public interface ValidatorCallback
{
  public void validateDocument(Document document, ErrorHandler errorHandler);

  public void validateElement(Element element, ErrorHandler errorHandler);

  public void validateAttribute(Attr attribute, ErrorHandler errorHandler);
}
