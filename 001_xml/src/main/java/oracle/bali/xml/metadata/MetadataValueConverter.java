package oracle.bali.xml.metadata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.util.JavaTypeManager;

/**
 * An utility class that permits grammar-driven metadata value conversions
 * and coercions.
 */
public class MetadataValueConverter 
{
  /**
   * Create a new instance.
   */
  public MetadataValueConverter()
  {
    // Uses the metadata grammars held by the shared MetadataSchemaRegistry instance.
    this(MetadataSchemaRegistry.getInstance().getMetadataGrammars());
  }

  /**
   * Create a new instance.
   * @param metadataLanguageGrammarProvider The GrammarProvider instance that
   *  supplies the namespace-to-Grammar mapping for the metadata grammars. 
   */
  public MetadataValueConverter(GrammarProvider metadataLanguageGrammarProvider)
  {
    if (metadataLanguageGrammarProvider == null)
    {
      throw new IllegalArgumentException
        ("metadataLanguageGrammarProvider must not be null");  // NOTRANS
    }
    _metadataLanguageGrammarProvider = metadataLanguageGrammarProvider;
    // Cache from QualifiedName to the SimpleType used for conversion, filled lazily by
    // _getTypeForConversion. Only found types are stored, so unknown items are looked up again on
    // every call.
    _typesForConversion = new HashMap();
  }
  
  /**
   * Returns the Java class type expected for a metadata item.
   * May return null if the metadata item is unknown or expects
   * no type (i.e. an empty tag), or if a system exception occurs.
   * 
   * @param itemKey The metadata item to get the expected Java class for,
   *  null-safe.
   * 
   * @return The expected Java class of the metadata item, or null if an
   *   expected type could not be determined.
   */
  public Class getExpectedMetadataType(Object itemKey)
  {
    // Keys that are not QualifiedNames, including null, always give null.
    if (itemKey instanceof QualifiedName)
    {
      SimpleType type = _getTypeForConversion((QualifiedName) itemKey);
      if (type != null)
      {
        try
        {
          return JavaTypeManager.getInstance().getJavaClass(type);
        }
        catch (GrammarException e)
        {
          // A failed mapping is logged at WARNING and then reported as null, the same result as
          // for an unknown item.
          Logger.getLogger("oracle.bali.xml.metadata"). // NOTRANS
            log(Level.WARNING, "getExpectedMetadataType for " + type +
                " failed.", e);                             // NOTRANS
        }
      }
    }      
    return null;
  }

  /**
   * Gets the default metadata value for a metadata item.
   * May return null if the metadata item is unknown or expects no type.
   * @param itemKey The metadata item to find the default value for.
   * @return The default value String, or null if none is defined.
   */
  public String getDefaultMetadataValue(Object itemKey)
  {
    // This lookup does not go through the conversion cache; the grammar is queried on every call.
    if (itemKey instanceof QualifiedName)
    {
      QualifiedName qName = (QualifiedName) itemKey;
      
      Grammar grammar = 
        _metadataLanguageGrammarProvider.getGrammarForNamespace
        (qName.getNamespace());
      if (grammar != null)
      {
        ElementDef mdItem = grammar.getElementDefByName(qName.getName());
        if (mdItem != null)
        {
          return mdItem.getDefaultValue();
        }
      }
    }
    return null;
  }

  /**
   * Coerces a String metadata value into a Java object instance,
   * based on the metadata item it belongs to.
   * @param value  The String value to coerce, or null.
   * @param itemKey  The key of the metadata item for which the coercion is
   *  done, or null.
   * @return  The coerced metadata value, or the given value if no
   *  conversion type is known for it.
   * @throws MetadataException if the value could not be converted.
   */
  public Object coerceMetadataValue(Object value,
                                    Object itemKey)
    throws MetadataException
  {
    // Non-String values and keys that are not QualifiedNames are returned unchanged, so a value
    // that is already converted passes through as is.
    if (value instanceof String)
    {
      if (itemKey instanceof QualifiedName)
      {
        String metadataValue = (String)value;
        QualifiedName qname = (QualifiedName)itemKey;
        SimpleType type = _getTypeForConversion(qname);
        if (type != null)
        {
          try
          {
            return type.convertToJavaType(metadataValue);
          }
          catch (GrammarException e)
          {
            String message = "Couldn't coerceMetadataValue " + metadataValue +  // NOTRANS
                             " to " + type;                                     // NOTRANS
            throw new MetadataException(message);
          }
        }
      }
    }
  
    return value;
  }

  private boolean _isSimpleTypedElement(ElementDef ed)
  {
    // atomic (0), list (1) and union (2) varieties are treated as simple types
    return (ed.getType().getVariety() == 0) ||
           (ed.getType().getVariety() == 1) ||
           (ed.getType().getVariety() == 2);
  }
  
  /**
   * Retrieves the SimpleType to use for converting values of an ElementDef
   * itemKey; for union types the first member type other than the metadata
   * expressionType is used. Returns null if the ElementDef isn't known in
   * the grammar or doesn't use a SimpleType.
   * @param itemKey The qualified name of an ElementDef that is to
   *  be converted or coerced.
   */
  private SimpleType _getTypeForConversion(QualifiedName itemKey)
  {
    // normal metadata value types are simple types
    SimpleType typeForConversion = (SimpleType) _typesForConversion.get(itemKey);
    // Cache miss. An item that resolves to no simple type is not cached.
    if (typeForConversion == null)
    {
      Grammar grammar = 
        _metadataLanguageGrammarProvider.getGrammarForNamespace
        (itemKey.getNamespace());
      if (grammar != null)
      {
        ElementDef elementDef = grammar.getElementDefByName(itemKey.getName());
        if (elementDef != null && _isSimpleTypedElement(elementDef))
        {
          SimpleType elementSimpleType = (SimpleType)elementDef.getType();
          if (elementSimpleType.getVariety() == 2)
          {
            // take the first member type that isn't the metadata expressionType
            List unionMembers = elementSimpleType.getUnionMemberTypes();
            Iterator iter = unionMembers.iterator();
            // Stops at the first accepted member. This relies on typeForConversion being null
            // here, which holds because this block only runs on a cache miss.
            while (iter.hasNext() && (typeForConversion == null))
            {
              // A member is skipped only when both its namespace and its name match the metadata
              // expressionType. An expressionType in any other namespace is accepted.
              SimpleType memberType = (SimpleType) iter.next();
              
              // guard against expressionType in metadata namespace
              if (!"http://xmlns.oracle.com/bali/xml/metadata".equals(memberType.getTargetNamespace()) ||  // NOTRANS
                  !"expressionType".equals(memberType.getName()))   // NOTRANS
              {
                typeForConversion = memberType;
              }
            }
          }
          // Falls back to the union type itself when it has no members or every member is the
          // metadata expressionType.
          if (typeForConversion == null)
            typeForConversion = elementSimpleType;
          // Later calls with an equal key reuse this type without touching the grammar.
          _typesForConversion.put(itemKey, typeForConversion);
        }
      }
    }

    return typeForConversion;
  }
  private final GrammarProvider _metadataLanguageGrammarProvider;
  
  private final Map _typesForConversion;
}
