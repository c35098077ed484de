// Stand-in for the vendor's source generator: writes the object factory and package sources that
// XJC generated for the schema, noting the schema location in the factory's comment.
package oracle.xml.jaxb;

import java.util.Iterator;

import com.sun.codemodel.JDefinedClass;
import com.sun.codemodel.JPackage;

public class JaxbSourceGen extends JaxbInterfaceGen
{
  public void setSchemaLocation(String location)
  {
    _location = location;
  }

  boolean writes(String fileName)
  {
    return _isFactory(fileName);
  }

  void prepare()
  {
    if (_location == null)
      return;
    for (Iterator it = getCodeModel().packages(); it.hasNext(); )
    {
      JDefinedClass factory = ((JPackage)it.next())._getClass("ObjectFactory");
      if (factory != null)
        factory.javadoc().add("\nGenerated from the schema " + _location + ".");
    }
    _location = null;
  }

  private String _location;
}
