/*
 * Builds a model tree from SAX events, with one parser instance per element. startElement reads
 * the enclosing parser from the parse context's "mdscurrentNodeParser" property and makes itself
 * current, then creates the ModelNode. When the factory supports grammars, the element definition
 * and key path are resolved relative to the parent's. Text is buffered: simple-type text is joined
 * and added at endElement, other text is flushed as one piece when a child starts or the element
 * ends, and CDATA is added at once. endElement restores the parent as current and returns the
 * node, which the parent's addCompletedChild attaches.
 */
package oracle.mds.internal.model.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.mds.core.MDSInstance;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.BuilderContext;
import oracle.mds.internal.model.ContentModelPipeline;
import oracle.mds.internal.model.ModelDocument;
import oracle.mds.internal.model.ModelFactory;
import oracle.mds.internal.model.ModelNode;
import oracle.mds.internal.parsefwk.BaseNodeParser;
import oracle.mds.internal.parsefwk.NodeParser;
import oracle.mds.internal.parsefwk.ParseContext;
import oracle.mds.internal.type.MDSTypeUtils;
import oracle.mds.internal.util.TypeUtil;
import oracle.mds.type.TypeManager;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class MDSNodeParser extends BaseNodeParser
{

  @Override
  public void addCompletedChild(oracle.mds.internal.parsefwk.ParseContext parserContext, String string, String string1, String string2, Object object) throws SAXParseException
  {
    // The object is what the child parser's endElement returned, which for an MDSNodeParser child
    // is its ModelNode.
    ModelNode childNode = (ModelNode)object;
    MDSContext ctx = getMDSContext(parserContext);
    mNode.addNode(ctx, childNode);
  }

  @Override
  public void addText(oracle.mds.internal.parsefwk.ParseContext context, char[] cha, int i, int i1) throws SAXParseException
  {
    String text = new String(cha, i, i1);
    // A null "CDATA" property is treated as text outside a CDATA section.
    Boolean isCData = (Boolean) context.getProperty("CDATA");
    Type type = null;
    // mElementDef stays null when the factory lacks grammar support or the element is allowed
    // without a schema, so type can be null here.
    if (mElementDef != null)
      type = mElementDef.getType();
    
    // Simple-type text is never trimmed or dropped; for example, "a&amp;b" arriving as "a", "&",
    // "b" is added once as "a&b".
    if (TypeUtil.isSimpleType(type))
    {
      // SimpleType: collect the text pieces and add them at endElement
      if (mSimpleText == null)
      {
        mSimpleText = text;
      }
      else
      {
        mSimpleText = mSimpleText + text;
      }
      mSimpleType = true;
    }
    else
    {
      // Pending ordinary text is flushed before the CDATA piece so the two keep their document
      // order.
      if (isCData != null && isCData)
      {
        // If user enters CDATA, keep it even if it is empty
        flushText();
        mNode.addText(text, true);
      }
      else
      {
        // SAX splits a text run at entity references, so the pieces are collected and added by
        // flushText when the run ends.
        mText = (mText == null) ? text : mText + text;
      }  
    }
  }

  /**
   * Adds the text collected since the last child or CDATA section. Outside CDATA, whitespace-only
   * text in non-simple elements is dropped.
   */
  private void flushText()
  {
    // Whitespace-only text such as "\n  " is dropped, while " x " is added with its spaces kept.
    if (mText != null && mText.trim().length() > 0)
    {
      mNode.addText(mText, false);
    }
    mText = null;
  }

  @Override
  public Object endElement(ParseContext context, String namespace, String localName, String qname) throws SAXParseException
  {
    // The parent is restored before returning so the next sibling's startElement finds it; for the
    // root this sets null.
    setCurrentNodeParser(context, mParentNodeParser);
    flushText();
    if (mSimpleType)
    {
      // mSimpleText is non-null here because mSimpleType is only set just after mSimpleText is
      // assigned.
      mNode.addText(mSimpleText, false);
      mSimpleType = false;
      mSimpleText = null;
    } 
      
    return mNode;
  }

  @Override
  public NodeParser startChildElement(ParseContext parserContext, String namespace, String localName, String qname, Attributes attributes) throws SAXParseException
  {
    // The child node is attached only when the child ends, so flushing now places the preceding
    // text before it.
    flushText();
    // The child finds its parent through the context property in its own startElement, not through
    // this constructor.
    MDSNodeParser parser = new MDSNodeParser();
    return parser;
  }

  @Override
  public void startElement(ParseContext context, String namespace, String localName, String qname, Attributes attributes) throws SAXParseException
  {
    // This is null for the root element, which createModelNode uses to detect the top-level node.
    setParentNodeParser(getCurrentNodeParser(context));
    // set itself as currentNodeParser
    setCurrentNodeParser(context, this); 
    
    // create a ModelNode
    mNode = createModelNode(context, namespace, localName, qname, attributes);
  }

  MDSNodeParser()
  {
  }
  
  /**
   * Returns null when no definition exists but canBeSchemaless allows it; otherwise throws
   * META_MODEL_ERROR with the namespace and local name.
   */
  ElementDef findMMElement(ParseContext context, ElementDef parentElement, String namespace, String localName) 
  {
    ElementDef ret = null;
    
    TypeManager tm = getTypeManager(context);
    ret = tm.getElementDef(parentElement, namespace, localName);
    if (ret == null)
    {
      if (!canBeSchemaless(tm, parentElement, namespace, localName))
        throw new MDSRuntimeException("META_MODEL_ERROR", 
                                      new Object[]{namespace, localName});
    }
    
    return ret;
  }
  
  /**
   * The parent's QName path is copied and this element appended, e.g. [a, b] plus c gives [a, b,
   * c]; a null parent gives [c].
   */
  XmlKey createXmlKey (XmlKey parentElement, String namespace, String localName)
  {
    ArrayList<QualifiedName> qNames = null;
    XmlKey ret = null;
    
    if (parentElement != null)
      qNames = new ArrayList<QualifiedName>(parentElement.getElementQNamePath());
    else
      qNames = new ArrayList<QualifiedName>();
    
    qNames.add(QualifiedName.getQualifiedName(namespace, localName));
    ret = ImmutableXmlKey.createElementKey(qNames);
    
    return ret;
  }
  
  static MDSNodeParser getCurrentNodeParser(ParseContext context)
  {
    return (MDSNodeParser)context.getProperty("mdscurrentNodeParser");
  }
  
  final String getDocName(ParseContext context)
  {
    return (String)context.getProperty(SAXParserUtils.DOCBEINGPARSED_PROP);
  }
  
  final MDSContext getMDSContext(ParseContext context)
  {
    return (MDSContext) context.getProperty(SAXParserUtils.MDSCONTEXT_PROP);
  }
  
  final MDSInstance getMDSInstance(ParseContext context)
  {
    return (MDSInstance) context.getProperty(SAXParserUtils.MDSINSTANCE_PROP);
  }
  
  final ModelFactory getModelFactory(ParseContext context)
  {
    return (ModelFactory) context.getProperty(SAXParserUtils.FACTORY_PROP);
  }
  
  final TypeManager getTypeManager(ParseContext context)
  {
    return (TypeManager) context.getProperty(SAXParserUtils.TYPEMANAGER_PROP);
  }
  ElementDef getMMElement()
  {
    return mElementDef;
  }

  final ModelDocument getModelDocument(ParseContext context)
  {
    return (ModelDocument) context.getProperty(SAXParserUtils.DOCUMENT_PROP);
  }

  final MDSNodeParser getParentNodeParser()
  {
    return mParentNodeParser;
  }

  /**
   * Only xml:lang is read: "en-US" gives Locale("en","US"), split at the first hyphen; "fr" gives
   * Locale("fr"); "fra" sets nothing.
   */
  static void recordLocale(MDSContext mdsContext, Attributes attrs)
  {
    Locale loc = null;
    String langVal = attrs.getValue(XML_NS, "lang");
    if (langVal != null)
    {
      int idx = langVal.indexOf("-");
      if (idx != -1)
      {
        loc = 
          new Locale(langVal.substring(0, idx), langVal.substring(idx + 1));
      }
      else
      {
        if (langVal.length() == 2)
          loc = new Locale(langVal);
      }
      
    }
    if (loc != null)
    {
      // Called only for the root element, with the BuilderContext stored in the MDS context under
      // BUILDER_CONTEXT_KEY.
      BuilderContext builderCtx = 
        (BuilderContext)mdsContext.getProperty(ContentModelPipeline.BUILDER_CONTEXT_KEY);
      builderCtx.setCurrentLocale(loc);
    }
  }

  static void setCurrentNodeParser(ParseContext context, MDSNodeParser parser) 
  {
    context.setProperty("mdscurrentNodeParser", parser);
  }
  
  final void setParentNodeParser(MDSNodeParser parentNodeParser)
  {
    mParentNodeParser = parentNodeParser;
  }
  
  /**
   * Returns true when the namespace is null or empty or has no registered grammar; otherwise only
   * when isElementAllowed accepts this namespace under the parent.
   */
  boolean canBeSchemaless(TypeManager tm, ElementDef parentElement, String namespace, String localName)
  {
    boolean ret = false;
    Grammar g = null;
    
    if (namespace != null && namespace.length() > 0)
    {
      g = tm.getGrammarProvider().getGrammarForNamespace(namespace);
    }
    
    if (g == null)
    {
      ret = true;
    }
    else
    {
      if (MDSTypeUtils.isElementAllowed(parentElement, false, namespace))
      {
        ret = true;
      }
    }
    
    return ret;
  }
  
  // Creates the ModelNode for the element and sets its attributes.
  private ModelNode createModelNode(ParseContext context, String namespace, String localName, String qname, Attributes attributes)
  {
    ModelNode ret = null;
    ModelFactory mFact = getModelFactory(context);
    MDSContext mdsContext = getMDSContext(context);
    ElementDef parentElement = null;
    XmlKey parentXmlKey = null;
    
    // Without grammar support mElementDef and mXmlKey stay null and are passed to createNode as
    // null.
    if (mFact.supportsGrammar())
    {
      if (mParentNodeParser != null)
      {
        parentElement = mParentNodeParser.getMMElement();
        parentXmlKey = mParentNodeParser.getXmlKey();
      }
      mElementDef = findMMElement(context, parentElement, namespace, localName);
      mXmlKey = createXmlKey(parentXmlKey, namespace, localName);
      
    }
    
    ret = mFact.createNode(getModelDocument(context), namespace, qname, mElementDef, mXmlKey);
    ModelDocument modelDocument = getModelDocument(context);
    // For the root element, xml:lang is recorded and the node is registered under a null id.
    if (mParentNodeParser == null)
    {
      recordLocale(mdsContext, attributes);
      // Top-level nodes are set for 'id'
      modelDocument.setIdReferenceableNode(null, ret);
    }
    
    int len = attributes.getLength();
    for (int i=0; i<len; i++)
    {
      String localPart = attributes.getLocalName(i);
      String value = attributes.getValue(i);
      // A JAXP reader gives xmlns attributes an empty local name.
      if (localPart.length() == 0)
        localPart = attributes.getQName(i).substring(attributes.getQName(i).indexOf(':') + 1);
      String attrNamespace = null;
      
      // Check if namespace is required.
      String attrQName = attributes.getQName(i);
      String prefix = null;
      
      // A prefixed attribute gets its namespace from the prefix mapper and keeps its full
      // qualified name, e.g. "p:bar", as the name passed to setAttribute.
      if (!attrQName.equals(localPart))
      {
        int colon = attrQName.indexOf(":");
  
        if (colon != -1)
        {
          prefix = attrQName.substring(0,colon);
          attrNamespace = context.getExpressionContext().getPrefixMapper().getNamespaceURI(prefix);
          localPart = attrQName;
        }

      }
      // Only an unprefixed "id" matches, because a prefixed attribute's localPart is its full
      // qualified name here.
      if ("id".equals(localPart))
      {
        modelDocument.setIdReferenceableNode(value, ret);
      }         
      
      // namespace for 'xmlns' is not pre-defined in the XMLParser. so pass it.
      if ((attrNamespace == null && "xmlns".equals(localPart)) || (prefix != null && "xmlns".equals(prefix)))
      {
        attrNamespace = "http://www.w3.org/2000/xmlns/";
      }
      
      ret.setAttribute(mdsContext, attrNamespace, localPart, value);
    }
    
    return ret;
  }
  
  private XmlKey getXmlKey()
  {
    return mXmlKey;
  }

  private ModelNode mNode;

  /**
   * Holds pending non-CDATA text until a child starts or the element ends.
   */
  private String mText;
  private String mSimpleText;
  private boolean mSimpleType;

  /**
   * Null for the root element.
   */
  private MDSNodeParser mParentNodeParser;
  
  private ElementDef mElementDef;
  private XmlKey mXmlKey;
  
  private static final String XML_NS = "http://www.w3.org/XML/1998/namespace"; //NON-NLS-1

}
