/*
 * Maintains one locale's XLIFF document. It is either built as an empty skeleton when the document
 * is new, or parsed from the stored document. process filters events with isTranslatable and
 * writes each remaining event's new value into a trans-unit through setTarget. The trans-unit is
 * created the first time and reused after that. getUpdateDocument reports the document as new
 * exactly when no PDocument exists, then clears mHasChanges.
 */
package oracle.mds.internal.update;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.DerivedXmlKey;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.mds.core.DocumentName;
import oracle.mds.core.LocalReference;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.model.dom.DOMModelNode;
import oracle.mds.internal.model.event.ChangeEvent;
import oracle.mds.internal.model.event.EventType;
import oracle.mds.internal.model.event.ModifyAttributeEvent;
import oracle.mds.internal.tools.MDSTransUtils;
import oracle.mds.internal.tools.XLIFFConstants;
import oracle.mds.internal.type.annotation.AnnotationPropertyName;
import oracle.mds.internal.type.annotation.TypeAnnotationProvider;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps the XLIFF document of one locale. A new value of an attribute that the type annotations
 * mark translatable, on an element with an id, becomes the target of the trans-unit
 * "docId..componentId...attribute", which the translation reader applies on read.
 */
public class TransDocChangeEventProcessor
  extends ChangeEventProcessor
{
  public TransDocChangeEventProcessor(TypeAnnotationProvider taProvider,
                                      DocumentName transDocName, DocumentName tipDocName)
  {
    super(transDocName);
    mTAProvider = taProvider;
    mTipDocName = tipDocName;
    try
    {
      mDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }
    catch (ParserConfigurationException e)
    {
      throw new MDSRuntimeException(e);
    }
    // The skeleton is xliff > file > body. The file element names the tip document and the target
    // language. setTarget later appends trans-units to the empty body.
    Element root = mDocument.createElement(XLIFFConstants.XLIFF_ROOT_TAG);
    root.setAttribute(XLIFFConstants.VERSION_ATTR, XLIFFConstants.XLIFF_VERSION);
    Element file = mDocument.createElement(XLIFFConstants.XLIFF_FILE_TAG);
    file.setAttribute(XLIFFConstants.ORIGINAL_ATTR, tipDocName.getAbsoluteName());
    file.setAttribute(XLIFFConstants.DATATYPE_ATTR, XLIFFConstants.DEFAULT_DATATYPE_VALUE);
    // the package of a translation document ends with its locale, e.g. /mdssys/trans/de-DE/
    String pkg = transDocName.getPackageName();
    // The trailing slash is removed so lastIndexOf finds the slash before the locale:
    // "/mdssys/trans/de-DE/" becomes "/mdssys/trans/de-DE", which yields "de-DE". A package
    // without any slash gives lastIndexOf -1, so the whole string is used.
    if (pkg.endsWith("/"))
    {
      pkg = pkg.substring(0, pkg.length() - 1);
    }
    file.setAttribute(XLIFFConstants.TRG_LANG_ATTR, pkg.substring(pkg.lastIndexOf('/') + 1));
    file.appendChild(mDocument.createElement(XLIFFConstants.XLIFF_BODY_TAG));
    root.appendChild(file);
    mDocument.appendChild(root);
  }

  public TransDocChangeEventProcessor(TypeAnnotationProvider taProvider,
                                      PDocument transPDoc, DocumentName tipDocName)
    throws MDSIOException
  {
    super(transPDoc);
    mTAProvider = taProvider;
    mTipDocName = tipDocName;
    // Because this processor has a PDocument, getUpdateDocument reports it as not new.
    mDocument = readDocument();
  }

  public UpdateDocument getUpdateDocument()
  {
    UpdateDocument updateDocument =
      new DefaultUpdateDocument(getTargetDocumentName(), getPDocument(), mDocument, null,
                                (getPDocument() == null), hasChanges());
    mHasChanges = false;
    return updateDocument;
  }

  public boolean hasChanges()
  {
    return mHasChanges;
  }

  /**
   * Records the translatable changes among the events; the others are left alone.
   */
  public void process(ChangeEvent[] changeEvents)
  {
    if (changeEvents == null)
    {
      return;
    }
    for (int i = 0; i < changeEvents.length; i++)
    {
      if (isTranslatable(changeEvents[i]))
      {
        // isTranslatable passes only events of type MODIFY_ATTRIBUTE_EVENT, and this cast relies
        // on that.
        ModifyAttributeEvent event = (ModifyAttributeEvent) changeEvents[i];
        // The value has already been checked to be non-null, so String.valueOf gives its text. The
        // previous value becomes the source if the trans-unit is new.
        setTarget(event.getNodeReference().getLocalReferenceValue(),
                  event.getAttributeQName(), String.valueOf(event.getAttributeValue()),
                  event.getPrevValue());
        mHasChanges = true;
      }
    }
  }

  /**
   * A new value of an attribute without namespace, on an element with an id, that the type
   * annotations mark translatable.
   */
  public boolean isTranslatable(ChangeEvent event)
  {
    // These checks come first because the casts below depend on them: the source must be a
    // DOMModelNode, and the reference must be of ID type.
    if (event.getType() != EventType.MODIFY_ATTRIBUTE_EVENT || mTAProvider == null ||
        !(event.getSource() instanceof DOMModelNode) || event.getNodeReference() == null ||
        event.getNodeReference().getLocalReferenceType() != LocalReference.ID)
    {
      return false;
    }
    ModifyAttributeEvent attrEvent = (ModifyAttributeEvent) event;
    String ns = attrEvent.getAttributeNamespace();
    if ((ns != null && ns.length() > 0) || attrEvent.getAttributeValue() == null)
    {
      return false;
    }
    // The path is built by walking up parents while they are elements and inserting each one at
    // index 0, which gives root-first order. For <a><b><c/></b></a> with c changed, the path is
    // [a, b, c].
    List path = new ArrayList();
    for (Node n = ((DOMModelNode) event.getSource()).getContent(); n instanceof Element;
         n = n.getParentNode())
    {
      path.add(0, n);
    }
    Element root = (Element) path.get(0);
    // The root key comes from the root's namespace and name. Each later element's key is derived
    // from its parent's key through the grammar resolver, so the final key follows the element's
    // position in the grammar.
    XmlKey key = ImmutableXmlKey.createElementKey(root.getNamespaceURI(), localName(root));
    for (int i = 1; i < path.size(); i++)
    {
      Element e = (Element) path.get(i);
      key = DerivedXmlKey.createElementKey(mTAProvider.getGrammarResolver(), key,
              QualifiedName.getQualifiedName(e.getNamespaceURI(), localName(e)));
    }
    // A null namespace here matches the earlier rule that only attributes without a namespace are
    // handled.
    XmlKey attrKey = DerivedXmlKey.createAttributeKey(mTAProvider.getGrammarResolver(), key,
                       QualifiedName.getQualifiedName(null, attrEvent.getAttributeLocalName()));
    Object value = mTAProvider.getAnnotationValue(attrKey, AnnotationPropertyName.TRANSLATABLE);
    // The annotation may be a Boolean or the string "true". Any other value, including null, means
    // not translatable.
    return Boolean.TRUE.equals(value) || "true".equals(value);
  }

  protected void compact()
  {
  }

  /**
   * A new trans-unit's source is the text before the first change.
   */
  private void setTarget(String componentId, String property, String value, String source)
  {
    String docId = mTipDocName.getAbsoluteName();
    // The extension is cut only within the last path segment: "/pkg/page.xml" becomes "/pkg/page".
    // For "/a.b/page", the search starts after the dot in the package, finds no dot, and keeps the
    // whole name.
    int dot = docId.indexOf('.', docId.lastIndexOf('/'));
    if (dot != -1)
    {
      docId = docId.substring(0, dot);
    }
    String tuId = MDSTransUtils.nmtokenEncode(docId) + XLIFFConstants.NMTOKEN_REGION_SEP +
      componentId + XLIFFConstants.NMTOKEN_PROPERTY_SEP + property;

    Element unit = null;
    NodeList units = mDocument.getElementsByTagName(XLIFFConstants.XLIFF_TRANSUNIT_TAG);
    // The first trans-unit with the same id is reused, so later changes to one attribute overwrite
    // its target instead of adding units.
    for (int i = 0; i < units.getLength() && unit == null; i++)
    {
      if (tuId.equals(((Element) units.item(i)).getAttribute(XLIFFConstants.ID_ATTR)))
      {
        unit = (Element) units.item(i);
      }
    }
    if (unit == null)
    {
      unit = mDocument.createElement(XLIFFConstants.XLIFF_TRANSUNIT_TAG);
      unit.setAttribute(XLIFFConstants.ID_ATTR, tuId);
      unit.appendChild(mDocument.createElement(XLIFFConstants.XLIFF_TUSOURCE_TAG))
        .appendChild(mDocument.createTextNode((source == null) ? "" : source));
      unit.appendChild(mDocument.createElement(XLIFFConstants.XLIFF_TUTARGET_TAG));
      mDocument.getElementsByTagName(XLIFFConstants.XLIFF_BODY_TAG).item(0).appendChild(unit);
    }
    Element target = (Element) unit.getElementsByTagName(XLIFFConstants.XLIFF_TUTARGET_TAG).item(0);
    // The target's text is replaced, not appended to.
    target.setTextContent(value);
  }

  private static String localName(Element e)
  {
    // Elements created without namespace support have a null local name, so the node name is used
    // instead.
    return (e.getLocalName() == null) ? e.getNodeName() : e.getLocalName();
  }

  private TypeAnnotationProvider mTAProvider;
  private DocumentName mTipDocName;
  private Document mDocument;
  private boolean mHasChanges;
}
