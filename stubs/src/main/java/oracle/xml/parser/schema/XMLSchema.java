// Stand-in for the vendor XML Schema processor's schema object: the Xerces model of a built schema.
package oracle.xml.parser.schema;

import org.apache.xerces.xs.XSModel;

public class XMLSchema
{
  /** An empty schema, until a builder's result replaces it. */
  public XMLSchema()
  {
    this(null);
  }

  XMLSchema(XSModel model)
  {
    _model = model;
  }

  /** The namespaces of the built schema and of all it imports, the XML Schema one included. */
  public XSModel getXSModel()
  {
    return _model;
  }

  private final XSModel _model;
}
