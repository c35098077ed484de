// Stand-in for the vendor's schema compiler: binds an XML Schema to Java with XJC and returns the
// binding for JaxbInterfaceGen and JaxbSourceGen. The element classes implement
// javax.xml.bind.Element. Errors go to the JaxbError given; the first error ends the compilation.
package oracle.xml.jaxb;

import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.bind.Element;
import javax.xml.bind.annotation.XmlRootElement;

import com.sun.codemodel.JAnnotationUse;
import com.sun.codemodel.JCodeModel;
import com.sun.codemodel.JDefinedClass;
import com.sun.codemodel.JPackage;
import com.sun.tools.xjc.AbortException;
import com.sun.tools.xjc.Plugin;
import com.sun.tools.xjc.api.ErrorListener;
import com.sun.tools.xjc.api.S2JJAXBModel;
import com.sun.tools.xjc.api.SchemaCompiler;
import com.sun.tools.xjc.api.XJC;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class JaxbSchemaCompiler
{
  static final String CODE_MODEL = "codeModel";

  public void setError(JaxbError error)
  {
    _error = error;
  }

  /**
   * Sets the Java package of the generated classes; null or "" derives it from the target
   * namespace.
   */
  public void setTargetPkg(String pkg)
  {
    _pkg = pkg;
  }

  public Hashtable compile(URL schema) throws SAXException
  {
    SchemaCompiler compiler = XJC.createSchemaCompiler();
    compiler.setErrorListener(new ErrorListener()
    {
      public void error(SAXParseException e)
      {
        _error.error(e);
        throw new AbortException();
      }

      public void fatalError(SAXParseException e)
      {
        _error.fatalError(e);
        throw new AbortException();
      }

      public void warning(SAXParseException e)
      {
        _error.warning(e);
      }

      public void info(SAXParseException e)
      {
      }
    });
    if (_pkg != null && _pkg.length() > 0)
      compiler.forcePackageName(_pkg);
    compiler.parseSchema(new InputSource(schema.toExternalForm()));
    S2JJAXBModel model = compiler.bind();
    if (model == null)
      throw new SAXException("The schema " + schema + " could not be bound");
    JCodeModel code = model.generateCode(new Plugin[0], _error);
    for (Iterator p = code.packages(); p.hasNext(); )
      for (Iterator c = ((JPackage)p.next()).classes(); c.hasNext(); )
      {
        JDefinedClass cls = (JDefinedClass)c.next();
        for (JAnnotationUse use : cls.annotations())
          if (use.getAnnotationClass().fullName().equals(XmlRootElement.class.getName()))
            cls._implements(Element.class);
      }
    Hashtable binding = new Hashtable();
    binding.put(CODE_MODEL, code);
    return binding;
  }

  private JaxbError _error;
  private String _pkg;
}
