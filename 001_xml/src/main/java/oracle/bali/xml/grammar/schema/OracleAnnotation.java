/*
 * Wraps a list of schema annotations. On the first getAppInfo call, each annotation is written
 * into a new DOM document, and the xs:appinfo elements directly under its root element are
 * collected. The result is cached as an unmodifiable list, so later calls return the same list
 * without reading again.
 */
package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.bali.xml.grammar.Annotation;

import oracle.xml.parser.schema.XSDSimpleType;

import org.apache.xerces.xs.XSAnnotation;
import org.apache.xerces.xs.XSObjectList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The xs:annotation elements of a schema component, read into DOM when first asked for.
 */
class OracleAnnotation
  implements Annotation
{
  OracleAnnotation(XSDSimpleType type)
  {
    // Uses the annotations of the type's definition.
    this(type.getDefinition().getAnnotations());
  }

  OracleAnnotation(XSObjectList annotations)
  {
    _annotations = annotations;
  }

  public List getAppInfo()
  {
    _read();
    return _appInfo;
  }

  /**
   * Synchronized so that concurrent first calls build the list only once; _appInfo stays null
   * until the whole list is ready.
   */
  private synchronized void _read()
  {
    if (_appInfo != null)
      return;
    List appInfo = new ArrayList();
    try
    {
      for (int i = 0; i < _annotations.getLength(); i++)
      {
        Document doc;
        // A DocumentBuilderFactory is not guaranteed to be thread-safe, so the shared factory is
        // locked while each builder is made.
        synchronized (_FACTORY)
        {
          doc = _FACTORY.newDocumentBuilder().newDocument();
        }
        ((XSAnnotation)_annotations.item(i)).writeAnnotation(doc, XSAnnotation.W3C_DOM_DOCUMENT);
        // An annotation that writes nothing leaves the document without a root and is skipped.
        if (doc.getDocumentElement() == null)
          continue;
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
        {
          if (n.getNodeType() == Node.ELEMENT_NODE && _XSD.equals(n.getNamespaceURI()) &&
              "appinfo".equals(n.getLocalName()))
            appInfo.add(n);
        }
      }
    }
    catch (Exception e)
    {
      // an annotation that can't be read adds nothing
    }
    // The list is set even after an exception, so a failed read is not tried again.
    _appInfo = Collections.unmodifiableList(appInfo);
  }

  private static final String _XSD = "http://www.w3.org/2001/XMLSchema";
  private static final DocumentBuilderFactory _FACTORY = DocumentBuilderFactory.newInstance();
  static
  {
    _FACTORY.setNamespaceAware(true);
  }

  private final XSObjectList _annotations;
  private List _appInfo;
}
