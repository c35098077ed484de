/*
 * Exposes one Xerces namespace item as a Grammar. Global element and attribute lookups by local
 * name go through the factory, so they return the same wrappers that content models return. Its
 * identifier pairs the target namespace with the first schema document location, and that location
 * also serves as the grammar's URL.
 */
package oracle.bali.xml.grammar.schema;

import java.net.MalformedURLException;
import java.net.URL;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarIdentifier;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSNamespaceItem;

/**
 * The schema of one target namespace, from one or more schema documents.
 */
class OracleGrammar
  implements Grammar
{
  OracleGrammar(OracleSchemaFactory factory, XSNamespaceItem item)
  {
    _factory = factory;
    _item = item;
    StringList locations = item.getDocumentLocations();
    // Only the first document location is kept; when there is none, the identifier has a null
    // location.
    String location = (locations.getLength() > 0) ? locations.item(0) : null;
    _identifier = new GrammarIdentifier(item.getSchemaNamespace(), location);
  }

  public String getTargetNamespace()
  {
    return _item.getSchemaNamespace();
  }

  public ElementDef getElementDefByName(String localName)
  {
    XSElementDeclaration decl = _item.getElementDeclaration(localName);
    // Global declarations are wrapped as non-reference defs, which are the same objects that hold
    // substitution groups.
    return (decl != null) ? _factory.getElementDef(decl, false) : null;
  }

  public AttributeDef getAttributeDefByName(String localName)
  {
    XSAttributeDeclaration decl = _item.getAttributeDeclaration(localName);
    return (decl != null) ? _factory.getAttributeDef(decl) : null;
  }

  public GrammarIdentifier getGrammarIdentifier()
  {
    return _identifier;
  }

  public URL getLocation()
  {
    try
    {
      // A location that is not a valid URL gives null instead of an exception.
      return (_identifier.getLocation() != null) ? new URL(_identifier.getLocation()) : null;
    }
    catch (MalformedURLException e)
    {
      return null;
    }
  }

  public synchronized Annotation getAnnotation()
  {
    // Built once from the item's annotations; when there are none it stays null.
    if (_annotation == null && _item.getAnnotations().getLength() > 0)
      _annotation = new OracleAnnotation(_item.getAnnotations());
    return _annotation;
  }

  public String toString()
  {
    return "{" + getTargetNamespace() + "}";
  }

  XSNamespaceItem getNamespaceItem()
  {
    return _item;
  }

  private final OracleSchemaFactory _factory;
  private final XSNamespaceItem _item;
  private final GrammarIdentifier _identifier;
  private Annotation _annotation;
}
