// Stand-in for the vendor JAXB runtime's context: named by a jaxb.properties line
// "javax.xml.bind.context.factory=oracle.xml.jaxb.JaxbContextFactory" in a binding package.
// Unmarshalling hands a DOM node to each package's ObjectFactory.unmarshal(Node); marshalling
// writes a JaxbNode's element into a DOM node or a stream.
package oracle.xml.jaxb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.MarshalException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.Validator;
import javax.xml.bind.helpers.AbstractMarshallerImpl;
import javax.xml.bind.helpers.AbstractUnmarshallerImpl;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class JaxbContextFactory
{
  public static JAXBContext createContext(String contextPath, ClassLoader loader)
    throws JAXBException
  {
    List factories = new ArrayList();
    StringTokenizer st = new StringTokenizer(contextPath, ":");
    while (st.hasMoreTokens())
    {
      String pkg = st.nextToken().trim();
      try
      {
        Class c = Class.forName(pkg + ".ObjectFactory", true,
                                loader != null ? loader : JaxbContextFactory.class.getClassLoader());
        factories.add(c);
      }
      catch (ClassNotFoundException e)
      {
        throw new JAXBException("No ObjectFactory in package " + pkg, e);
      }
    }
    return new Context(factories);
  }

  /**
   * The properties map is ignored in this stub.
   */
  public static JAXBContext createContext(String contextPath, ClassLoader loader, Map properties)
    throws JAXBException
  {
    return createContext(contextPath, loader);
  }

  static class Context extends JAXBContext
  {
    private final List _factories;

    Context(List factories)
    {
      _factories = factories;
    }

    public Unmarshaller createUnmarshaller()
    {
      return new Unmarshal(_factories);
    }

    public Marshaller createMarshaller()
    {
      return new Marshal();
    }

    /**
     * This stub returns null, where a JAXB 1.0 context supplies a Validator.
     */
    public Validator createValidator()
    {
      return null;
    }
  }

  static class Unmarshal extends AbstractUnmarshallerImpl
  {
    private final List _factories;

    Unmarshal(List factories)
    {
      _factories = factories;
    }

    /** The first non-null result of the packages' ObjectFactory.unmarshal(Node), else null. */
    public Object unmarshal(Node node)
      throws JAXBException
    {
      if (node instanceof Document)
        node = ((Document)node).getDocumentElement();
      if (!(node instanceof XMLNode))
      {
        XMLDocument doc = new XMLDocument();
        node = doc.appendChild(doc.importNode(node, true));
      }
      for (int i = 0; i < _factories.size(); i++)
      {
        Class c = (Class)_factories.get(i);
        try
        {
          Object factory = c.getConstructor().newInstance();
          Method m = c.getMethod("unmarshal", Node.class);
          Object bean = m.invoke(factory, node);
          if (bean != null)
            return bean;
        }
        catch (InvocationTargetException e)
        {
          if (e.getCause() instanceof JAXBException)
            throw (JAXBException)e.getCause();
          throw new UnmarshalException(e.getCause());
        }
        catch (Exception e)
        {
          throw new UnmarshalException(e);
        }
      }
      return null;
    }

    /**
     * This stub ignores the given XMLReader and parses the source with its own DOMParser. Under
     * the JAXB contract, the supplied reader does the parsing.
     */
    protected Object unmarshal(XMLReader reader, InputSource source)
      throws JAXBException
    {
      DOMParser parser = new DOMParser();
      try
      {
        parser.parse(source);
      }
      catch (Exception e)
      {
        throw new UnmarshalException(e);
      }
      return unmarshal(parser.getDocument());
    }

    /**
     * This stub throws, where a JAXB context supplies a SAX handler for unmarshalling.
     */
    public UnmarshallerHandler getUnmarshallerHandler()
    {
      throw new UnsupportedOperationException();
    }
  }

  static class Marshal extends AbstractMarshallerImpl
  {
    /** Appends a copy of the bean's element to a DOMResult's node, or writes it as XML. */
    public void marshal(Object bean, Result result)
      throws JAXBException
    {
      if (!(bean instanceof JaxbNode))
        throw new MarshalException("Not a bound object: " + bean);
      Node element = ((JaxbNode)bean).getNode();
      try
      {
        if (result instanceof DOMResult && ((DOMResult)result).getNode() != null)
        {
          Node target = ((DOMResult)result).getNode();
          Document doc = target instanceof Document ? (Document)target : target.getOwnerDocument();
          target.appendChild(doc.importNode(element, true));
          return;
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        if (isFormattedOutput())
          t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty(OutputKeys.ENCODING, getEncoding());
        t.transform(new DOMSource(element), result);
      }
      catch (Exception e)
      {
        throw new MarshalException(e);
      }
    }
  }
}
