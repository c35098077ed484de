/*
 * Checks a DOM document, element subtree or single attribute against grammars that a
 * GrammarProvider supplies per namespace, reporting problems as ValidationExceptions through a SAX
 * ErrorHandler and returning whether no error was raised. The public entry points dispatch by node
 * type and resolve the starting ElementDef by walking down the element's ancestor chain.
 * _validateElement then checks attributes, then either simple text content or child elements.
 * Child definitions come from an automaton built over the content group, and each child recurses
 * back into _validateElement. Each entry call creates one ValidationContext, which formats
 * messages from a resource bundle, forwards them to the handler, swallows handler SAXExceptions
 * and records whether any error occurred; warnings never affect the result. An optional
 * ValidatorCallback gets per-element and per-attribute hooks that report straight to the handler.
 */
package oracle.bali.xml.validator;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;
import java.util.ResourceBundle;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;
import oracle.bali.xml.grammar.automata.AutomataBuilder;
import oracle.bali.xml.grammar.automata.ElementDefTransition;
import oracle.bali.xml.grammar.automata.State;
import oracle.bali.xml.grammar.automata.Transition;
import oracle.bali.xml.grammar.automata.WildcardTransition;
import oracle.bali.xml.grammar.util.TypeUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 *
 * This class validates a DOM subtree against the grammars returned by a
 * {@link GrammarProvider}.<p>
 *
 * If a validator callback is registered, additional hooks will be called on the
 * callback during the validation process
 * @see ValidatorCallback ValidatorCallback
 */
public class Validator
{
  /**
   * Namespace for W3C XML reserved attributes
   */
  public static final String XML_NAMESPACE    =
    "http://www.w3.org/XML/1998/namespace";

  /**
   * Namespace for W3C XMLNS reserved attributes
   */
  public static final String XMLNS_NAMESPACE    =
    "http://www.w3.org/2000/xmlns/";

  /**
   * Namespace for XML Schema instance attributes
   */
  public static final String XSI_NAMESPACE    =
    "http://www.w3.org/2001/XMLSchema-instance";

  /**
   * A placeholder namespace that will cause attributes in a namespace by
   * this name to be ignored by the Validator.
   */
  public static final String IGNORED_NAMESPACE    =
    "http://xmlns.oracle.com/jdeveloper/xmlef/ignored";


  /**
   * Same as the four-argument form with no callback, so only the grammar checks run.
   */
  public static boolean validateSubtree(GrammarProvider gp,
                                        Node root,
                                        ErrorHandler errHandler)
  {
    return validateSubtree(gp, root, errHandler, null);
  }
  
  /**
   * Validate a Subtree against the current Schema.
   * @param root The root of the Subtree to validate. This can be an Element
   *             a Document, or an Attr.
   * @param errHandler The ErrorHandler to use to report any errors.
   * @return true if validation passed.
   */
  public static boolean validateSubtree(GrammarProvider gp,
                                        Node root,
                                        ErrorHandler errHandler,
                                        ValidatorCallback callback)
  {
    // Starts true, so a root of any other node type, such as a text node, is not examined and
    // yields true.
    boolean stillValid = true;

    if (root.getNodeType() == Node.DOCUMENT_NODE)
    {
      Document document = (Document)root;
      stillValid = validateDocument(document, errHandler, gp, callback);
    }
    else if (root.getNodeType() == Node.ELEMENT_NODE)
    {
      Element element = (Element)root;
      stillValid = validateSubtree(element, errHandler, gp, callback);
    }
    else if (root.getNodeType() == Node.ATTRIBUTE_NODE)
    {
      Attr attr = (Attr)root;
      stillValid = validateAttribute(attr, errHandler, gp, callback);
    }

    return stillValid;
  }


  /**
   * Convenience overload with no callback.
   */
  public static final boolean validateDocument(Document doc,
                                               ErrorHandler errHandler,
                                               GrammarProvider gp)
  {
    return validateDocument(doc, errHandler, gp, null);
  }


  public static final boolean validateDocument(Document doc,
                                               ErrorHandler errHandler,
                                               GrammarProvider gp,
                                               ValidatorCallback callback)
  {
    // A null document throws as a caller error. A document without a root element is instead
    // reported as validation error 53 and returns false, because error clears the valid flag even
    // when there is no handler.
    if (doc == null)
    {
      throw new IllegalArgumentException(_ERROR_ARG_NULL);
    }
    else if (doc.getDocumentElement() == null)
    {
      ValidationContext context = new ValidationContext(errHandler, callback);
      context.error(53,
                    _ERROR_NULL_DOCUMENT_ELEMENT,
                    "", "", doc, null);
      return context.isStillValid();
    }
    else
    {
      if (callback != null)
      {
        // The document hook runs before the root element is examined. It reports straight to
        // errHandler, so anything it raises does not change the returned result.
        callback.validateDocument(doc, errHandler);
      }

      // Validating the document comes down to the subtree under its root element, and that call
      // creates a fresh context.
      return validateSubtree(doc.getDocumentElement(), errHandler, gp, callback);
    }
  }


  /**
   * Overload with no callback that also validates all descendants.
   */
  public static boolean validateSubtree(Element element,
                                        ErrorHandler errHandler,
                                        GrammarProvider gp)
  {
    return validateSubtree(element, errHandler, gp, null);
  }

  
  /**
   * Validate a Subtree against the current Schema relative to the given
   * GrammarProvider
   * @param element The root of the Subtree to validate.
   * @param errHandler The ErrorHandler to use to report any errors.
   * @param gp the GrammarProvider from which to retrieve ElementDefs
   * @param valCallback the ValidatorCallback, or null if there is no callback
   * @return true if validation passed.
   * @see ValidatorCallback ValidatorCallback
   */
  public static boolean validateSubtree(Element element,
                                        ErrorHandler errHandler,
                                        GrammarProvider gp,
                                        ValidatorCallback valCallback)
  {
    return validateSubtree(element, errHandler, gp, valCallback, true);
  }



  /**
   * Validate a Subtree against the current Schema relative to the given
   * GrammarProvider
   * @param element The root of the Subtree to validate.
   * @param errHandler The ErrorHandler to use to report any errors.
   * @param gp the GrammarProvider from which to retrieve ElementDefs
   * @param valCallback the ValidatorCallback, or null if there is no callback
   * @param validateChildren whether to recurse and validate any subelements
   * @return true if validation passed.
   * @see ValidatorCallback ValidatorCallback
   */
  public static boolean validateSubtree(Element element,
                                        ErrorHandler errHandler,
                                        GrammarProvider gp,
                                        ValidatorCallback valCallback,
                                        boolean validateChildren)
  {
    if (element == null)
    {
      throw new IllegalArgumentException(_ERROR_ARG_NULL);
    }

    // One context per call, so the valid flag and the reused message-argument array live only for
    // this validation.
    ValidationContext context = new ValidationContext(errHandler,
                                                      valCallback);

    Document ownerDocument = element.getOwnerDocument();

    // turn on caching of ElementDef and AttributeDef values
    CachingValidatorCallback.enableCaching(ownerDocument);

    // The finally block pairs the enable with a disable even when validation throws, so caching
    // does not stay on for the owner document after this call.
    try
    {
      // The root's definition is resolved through its ancestors, so a nested element is checked
      // against the definition its context gives it, not only a top-level one.
      ElementDef rootDef = _getStarterElementDef(element, gp);
      // processing rule 0: strict
      _validateElement(context, element, rootDef, gp, 0,
                       validateChildren);
    }
    finally
    {
      // turn off caching of ElementDef and AttributeDef values
      CachingValidatorCallback.disableCaching(ownerDocument);
    }

    return context.isStillValid();
  }

  
  public static boolean validateAttribute(Attr attribute,
                                          ErrorHandler errHandler,
                                          GrammarProvider gp)
  {
    return validateAttribute(attribute, errHandler, gp, null);
  }


  /**
   * Validate an Attribute
   */
  public static boolean validateAttribute(Attr attribute,
                                          ErrorHandler errHandler,
                                          GrammarProvider gp,
                                          ValidatorCallback valCallback)
  {
    // Null attributes and attributes detached from any element throw rather than being reported,
    // since the owner is needed to find the attribute's definition.
    if (attribute == null)
      throw new IllegalArgumentException(_ERROR_ARG_NULL);

    Element ownerElement = attribute.getOwnerElement();
    if (ownerElement == null)
      throw new IllegalArgumentException(_ERROR_NO_OWNER);

    ValidationContext context = new ValidationContext(errHandler,
                                                      valCallback);


    // Resolves the owner's definition the same way validateSubtree does. When that is null, the
    // attribute stays undefined under the strict rule and is reported as unknown unless its
    // namespace is ignored.
    ElementDef ownerDef = _getStarterElementDef(ownerElement, gp);

    AttributeDef attributeDef = null;

    int processingRule = 0;  // set default value (strict)

    if (ownerDef != null)
    {
      String attrNamespace = attribute.getNamespaceURI();
      String attrLocalName = _getLocalName(attribute);
      // Attributes declared on the owner take precedence; only an undeclared name falls back to
      // the owner's attribute wildcard.
      attributeDef = ownerDef.getAttributeDefByName(attrNamespace,
                                                    attrLocalName);

      if (attributeDef == null)
      {
        Type type = ownerDef.getType();
        if (type instanceof ComplexType)
        {
          ComplexType complexType = (ComplexType) type;
          Wildcard attrWildcard = complexType.getAttributeWildcard();

          // A wildcard that admits the namespace supplies its processing rule, and a global
          // attribute definition from that namespace's grammar is used when one exists. With a
          // rule other than 0 or 2 and no definition found, nothing is reported.
          if (attrWildcard != null &&
              TypeUtils.wildcardAllowsNamespace(attrWildcard, attrNamespace))
          {
            processingRule = attrWildcard.getProcessingRule();

            Grammar grammar = gp.getGrammarForNamespace(attrNamespace);
            if (grammar != null)
            {
              attributeDef = grammar.getAttributeDefByName(attrLocalName);
            }
          }
        }
      }
    }

    // Only this one attribute is checked; the owner's required attributes are not looked at here,
    // unlike in _validateAttributes.
    _validateAttribute(context, attribute, attributeDef,
                       processingRule);

    return context.isStillValid();
  }

  /**
   * Validates one element against its definition, which may be null, then recurses into the
   * children through _validateChildren. Rule 2 returns before the element hook, so skipped
   * elements and everything under them never reach the callback. With a definition, attributes are
   * checked before content, and a null type stops the checks after warning 24.
   */
  private static void _validateElement(ValidationContext context,
                                       Element element,
                                       ElementDef elementDef,
                                       GrammarProvider gp,
                                       int processingRule,
                                       boolean validateChildren)
  {
    // Skip elements marked as "skip"ped in the wildcard (processing rule 2)
    if (processingRule == 2)
      return;

    // The callback hook runs for every non-skipped element, before any grammar check and whether
    // or not a definition was found.
    context.validateElementHook(element);

    if (elementDef == null)
    {
      // processing rule 0: strict
      if (processingRule == 0)
      {
        String namespace = element.getNamespaceURI();
        String localName = _getLocalName(element);
        QualifiedName qualifiedName =
          QualifiedName.getQualifiedName(namespace, localName);

        // Elements in the fixed ignored set pass silently even under the strict rule.
        if (!_IGNORED_ELEMENTS.contains(qualifiedName))
        {
          // If a grammar exists for the namespace, the name is simply not allowed here, which is
          // an error. If there is no grammar, the content cannot be judged, which is only a
          // warning.
          Grammar grammar = gp.getGrammarForNamespace(namespace);
          if (grammar != null)
          {
            String message =
              _getTranslatedString(_KEY_ERROR_ELEMENT_UNKNOWN);
            // Error 20 puts the tag name and the parent's node name into the message's first two
            // arguments.
            context.error(20,
                          message, element.getTagName(),
                          element.getParentNode().getNodeName(), element, null);
          }
          else
          {
            int warningCode = 10;
            String message = null;

            // a different code is reported for the document's root element
            Node parentNode = element.getParentNode();
            if (parentNode.getNodeType() == Node.DOCUMENT_NODE)
              warningCode = 11;


            // Elements with no namespace get a different message. Both messages receive the
            // namespace and the local name as arguments, the namespace being null in the second
            // case.
            if (namespace != null)
            {
              message =
                _getTranslatedString(_KEY_WARNING_GRAMMAR_UNAVAILABLE);
            }
            else
            {
              message =
                _getTranslatedString(_KEY_WARNING_ABSENT_NS_GRAMMAR_UNAVAILABLE);
            }
            context.warning(warningCode, message, namespace, localName,
                            element, null);
          }
        }
      }
    }
    else // we have an ElementDef
    {
      Type type = elementDef.getType();

      if (type == null)
      {
        String message =
          _getTranslatedString(_KEY_WARNING_ELEMENT_TYPE_NULL);
        // With a null type, neither the attributes nor the children are checked; only this warning
        // is raised.
        context.warning(24,
                        message, element.getTagName(), "", element, null);

        // since the element type is null, we don't have a grammar to use
        // validate our children, so just return
        return;
      }


      ComplexType complexType = null;
      SimpleType simpleType = null;
      Wildcard attrWildcard = null;

      // Any type that is not a SimpleType is cast to ComplexType. Only complex types carry an
      // attribute wildcard, so simple-typed elements accept no undeclared attributes beyond the
      // ignored namespaces.
      if (type instanceof SimpleType)
      {
        simpleType = (SimpleType)type;
      }
      else
      {
        complexType = (ComplexType)type;
        attrWildcard = complexType.getAttributeWildcard();
      }


      // validate attributes
      _validateAttributes(context, element, elementDef, attrWildcard, gp);

      // Attributes are checked even when validateChildren is false; that flag only affects element
      // content below.
      if (simpleType != null) // simple elementType
      {
        _validateElementSimpleContent(context, element, simpleType);
      }
      else
      {
        // Of the variety values, 5 is taken as simple content and 4 as mixed; any other variety
        // goes through the content automaton.
        int contentModel = complexType.getVariety();

        // variety 5: simple content
        if (contentModel == 5)
        {
          // Simple content is validated against the nearest simple-type ancestor of the complex
          // type. If none is found, only the no-child-element check runs.
          simpleType = TypeUtils.getSimpleTypeAncestor(complexType);
          _validateElementSimpleContent(context, element, simpleType);
        }
        else if (validateChildren)
        {
          // we are complex, validate our children

           // group and bool are not really needed at the top level, but they
           // make it easier to share the context with _validateChildren,
           // which may well be making recursive calls to _validateElement.
          ContentGroup group = complexType.getContentGroup();
          // variety 4: mixed content
          boolean isMixed = (contentModel == 4);

          // A null content group is handled inside _validateChildren as content that allows only
          // whitespace, or any text when mixed.
          _validateChildren(context, element, group, isMixed, gp);
        }
      }
    }
  }

  /**
   * Validate the children of an Element
   */
  private static void _validateChildren(ValidationContext context,
                                        Element element,
                                        ContentGroup group,
                                        boolean isMixed,
                                        GrammarProvider gp)
  {
    if (group == null)  // simple content - only whitespace allowed
    {
      _checkForIllegalChildren(context, element, isMixed);
    }
    else
    {
      // A fresh automaton is built from the content group on each call. currentState then advances
      // one transition per matched child element, so the definition chosen for a child depends on
      // the siblings before it.
      State currentState = AutomataBuilder.buildAutomata(group);

      // Only element, text and CDATA children are examined; comments, processing instructions and
      // entity references are passed over.
      for (Node child = element.getFirstChild();
           child != null;
           child = child.getNextSibling())
      {

        short nodeType = child.getNodeType();

        if (nodeType == Node.ELEMENT_NODE)
        {
          Element childElement = (Element)child;

          String namespace = childElement.getNamespaceURI();
          String localName = _getLocalName(childElement);
          QualifiedName qualifiedName =
            QualifiedName.getQualifiedName(namespace, localName);

          ElementDef childDef = null;
          int processingRule = 0;

          // When no transition matches, childDef stays null with the strict rule and the state
          // does not advance. The child is then reported as unknown, or warned about if its
          // namespace has no grammar, and later siblings are matched from the same state.
          Transition assumedTransition =
            currentState.getTransitionFromState(gp, qualifiedName);

          if (assumedTransition != null)
          {
            // An element transition yields the definition directly. A wildcard transition yields
            // only a processing rule, and the definition is then looked up as a global element in
            // the grammar of the child's own namespace.
            if (assumedTransition instanceof ElementDefTransition)
            {
              childDef =
                ((ElementDefTransition)assumedTransition).getElementDef(gp,qualifiedName);
            }
            else if (assumedTransition instanceof WildcardTransition)
            {
              WildcardTransition wildTransition =
                (WildcardTransition)assumedTransition;
              Wildcard childWildcard = wildTransition.getWildcard();

              processingRule = childWildcard.getProcessingRule();

              Grammar grammar = gp.getGrammarForNamespace(namespace);
              if (grammar != null)
              {
                childDef = grammar.getElementDefByName(localName);
              }
            }

            currentState = assumedTransition.getToState();
          }

          // The recursion always validates grandchildren, whatever validateChildren flag was given
          // at the top.
          _validateElement(context, childElement, childDef, gp, processingRule,
                           true);
        }
        else if (nodeType == Node.TEXT_NODE ||
                 nodeType == Node.CDATA_SECTION_NODE)
        {
          // Whitespace-only text is tolerated in element-only content, and in mixed content any
          // text is allowed.
          if (!isMixed)
          {
            String cdata = child.getNodeValue();
            if (_hasNonWhitespaceChars(cdata))
            {
              String message =
                _getTranslatedString(_KEY_ERROR_CHARACTER_DATA_NOT_ALLOWED);
              // Error 38 names the parent element and points at the offending text node.
              context.error(38,
                            message,
                            element.getTagName(),
                            "", child, null);
            }
          }
        }
      }
    }
  }

  /**
   * Validate whether there are any non-element nodes that shouldn't be present.
   */
  private static void _checkForIllegalChildren(ValidationContext context,
                                               Element simpleElement,
                                               boolean isMixed)
  {
    // Any element child here is error 20, since the caller found no content group or simple
    // content that could admit elements. Text follows the same whitespace rule as in
    // _validateChildren.
    for (Node child = simpleElement.getFirstChild();
         child != null;
         child = child.getNextSibling())
    {
      short nodeType = child.getNodeType();

      if (nodeType == Node.ELEMENT_NODE)
      {
        String message =
          _getTranslatedString(_KEY_ERROR_ELEMENT_UNKNOWN);
        context.error(20, message,
                      child.getNodeName(), simpleElement.getNodeName(), child,
                      null);
      }
      else if (nodeType == Node.TEXT_NODE ||
               nodeType == Node.CDATA_SECTION_NODE)
      {
        if (!isMixed)
        {
          String cdata = child.getNodeValue();
          if (_hasNonWhitespaceChars(cdata))
          {
            String message =
              _getTranslatedString(_KEY_ERROR_CHARACTER_DATA_NOT_ALLOWED);
            context.error(38,
                          message,
                          simpleElement.getTagName(),
                          "", child, null);
          }
        }
      }
    }
  }

  /**
   * Checks the element's attributes in two passes. First, every required AttributeDef must be
   * present. Then every attribute actually present must match a declaration, an admitting wildcard
   * or an ignored namespace. Both passes run to the end, so a missing required attribute and
   * several unknown ones are each reported.
   */
  private static void _validateAttributes(ValidationContext context,
                                          Element element,
                                          ElementDef elementDef,
                                          Wildcard attrWildcard,
                                          GrammarProvider gp)
  {
    // check for missing required attributes
    Collection attrDefs = elementDef.getAttributeDefs();
    Iterator iter = attrDefs.iterator();

    boolean hasAttribute = false;

    while (iter.hasNext())
    {
      AttributeDef attrDef = (AttributeDef)iter.next();

      // Only required definitions are checked for presence; definitions that are not required are
      // skipped in this pass.
      if (attrDef.isRequired())
      {
        // an empty target namespace means the attribute has no namespace
        String ns = attrDef.getTargetNamespace();
        // DOM's hasAttributeNS takes null, not an empty string, for no namespace, so the empty
        // target namespace is mapped to null before the lookup.
        if ("".equals(ns)) ns = null;

        hasAttribute = element.hasAttributeNS(ns, attrDef.getName());
        if (!hasAttribute)
        {
          String message =
              _getTranslatedString(_KEY_ERROR_ATTRIBUTE_MISSING);
          // Error 32 carries the missing attribute's QualifiedName as the related object, next to
          // its formatted name in the message.
          context.error(32,
                        message,
                        attrDef.getQualifiedName().getQualifiedName(),
                        element.getTagName(), element,
                        attrDef.getQualifiedName());
        }
      }
    }

    // check for invalid attrs on this elem
    Attr currentAttr = null;
    AttributeDef currentAttrDef = null;
    String attrURI = null;
    String attrLocalName = null;

    // The map includes namespace declaration attributes. In a namespace-aware DOM these are in the
    // xmlns namespace, so they pass the unknown-attribute check through the ignored set.
    NamedNodeMap attrMap = element.getAttributes();
    if (attrMap != null)
    {
      int length = attrMap.getLength();
      for (int i = 0; i < length; i++)
      {
        currentAttr = (Attr)attrMap.item(i);

        attrURI = currentAttr.getNamespaceURI();
        attrLocalName = _getLocalName(currentAttr);

        // Declarations on the element are tried first, using the attribute's namespace and local
        // name.
        currentAttrDef =
          elementDef.getAttributeDefByName(attrURI, attrLocalName);

        // Each attribute starts from the strict rule; only a wildcard match can change it.
        int processingRule = 0; // set default value (strict)

        if (currentAttrDef == null && attrWildcard != null &&
            TypeUtils.wildcardAllowsNamespace(attrWildcard, attrURI))
        {
          processingRule = attrWildcard.getProcessingRule();

          Grammar grammar = gp.getGrammarForNamespace(attrURI);
          if (grammar != null)
          {
            currentAttrDef = grammar.getAttributeDefByName(attrLocalName);
          }
        }

        _validateAttribute(context, currentAttr, currentAttrDef, processingRule);
      }
    }
  }

  /**
   * Validate a single Attr node
   */
  private static void _validateAttribute(ValidationContext context,
                                         Attr attribute,
                                         AttributeDef attributeDef,
                                         int processingRule)
  {
    // Skip attributes marked as "skip"ped in the wildcard (processing rule 2)
    if (processingRule == 2)
      return;

    if (attributeDef == null)
    {
      // processing rule 0: strict
      if (processingRule == 0)
      {
        // Under the strict rule, an undeclared attribute is error 30 unless its namespace is
        // ignored. Attributes without a namespace have a null URI, which the ignored set never
        // contains.
        String attrNamespace = attribute.getNamespaceURI();

        if (!_IGNORED_ATTR_NAMESPACES.contains(attrNamespace))
        {
          String message =
            _getTranslatedString(_KEY_ERROR_ATTRIBUTE_UNKNOWN);
          context.error(30,
                        message,
                        attribute.getName(),
                        attribute.getOwnerElement().getTagName(), attribute,
                        null);
        }
      }
    }
    else
    {
      SimpleType attributeType = attributeDef.getType();

      if (attributeType != null)
      {
        try
        {
          // The whole attribute value is passed to the type. A GrammarException means the value
          // does not conform, and the exception becomes the related object of error 31.
          attributeType.validateValue(attribute.getValue());
        }
        catch (GrammarException ge)
        {
          String message =
            _getTranslatedString(_KEY_ERROR_ATTRIBUTE_SIMPLE_TYPE);
          context.error(31,
                        message,
                        attribute.getName(),
                        attributeType.getName(), attribute, ge);
        }
      }
      else
      {
        String message =
          _getTranslatedString(_KEY_WARNING_ATTRIBUTE_TYPE_NULL);
        // A definition with no type cannot check the value, so this is only warning 33 and the
        // attribute does not affect the result.
        context.warning(33,
                        message,
                        attribute.getName(),
                        attribute.getOwnerElement().getTagName(), attribute,
                        null);
      }
    }

    // The attribute hook runs for every non-skipped attribute, after its own checks and whether or
    // not they failed.
    context.validateAttributeHook(attribute);
  }

  /**
   * Search for and return the ElementDef that should be used as the starting
   * point for validating element and its subelements.
   */
  private static ElementDef _getStarterElementDef(Element element,
                                                  GrammarProvider gp)
  {
    // The path is built root-first by prepending while climbing parent links, stopping at the
    // first parent that is not an element, such as the Document. For example, starting at c in
    // doc/a/b/c gives the list a, b, c.
    LinkedList documentPath = new LinkedList();

    Element currentElem = element;

    while (currentElem != null)
    {
      // add the element to the front of the list
      documentPath.addFirst(currentElem);

      // cycle back
      Node parent = currentElem.getParentNode();
      if (parent != null && parent.getNodeType() == Node.ELEMENT_NODE)
      {
        currentElem = (Element)parent;
      }
      else
      {
        currentElem = null;
      }
    }

    ElementDef currentElementDef = null;

    ListIterator iter = documentPath.listIterator();
    while (iter.hasNext())
    {
      Element anElement = (Element)iter.next();

      ElementDef tempElementDef = null;


      String namespace = anElement.getNamespaceURI();
      String localName = _getLocalName(anElement);

      // first, look kids if we have an element Def
      if (currentElementDef != null)
      {
        // Each element is looked up first as a local child of the previous element's definition.
        tempElementDef = currentElementDef.getElementDefByName(namespace,
                                                               localName);
      }

      // A miss, or a null parent definition, falls back to a top-level element of the element's
      // own namespace grammar.
      if (tempElementDef == null)
      {
        // search top level in namespace if we haven't found it yet
        Grammar grammar = gp.getGrammarForNamespace(namespace);
        if (grammar != null)
        {
          tempElementDef = grammar.getElementDefByName(localName);
        }
      }

      // A null here means the next element in the path can only be found as a top-level
      // definition. After the loop, only the definition of the given element itself is returned,
      // and it may be null.
      currentElementDef = tempElementDef;
    }

    return currentElementDef;
  }

  /**
   * Joins all direct text and CDATA children and validates the result as one value against
   * simpleType; for example, text 12 followed by CDATA 34 is checked as 1234. Comments between
   * them add nothing to the value. A null simpleType skips the value check, but child elements are
   * still reported afterwards, with text allowed since it is the value itself.
   */
  private static void _validateElementSimpleContent(ValidationContext context,
                                                    Element element,
                                                    SimpleType simpleType)
  {
    if (simpleType != null)
    {
      StringBuffer buffer = new StringBuffer();
      for (Node child = element.getFirstChild();
           child != null;
           child = child.getNextSibling())
      {
        if (child.getNodeType() == Node.TEXT_NODE ||
            child.getNodeType() == Node.CDATA_SECTION_NODE)
        {
          String nodeValue = child.getNodeValue();
          if (nodeValue != null)
            buffer.append(nodeValue);
        }
      }

      try
      {
        simpleType.validateValue(buffer.toString());
      }
      catch (GrammarException ge)
      {
        String message =
          _getTranslatedString(_KEY_ERROR_ELEMENT_SIMPLE_TYPE);
        // Error 21 names the element and the type, and carries the GrammarException as the related
        // object.
        context.error(21,
                      message,
                      element.getTagName(),
                      simpleType.getName(), element, ge);
      }
    }

    // now, check to make sure no child elements got in there
    _checkForIllegalChildren(context, element, true);
  }

  /**
   * get the local name, whether or not namespaces are enabled
   * @param n the node whose local name to get
   */
  private static String _getLocalName(Node n)
  {
    if (n != null)
    {
      switch (n.getNodeType())
      {
        case Node.ATTRIBUTE_NODE:
        case Node.ELEMENT_NODE:
          // A null namespace URI may mean the node was created without namespace support, and DOM
          // then gives it no local name, so the node name is used. Namespaced nodes use the local
          // part; for example, x:item gives item.
          return n.getNamespaceURI() == null ? n.getNodeName()
                                             : n.getLocalName();
        default :
          // Other node types have no name to look up in a grammar and give null.
          return null;
      }
    }

    return null;
  }

  /**
   * Only the four XML whitespace characters, tab, line feed, carriage return and space, count as
   * blank; anything else, including a no-break space, makes this true. An empty string gives
   * false.
   */
  private static boolean _hasNonWhitespaceChars(String string)
  {
    char[] chars = string.toCharArray();

    for (int i = 0; i < chars.length; i++)
    {
      char c = chars[i];

      switch(c)
      {
        case 0x0009 :
        case 0x000A :
        case 0x000D :
        case 0x0020 :
          // these characters are whitespace - continue
          continue;
        default :
          // this character is not whitespace - return true
          return true;
      }
    }

    // if we've gotten here, only whitespace has been found - return false
    return false;
  }

  /**
   * The bundle is looked up for the default locale on every call. Any failure, such as a missing
   * bundle or key, yields the key between triple question marks, for example
   * ???ERROR_ELEMENT_UNKNOWN???, so a message is still reported.
   */
  private static String _getTranslatedString(String key)
  {
    try
    {
      ResourceBundle bundle = ResourceBundle.getBundle(_VALIDATOR_BUNDLE,
                                                       Locale.getDefault());

      return bundle.getString(key);
    }
    catch (Exception e)
    {
      return "???" + key + "???";
    }
  }

  /**
   * Per-call state shared by all the recursive checks: the handler, the optional callback, a
   * sticky valid flag and a two-slot argument array reused for every message. Errors clear the
   * flag and warnings do not, so isStillValid tells whether any error was raised during the call.
   */
  private static class ValidationContext
  {
    public ValidationContext(ErrorHandler errorHandler,
                             ValidatorCallback callback) {
      _errorHandler = errorHandler;
      _validatorCallback = callback;
    }


    public void validateAttributeHook(Attr attribute)
    {
      // Callback hooks get the raw ErrorHandler, so anything they report bypasses this context and
      // never clears the valid flag.
      if (_validatorCallback != null)
      {
        _validatorCallback.validateAttribute(attribute, _errorHandler);
      }
    }

    public void validateElementHook(Element element)
    {
      if (_validatorCallback != null)
      {
        _validatorCallback.validateElement(element, _errorHandler);
      }
    }


    public boolean isStillValid()
    {
      return _stillValid;
    }


    /**
     * MessageFormat fills the format string's {0} and {1} with arg0 and arg1, and extra becomes
     * the exception's related object.
     */
    public void error(int errorCode,
                      String errFormat,
                      String arg0,
                      String arg1,
                      Node node,
                      Object extra)
    {
      if (_errorHandler != null)
      {
        _args[0] = arg0;
        _args[1] = arg1;

        String errString = MessageFormat.format(errFormat, _args);

        ValidationException ve =
          new ValidationException(errorCode, errString, node);
        ve.setRelatedObject(extra);

        try
        {
          // A SAXException thrown by the handler is swallowed, so validation continues to the end
          // of the tree.
          _errorHandler.error(ve);
        }
        catch (SAXException se)
        {
          // ignore the rethrown exception
        }
      }

      // Set outside the handler check, so the result is false even when no handler is given.
      _stillValid = false;
    }

    /**
     * Same as the six-argument form, but also passes a cause exception to the ValidationException
     * constructor.
     */
    public void error(int errorCode,
                      String errFormat,
                      String arg0,
                      String arg1,
                      Node node,
                      Exception se,
                      Object extra)
    {
      if (_errorHandler != null)
      {
        _args[0] = arg0;
        _args[1] = arg1;

        String errString = MessageFormat.format(errFormat, _args);

        ValidationException ve =
          new ValidationException(errorCode, errString, node, se);
        ve.setRelatedObject(extra);

        try
        {
          _errorHandler.error(ve);
        }
        catch (SAXException se2)
        {
          // ignore the rethrow
        }
      }

      _stillValid = false;
    }

    /**
     * Warnings go to the handler's warning method and leave the valid flag unchanged, so a subtree
     * with only warnings still returns true.
     */
    public void warning(int errorCode,
                        String errFormat,
                        String arg0,
                        String arg1,
                        Node node,
                        Object extra)
    {
      if (_errorHandler != null)
      {
        _args[0] = arg0;
        _args[1] = arg1;

        String errString = MessageFormat.format(errFormat, _args);

        ValidationException ve =
          new ValidationException(errorCode, errString, node);
        ve.setRelatedObject(extra);

        try
        {
          _errorHandler.warning(ve);
        }
        catch (SAXException se)
        {
          // ignore the rethrown exception
        }
      }
    }

    /**
     * Reused by every message; each call overwrites both slots before formatting, so no argument
     * carries over from one message to the next.
     */
    private Object[] _args = new Object[2];

    /**
     * Only ever moves from true to false.
     */
    private boolean _stillValid = true;
    private final ErrorHandler _errorHandler;
    private final ValidatorCallback _validatorCallback;
  }

  /**
   * Namespaces whose undeclared attributes are not reported under the strict rule; filled in the
   * static block.
   */
  private static final HashSet _IGNORED_ATTR_NAMESPACES =
    new HashSet();

  /**
   * Qualified names of elements that produce neither an error nor a warning when they have no
   * definition under the strict rule.
   */
  private static final HashSet _IGNORED_ELEMENTS =
    new HashSet();

  /**
   * Base name passed to ResourceBundle.getBundle for all translated messages.
   */
  private static final String _VALIDATOR_BUNDLE =
    "oracle.bali.xml.validator.resource.ValidatorBundle";

  private static final String _KEY_WARNING_GRAMMAR_UNAVAILABLE =
    "WARNING_GRAMMAR_UNAVAILABLE";

  private static final String _KEY_WARNING_ABSENT_NS_GRAMMAR_UNAVAILABLE =
    "WARNING_ABSENT_NS_GRAMMAR_UNAVAILABLE";

  private static final String _KEY_ERROR_ELEMENT_UNKNOWN =
              "ERROR_ELEMENT_UNKNOWN";

  private static final String _KEY_ERROR_ELEMENT_SIMPLE_TYPE =
              "ERROR_ELEMENT_SIMPLE_TYPE";

  private static final String _KEY_ERROR_ELEMENT_MISSING =
              "ERROR_ELEMENT_MISSING";

  private static final String _KEY_ERROR_ELEMENT_RESTRICTED =
              "ERROR_ELEMENT_RESTRICTED";

  private static final String _KEY_WARNING_ELEMENT_TYPE_NULL =
              "WARNING_ELEMENT_TYPE_NULL";

  private static final String _KEY_ERROR_ATTRIBUTE_UNKNOWN =
              "ERROR_ATTRIBUTE_UNKNOWN";

  private static final String _KEY_ERROR_ATTRIBUTE_SIMPLE_TYPE =
              "ERROR_ATTRIBUTE_SIMPLE_TYPE";

  private static final String _KEY_ERROR_ATTRIBUTE_MISSING =
              "ERROR_ATTRIBUTE_MISSING";

  private static final String _KEY_WARNING_ATTRIBUTE_TYPE_NULL =
              "WARNING_ATTRIBUTE_TYPE_NULL";

  private static final String _KEY_ERROR_CHARACTER_DATA_NOT_ALLOWED =
              "ERROR_CHARACTER_DATA_NOT_ALLOWED";

  private static final String _KEY_ERROR_TOO_MANY =
              "ERROR_TOO_MANY";

  private static final String _KEY_ERROR_TOO_FEW =
              "ERROR_TOO_FEW";

  private static final String _KEY_ERROR_SEQUENCE =
              "ERROR_SEQUENCE";


  private static final String _ERROR_WRONG_TYPE =
    "Node root must be of type Document, Element, or Attr";

  private static final String _ERROR_ARG_NULL =
    "Null DOM node passed as argument to Validator";

  private static final String _ERROR_NO_OWNER =
    "Attr with no owner Element passed as argument to Validator";

  private static final String _ERROR_NULL_DOCUMENT_ELEMENT =
    "Document has no root element";


  /**
   * The ignored attribute namespaces are the reserved xml, xmlns and schema-instance namespaces
   * plus the placeholder namespace. The ignored elements are two comment-element names and five
   * metadata-element names.
   */
  static
  {
    // Add known XML reserved namespaces to this table
    _IGNORED_ATTR_NAMESPACES.add(XML_NAMESPACE);
    _IGNORED_ATTR_NAMESPACES.add(XMLNS_NAMESPACE);
    _IGNORED_ATTR_NAMESPACES.add(XSI_NAMESPACE);
    _IGNORED_ATTR_NAMESPACES.add(IGNORED_NAMESPACE);

    // Both comment-element names share the local name jspComment and differ only in namespace, so
    // each namespace needs its own entry.
    QualifiedName ignoredQName_1_0 =
      QualifiedName.getQualifiedName("http://java.sun.com/products/jsp/dtd/jsp_1_0.dtd",
                                     "jspComment");

    QualifiedName ignoredQName_2_0 =
      QualifiedName.getQualifiedName("http://java.sun.com/products/jsp/dtd/jsp_2_0.dtd",
                                     "jspComment");

    _IGNORED_ELEMENTS.add(ignoredQName_1_0);
    _IGNORED_ELEMENTS.add(ignoredQName_2_0);

    // The five metadata names share one namespace and differ only in local name.
    QualifiedName ignoredQName_3 =
      QualifiedName.getQualifiedName("http://java.sun.com/JSF/Configuration",
                                     "component-metadata");

    QualifiedName ignoredQName_4 =
      QualifiedName.getQualifiedName("http://java.sun.com/JSF/Configuration",
                                     "attribute-metadata");

    QualifiedName ignoredQName_5 =
      QualifiedName.getQualifiedName("http://java.sun.com/JSF/Configuration",
                                     "property-metadata");

    QualifiedName ignoredQName_6 =
      QualifiedName.getQualifiedName("http://java.sun.com/JSF/Configuration",
                                     "renderer-metadata");

    QualifiedName ignoredQName_7 =
      QualifiedName.getQualifiedName("http://java.sun.com/JSF/Configuration",
                                     "facet-metadata");

    _IGNORED_ELEMENTS.add(ignoredQName_3);
    _IGNORED_ELEMENTS.add(ignoredQName_4);
    _IGNORED_ELEMENTS.add(ignoredQName_5);
    _IGNORED_ELEMENTS.add(ignoredQName_6);
    _IGNORED_ELEMENTS.add(ignoredQName_7);
  }
}
