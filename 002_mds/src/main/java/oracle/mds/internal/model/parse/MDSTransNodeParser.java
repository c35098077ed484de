package oracle.mds.internal.model.parse;

import java.util.HashSet;
import java.util.Locale;

import oracle.mds.core.LocalReference;
import oracle.mds.core.ReferenceException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.ModelDocument;
import oracle.mds.internal.model.ModelNode;
import oracle.mds.internal.model.Traversal;
import oracle.mds.internal.parsefwk.BaseNodeParser;
import oracle.mds.internal.parsefwk.NodeParser;
import oracle.mds.internal.parsefwk.ParseContext;
import oracle.mds.internal.tools.MDSTransUtils;
import oracle.mds.internal.util.MDSLogger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Applies XLIFF trans-units to an already built document and builds no nodes. The document and
 * file levels share this instance, and each accepted trans-unit gets a new one.
 */
class MDSTransNodeParser extends MDSNodeParser
{
  MDSTransNodeParser()
  {
    super();
  }

  @Override
  public void addCompletedChild(ParseContext parserContext, String uri, String name, String qname, Object object) throws SAXParseException
  {
    // Do not add trans-unit
    return;
  }

  @Override
  public void addText(ParseContext parserContext, char[] cha, int i, int i1) throws SAXParseException
  {
    // If current tag is "target", then content is the value of the xpath 
    // that is going to be modified
    String tag = mCurrentTag;
    // Only text directly under a target element is kept. SAX may deliver it in several pieces,
    // split at entity references, which together become the replacement value.
    if ("target".equals(tag))
    {
      char[] data = new char[i1];
      for (int j=0; j<i1; j++)
      {
        data[j] = cha[i+j];
      }
      mPropValue = (mPropValue == null) ? new String(data) : mPropValue + new String(data);
    }
  }

  @Override
  public void endChildElement(ParseContext parserContext, String namespace, String tagName, String uri) throws SAXParseException
  {
    // Cleared at every child end, so text after a closing target tag is not taken as a value.
    mCurrentTag = null; 
  }

  @Override
  public Object endElement(ParseContext context, String namespace, String localName, String qname) throws SAXParseException
  {
    // An incomplete unit is removed from the parent's seen set, so a later trans-unit with the
    // same id can still be applied.
    if (localName.equals("trans-unit"))
    {
      if (mPropName == null || mPropValue == null || mComponentId == null)
      {
        // Remove the trans-unit from list, since it cannot replace anything.
        ((MDSTransNodeParser)getParentNodeParser()).removeTransUnit(mTuId);
      }
      else
      {
        // Now lookup the particular attribute for componentId and replace
        // its value with new property value in original XLIFF
        ModelDocument modelDocument = getModelDocument(context);
        ModelNode node = null;
        try
        {
            LocalReference localRef = LocalReference.createLocalReference(mComponentId);
            Traversal traversal = modelDocument.findNodes(localRef);
            // Only the first node matching the component id is updated.
            if (traversal.hasNext())
            {
                node = (ModelNode) traversal.getNextNode();
            }
        }
        catch (ReferenceException e)
        {
            if (MDSLogger.willLog(MDSLogger.WARNING))
            {
              MDSLogger.log(MDSLogger.WARNING, null, e.getErrorMessage(), null);
            }
        }

        if (node == null)
        {
          if (MDSLogger.willLog(MDSLogger.WARNING))
          {
            String docName = getDocName(context);
            Object[] params = new Object[] {docName, mComponentId};
            MDSLogger.log(MDSLogger.WARNING, 
                          "oracle.mds.exception.MDSResources",
                          "TRANS_BAD_LOCALREF", 
                          params);
          }
        }
        else
        {
          // Update value in ModelNode. Replace value only if its already present.
          MDSContext ctx = (MDSContext) context.getProperty(SAXParserUtils.MDSCONTEXT_PROP);
          String result = node.getAttribute(ctx, null, mPropName); // TODO : Namespace ?
          // Only an attribute already present, with a null namespace, is replaced, so translation
          // never adds attributes.
          if (result != null)
          {
            node.setAttribute(ctx, null, mPropName, mPropValue);
          }
        }
      }
    }
    
    // The parent is restored as current parser.
    MDSNodeParser.setCurrentNodeParser(context, getParentNodeParser());
    return null;
  }

  @Override
  public NodeParser startChildElement(ParseContext context, String namespace, String tagName, String qname, Attributes attrs) throws SAXParseException
  {
    String value;
    
    mCurrentTag = tagName;
    if (tagName.equals("trans-unit"))
    {
      // Check if it must be translated ?
      value = attrs.getValue("translate");
      if (value != null && value.equals("no"))
        return BaseNodeParser.getIgnoreParser();
      
      // If already this document has value for same TU id, then dont
      // parse is again.
      
      mTuId = attrs.getValue("id");
      // The first trans-unit with a given id wins. Duplicates and units without an id get no new
      // parser.
      if (mTuId == null || mTransUnitsList.contains(mTuId))
      {
        return BaseNodeParser.getIgnoreParser();
      }
      else
      {
        // add into list
        mTransUnitsList.add(mTuId);
        return new MDSTransNodeParser();
      }
    }
    else if (tagName.equals("file"))
    {
      String srcLang = attrs.getValue("source-language");
      String targetLang = attrs.getValue("target-language");
      
      // A file needs a non-empty target-language. If it equals the source language, ignoring case,
      // the whole file is skipped. Otherwise it must equal the requested locale with '_' replaced
      // by '-', case-sensitive; for example, fr_CA must match "fr-CA".
      if (targetLang != null && !(targetLang.equals("")))
      {
        if (targetLang.equalsIgnoreCase(srcLang))
        {
          /* 
           * Chances are that source-language is the same as target.
           * Nothing to be done in this case, just parse only
           * the current element but ignore the children 
           */
          return BaseNodeParser.getIgnoreParser();
        }
        else
        {
          Locale ldr = (Locale) context.getProperty(SAXParserUtils.LOCALE_PROP);
          String targetLdr = null;
          
          if (ldr != null)
            targetLdr = ldr.toString().replace('_', '-');
          if (!targetLang.equals(targetLdr))
          {
            String[] targetingLocales = new String[] { targetLang };
            throw new MDSRuntimeException(null,
                                          "XLIFF_NULL_TARGET_LANGUAGE", 
                                          targetingLocales);
          }
        }
      }
      else
      {
        throw new MDSRuntimeException("XLIFF_NULL_TARGET_LANGUAGE", 
                                      new String[] { "" });
      }
    }
    return this;
  }

  @Override
  public void startElement(ParseContext context, String namespace, String tagName, String qname, Attributes attrs) throws SAXParseException
  {
    setParentNodeParser(MDSNodeParser.getCurrentNodeParser(context));
    // set itself as currentNodeParser
    MDSNodeParser.setCurrentNodeParser(context, this);
    
    // For trans-unit elements, prefixed or not, the component id and property name are derived
    // from the id attribute. The xliff root records nothing.
    if (!qname.equals("xliff") && !qname.endsWith(":xliff"))
    {
      // Check for trans-unit and get component ID and property Name
      if (qname.equals("trans-unit") || qname.endsWith(":trans-unit"))
      {
        mTuId = attrs.getValue("id");
        String docID = MDSTransUtils.getJRADDocID(mTuId);
        mComponentId = MDSTransUtils.getComponentId(mTuId, docID);
        mPropName = MDSTransUtils.getPropertyNameFromTuID(mTuId);
      }
    }
  }

  private void removeTransUnit(String tId)
  {
    mTransUnitsList.remove(tId);
  }

  private HashSet mTransUnitsList = new HashSet();
  
  private String mTuId;
  private String mComponentId;
  private String mPropName;
  private String mPropValue;
  private String mCurrentTag;
}
