package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.ConstrainingFacet;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.common.ConstrainingFacetImpl;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.xml.parser.schema.XSDConstrainingFacet;
import oracle.xml.parser.schema.XSDSimpleType;
import oracle.xml.parser.schema.XSDTypeConstants;

/**
 * OracleSimpleType implements the {@link oracle.bali.xml.grammar.SimpleType}
 * interface by wrapping an XDK XSDSimpleType.
 * <p>
 * This is an XDK implementation class intended for use by the {@link
 * oracle.bali.xml.grammar.schema} package; OracleSimpleType
 * instances are instantiated via the {@link OracleSchemaFactory}.
 * </p>
 * @see OracleSchemaFactory
 * @see SimpleType
 */
public class OracleSimpleType
  implements SimpleType
{
  // Message keys from ErrorBundle.properties
  private static final String _KEY_SIMPLETYPE_VALIDATION_NAME = "SIMPLETYPE_VALIDATION_NAME";
  private static final String _KEY_SIMPLETYPE_VALIDATION_FACETS = "SIMPLETYPE_VALIDATION_FACETS";
  private static final String _KEY_SIMPLETYPE_VALIDATION_UNION = "SIMPLETYPE_VALIDATION_UNION";
  private static final String _KEY_SIMPLETYPE_VALIDATION_UNION_FACETS = "SIMPLETYPE_VALIDATION_UNION_FACETS";
  private static final String _KEY_SIMPLETYPE_FACET_LENGTH = "SIMPLETYPE_FACET_LENGTH";
  private static final String _KEY_SIMPLETYPE_FACET_MINLENGTH = "SIMPLETYPE_FACET_MINLENGTH";
  private static final String _KEY_SIMPLETYPE_FACET_MAXLENGTH = "SIMPLETYPE_FACET_MAXLENGTH";
  private static final String _KEY_SIMPLETYPE_FACET_PATTERN = "SIMPLETYPE_FACET_PATTERN";
  private static final String _KEY_SIMPLETYPE_FACET_ENUMERATION = "SIMPLETYPE_FACET_ENUMERATION";
  private static final String _KEY_SIMPLETYPE_FACET_MININCLUSIVE = "SIMPLETYPE_FACET_MININCLUSIVE";
  private static final String _KEY_SIMPLETYPE_FACET_MINEXCLUSIVE = "SIMPLETYPE_FACET_MINEXCLUSIVE";
  private static final String _KEY_SIMPLETYPE_FACET_MAXINCLUSIVE = "SIMPLETYPE_FACET_MAXINCLUSIVE";
  private static final String _KEY_SIMPLETYPE_FACET_MAXEXCLUSIVE = "SIMPLETYPE_FACET_MAXEXCLUSIVE";
  private static final String _KEY_SIMPLETYPE_FACET_TOTAL_DIGITS = "SIMPLETYPE_FACET_TOTAL_DIGITS";
  private static final String _KEY_SIMPLETYPE_FACET_FRACTION_DIGITS = "SIMPLETYPE_FACET_FRACTION_DIGITS";
  
  /**
   * Gets the name of this type
   */
  public String getName()
  {
    // An empty name is reported as null, so anonymous types and unnamed types look the same to
    // callers, and toString can return null.
    String name = _xsdSimpleType.getName();
    if (name != null && name.length() == 0)
      name = null;
    return name;
  }
  
  /**
   * Gets the target namespace in which this type is defined
   */
  public String getTargetNamespace()
  {
    String tns = _xsdSimpleType.getTargetNS();
    // A null namespace is reported as the XML Schema namespace; validateValue depends on this to
    // recognise the built-in Name type.
    return (tns != null) ? tns : "http://www.w3.org/2001/XMLSchema";
  }
  
  /**
   * Gets this type's built-in base type. If this SimpleType does
   * not derive from a built-in type, this method returns <code>null</code>.
   */
  public SimpleType getBuiltInBaseType()
  {
    // The result is cached only when found; a null result or a failure is recomputed on the next
    // call.
    if (_builtInType == null)
    {
      try
      {
        XSDSimpleType testType = _xsdSimpleType;
        Hashtable builtInTypes = XSDSimpleType.getBuiltInDatatypes();
        XSDSimpleType oldType = null;
        // The walk stops at a null base, or when getBase returns the same instance it was called
        // on; without the second check a self-based root would loop forever.
        while (testType != null && testType != oldType)
        {
          XSDSimpleType builtInType = (XSDSimpleType)builtInTypes.get(testType.getName());
          // If we've found a match in our builtInTypes hashtable, we know we've reached
          // a built in type. The test and break logic are required because the
          // XSDSimpleType returned by getBase(), though resolved to the point
          // of being equivalent to the appropriate type in the builtInTypes hashtable,
          // is not guaranteed to be the *same* XSDSimpleType instance.
          if (builtInType != null && testType == builtInType)
            break;
          oldType = testType;
          testType = testType.getBase();
        }
        
        // A non-null testType means the loop broke on a built-in match or stopped on a self-based
        // type; a null base leaves the result null.
        if (testType != null)
          _builtInType = _factory.getSimpleTypeWrapper(testType);
      }
      catch (Exception e)
      {
        // Any failure while walking the base chain is reported as "no built-in base".
        _builtInType = null;
      }
    }
    return _builtInType;
  }
  
  /**
   * Gets this type's primitive base type, or <code>null</code> if it
   * cannot be determined.
   */
  public SimpleType getPrimitiveType()
  {
    if (_primitiveType == null)
    {
      try
      {
        // An index outside sTypes throws, and the catch below turns that into a null result.
        int primitiveIndex = _xsdSimpleType.getBasicType();
        String primitiveTypeName = XSDTypeConstants.sTypes[primitiveIndex];
        Hashtable builtInTypes = XSDSimpleType.getBuiltInDatatypes();
        XSDSimpleType xsdPrimitiveType = (XSDSimpleType)builtInTypes.get(primitiveTypeName);
        _primitiveType = _factory.getSimpleTypeWrapper(xsdPrimitiveType);
      }
      catch (Exception e)
      {
        _primitiveType = null;
      }
    }
    return _primitiveType;
  }

  /**
   * Gets the variety of this SimpleType. 
   * 
   * Returns 0 for atomic, 1 for list, 2 for union and 10 otherwise.
   */
  public int getVariety()
  {
    String xsdVariety = _xsdSimpleType.getVariety();
    if ("atomic".equals(xsdVariety))
      return 0;
    else if ("list".equals(xsdVariety))
      return 1;
    else if ("union".equals(xsdVariety))
      return 2;
    return 10;
  }

  /**
   * Gets the constraining facets defined on this type.
   * 
   * @return a non-null Collection of {@link ConstrainingFacet} objects.
   */
  public Collection getConstrainingFacets()
  {
    if (_constrainingFacets == null)
    {
      // Checked again under the lock so two threads entering together build the facet list only
      // once.
      synchronized (this)
      {
        if (_constrainingFacets == null)
        {
          XSDConstrainingFacet[] xsdFacets = _xsdSimpleType.getFacets();
          if (xsdFacets != null)
          {
            // Holds the facet with id 12 so it is added once, after all other facets.
            XSDConstrainingFacet wsFacet = null;
            ArrayList facets = new ArrayList(xsdFacets.length);
            
            for (int i = 0; i < xsdFacets.length; i++)
            {
              XSDConstrainingFacet xsdFacet = xsdFacets[i];
              // Null entries in the facet array are skipped.
              if (xsdFacet != null)
              {
                // REVISIT: internal knowledge. The XSDConstraingFacet ID for whitespace
                // is 12. We need to filter that out here and handle it separately.
                if (xsdFacet.getFacetId() == 12)
                  wsFacet = xsdFacet;
                else
                  facets.add(new OracleConstrainingFacet(xsdFacet));
              }
            }
            
            // REVISIT: We need to fix this piece once our XSDSimpleType whitespace
            // facet implementation is fixed.
            String bogusWSValue = _xsdSimpleType.getWSFacetValue();
            // A non-empty value from getWSFacetValue takes precedence over the facet object. It is
            // wrapped with id 12, the same id filtered out above, so consumers see one whitespace
            // facet either way.
            if (bogusWSValue != null && bogusWSValue.length() != 0)
            {
              ConstrainingFacet cf = new ConstrainingFacetImpl("whitespace", 12, bogusWSValue, null);
              facets.add(cf);
            }
            else if (wsFacet != null)
            {
              facets.add(new OracleConstrainingFacet(wsFacet));
            }
            _constrainingFacets = facets;
          }
          else
          {
            // Shared immutable empty list; callers must not add to it.
            _constrainingFacets = Collections.EMPTY_LIST;
          }
        }
      }
    }
    return _constrainingFacets;
  }
  
  /**
   * Returns the member types of the union.
   * @return A list of SimpleType for union; an empty list otherwise. 
   */
  public List getUnionMemberTypes()
  {
    if (_unionMemberTypes == null)
    {
      synchronized (this)
      {
        if (_unionMemberTypes == null)
        {
          Vector xsdMembers = _xsdSimpleType.getMemberTypes();
          if (xsdMembers != null)
          {
            int numMembers = xsdMembers.size();
            List members = new ArrayList(numMembers);
            // Null members are skipped, so the result can be shorter than the member vector.
            for (int i = 0; i < numMembers; i++)
            {
              XSDSimpleType xsdMember = (XSDSimpleType)xsdMembers.get(i);
              if (xsdMember != null)
              {
                OracleSimpleType wrapper = _factory.getSimpleTypeWrapper(xsdMember);
                members.add(wrapper);
              }
            }
            _unionMemberTypes = members;
          }
          else
          {
            _unionMemberTypes = Collections.EMPTY_LIST;
          }
        }
      }
    }
    return _unionMemberTypes;
  }
  
  /**
   * Returns the item type of the list.
   * @return A SimpleType for list; null otherwise. 
   */
  public SimpleType getListItemType()
  {
    if (_listItemType == null)
    {
      XSDSimpleType xsdItemType = _xsdSimpleType.getItemType();
      // When there is no item type nothing is cached, so non-list types query the wrapped type on
      // every call.
      if (xsdItemType != null)
      {
        OracleSimpleType wrapper = _factory.getSimpleTypeWrapper(xsdItemType);
        _listItemType = wrapper;
      }
    }
    return _listItemType;
  }
  
  /**
   * Validates a string value based on this Type.
   * @param value A string that represents the value to be validated.
   * @throws GrammarException if the value is not valid.
   */
  public void validateValue(String value)
    throws GrammarException
  {
    try
    {
      _xsdSimpleType.validateValue(value);
    }
    catch (Exception e)
    {
      // create special message for the built-in Name type
      String message = null;
      // Relies on getTargetNamespace mapping a null namespace to the XML Schema one.
      if ("http://www.w3.org/2001/XMLSchema".equals(getTargetNamespace()) &&
          "Name".equals(getName()))
      {
        message = _getTranslatedString(_KEY_SIMPLETYPE_VALIDATION_NAME);
      }
      // if we have a union, we want to list all union members and their respective facets.
      else if (getVariety() == 2)
      {
        message = _getUnionMessage(getUnionMemberTypes());
      }
      // otherwise, list the error message, then add information about the Facets.
      else
      {
        Collection facets = getConstrainingFacets();
        if (!facets.isEmpty())
        {
          String fullList = _getFacetDescriptions(facets);
          if (fullList != null)
          {
            message = new StringBuffer(
              _getTranslatedString(_KEY_SIMPLETYPE_VALIDATION_FACETS))
              .append("\n\n")
              .append(fullList)
              .toString();
          }
        }
      }
      
      // Used when no special text was built, for example when a type has no facets or none has a
      // description.
      if (message == null) // default message
        message = e.getMessage();
      // The original exception is kept as the cause.
      throw new GrammarException(message, e);
    }
  }
  
  /**
   * Converts a String into the corresponding Java type based on grammar.
   * @return Returns the Java type
   * @param value A string that represents the value to be converted.
   */
  public Object convertToJavaType(String value)
    throws GrammarException
  {
    return JavaTypeManager.getInstance().convertToJavaType(value, this);
  }
  
  /**
   * Gets the annotation for this simpleType definition.
   * 
   * @return an {@link oracle.bali.xml.grammar.Annotation} object that contains 
   * annotation data.
   */
  public Annotation getAnnotation()
  {
    if (_annotation == null)
      _annotation = new OracleAnnotation(_xsdSimpleType);
    return _annotation;
  }

  /**
   * Gets the String representation of this type.
   */
  public String toString()
  {
    return getName();
  }
  
  /**
   * Package-private constructor; instances are created by OracleSchemaFactory.
   */
  OracleSimpleType(OracleSchemaFactory factory,
    XSDSimpleType xsdSimpleType)
  {
    _factory = factory;
    _xsdSimpleType = xsdSimpleType;
  }

  //-------------------------------------------------------------------------
  // Private Implementation
  //-------------------------------------------------------------------------

  /**
   * Describes the facets, one per line. Returns null if none has a description.
   */
  private String _getFacetDescriptions(Collection facets)
  {
    // Each described facet adds one line ending in "\n". For example, a max length of 5 and a
    // pattern give two lines. A type whose only facet is whitespace gives null.
    String message = "";
    Iterator i = facets.iterator();
    while (i.hasNext())
    {
      ConstrainingFacet facet = (ConstrainingFacet)i.next();
      String facetValue = _getFacetErrorValue(facet);
      if (facetValue != null)
        message = message + facetValue + "\n";
    }
    return ("".equals(message)) ? null : message;
  }

  /**
   * Builds a message listing the union member types and their facets.
   */
  private String _getUnionMessage(List types)
  {
    String message = _getTranslatedString(_KEY_SIMPLETYPE_VALIDATION_UNION) +
                     "\n";
    Iterator i = types.iterator();
    while(i.hasNext())
    {
      SimpleType type = (SimpleType)i.next();

      // skip bogus member types
      if ("unknownType".equals(type.getName()))
        continue;

      // Each member starts on its own line with its name, followed by its facets if any have a
      // description.
      message = message + "\n" + type.getName();
      Collection facets = type.getConstrainingFacets();
      if (!facets.isEmpty())
      {
        String facetValues = _getFacetDescriptions(facets);
        if (facetValues != null)
        {
          message = message +
                    " " + _getTranslatedString(_KEY_SIMPLETYPE_VALIDATION_UNION_FACETS) + "\n" +
                    facetValues;
        }
        else
        {
          // Ends the member with a blank line when none of its facets has a description, matching
          // the layout used when it has no facets.
          message = message + "\n";
        }
      }
      // fix display when no facets exist.
      else
      {
        message = message + "\n";
      }
    }        
    return message;
  }
  
  /**
   * Gets the facet error value.
   */
  private String _getFacetErrorValue(ConstrainingFacet facet)
  {
    // Only ids 1 to 11 have text. Whitespace (12) and any other id give null, so
    // _getFacetDescriptions leaves them out.
    switch (facet.getFacetID())
    {
      case 1: // min inclusive
        // Two spaces separate the translated label from the constraint value.
        return _getTranslatedString(_KEY_SIMPLETYPE_FACET_MININCLUSIVE) +
               "  " + facet.getConstraintValue();
      case 2: // min exclusive
        return _getTranslatedString(_KEY_SIMPLETYPE_FACET_MINEXCLUSIVE) +
               "  " + facet.getConstraintValue();
      case 3: // max inclusive
        return _getTranslatedString(_KEY_SIMPLETYPE_FACET_MAXINCLUSIVE) +
               "  " + facet.getConstraintValue();
      case 4: // max exclusive
        return _getTranslatedString(_KEY_SIMPLETYPE_FACET_MAXEXCLUSIVE) +
               "  " + facet.getConstraintValue();
      case 5: // total digits
        return _getTranslatedString(_KEY_SIMPLETYPE_FACET_TOTAL_DIGITS) +
               "  " + facet.getConstraintValue();
      case 6: // fraction digits
        return _getTranslatedString(_KEY_SIMPLETYPE_FACET_FRACTION_DIGITS) +
               "  " + facet.getConstraintValue();
      case 7: // length
        return _getTranslatedString(_KEY_SIMPLETYPE_FACET_LENGTH) +
               "  " + facet.getConstraintValue();
      case 8: // max length
        return _getTranslatedString(_KEY_SIMPLETYPE_FACET_MAXLENGTH) +
               "  " + facet.getConstraintValue();
      case 9: // min length
        return _getTranslatedString(_KEY_SIMPLETYPE_FACET_MINLENGTH) +
               "  " + facet.getConstraintValue();
      case 11: // pattern
        return _getTranslatedString(_KEY_SIMPLETYPE_FACET_PATTERN) +
               "  " + facet.getConstraintValue();
      case 10: // enumeration
        Collection enu = facet.getEnumerationValues();
        String message = _getTranslatedString(_KEY_SIMPLETYPE_FACET_ENUMERATION);
        Iterator i = enu.iterator();
        // Values follow the label directly, each with a trailing space. For example, values "a"
        // and "b" give the label plus "a b ".
        while (i.hasNext())
          message = message + i.next() + " ";
        return message;
      default:
        return null;
    }
  }
  
  /**
   * Retrieves a translated string from the error bundle 
   */
  private static String _getTranslatedString(String key) 
  {
    try 
    {
      // The bundle is looked up on each call, using the default locale at that moment.
      ResourceBundle bundle = ResourceBundle.getBundle(
                                "oracle.bali.xml.grammar.schema.error.resource.ErrorBundle",
                                Locale.getDefault());
      return bundle.getString(key);
    }
    catch (Exception e) 
    {
    }
    // A missing bundle or key gives "???KEY???" instead of an exception, so building an error
    // message cannot itself fail here.
    return "???" + key + "???";
  }

  /**
   * All fields except the first two are lazily filled caches.
   */
  private OracleSchemaFactory  _factory = null;
  private XSDSimpleType        _xsdSimpleType = null;
  private OracleSimpleType     _builtInType = null;
  private OracleSimpleType     _primitiveType = null;
  private OracleSimpleType     _listItemType = null;
  private volatile List        _unionMemberTypes = null;
  private volatile Collection  _constrainingFacets = null;
  private Annotation           _annotation = null;
}
