/*
 * Collects customization instructions for a base document in a DOM whose root comes from
 * CustInstructionGenUtil. One constructor parses an existing persisted document; the other builds
 * an empty one for a document not yet stored. process turns each batch of change events into
 * instruction elements appended under the root, and sets a change flag. getUpdateDocument packages
 * the DOM with that flag and then clears it, so callers run process before fetching the update.
 */
package oracle.mds.internal.update;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.mds.core.DocumentName;
import oracle.mds.core.LocalReference;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.model.event.ChangeEvent;
import oracle.mds.internal.model.event.EventType;
import oracle.mds.internal.util.DOMUtil;
import oracle.mds.internal.util.MDSLogger;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PDocument;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CustDocChangeEventProcessor
  extends ChangeEventProcessor
{
  /**
   * Loads an existing customization document from its persisted form.
   */
  public CustDocChangeEventProcessor(PDocument pDocument, DocumentName baseDoc)
    throws MDSIOException
  {
    super(pDocument);
    if (baseDoc == null)
    {
      throw new MDSRuntimeException("DOC_IS_NULL", null);
    }
    mBasedocName = baseDoc;

    // Get the backing DOM document.
    DocumentName dn = getTargetDocumentName();
    String docAbsName = dn.getAbsoluteName();
    Reader reader = getPDocument().read();

    try
    {
      // Parse and I/O failures surface as MDSRuntimeException. The reader is closed in finally
      // either way, and a failed close is only logged as a warning.
      mDocument = DOMUtil.parse (new InputSource (reader));
    }
    catch (IOException ioe)
    {
      throw new MDSRuntimeException(ioe);
    }
    catch (SAXException saxe)
    {
      throw new MDSRuntimeException(saxe);
    }
    finally
    {
      try
      {
        reader.close();
      }
      catch (IOException e)
      {
        String docName = getTargetDocumentName().getAbsoluteName();
        MDSLogger.log(MDSLogger.WARNING, "oracle.mds.exception.MDSResources",
                      "ERROR_CLOSE_READER", new Object[]
                      { docName });

      }
    }
  }

  /**
   * Used when there is no persisted document yet; the DOM starts with just a customization root
   * for the base document.
   */
  public CustDocChangeEventProcessor(DocumentName targetName,
                                     DocumentName baseDoc)
  {
    super(targetName);

    if (baseDoc == null)
    {
      throw new MDSRuntimeException("DOC_IS_NULL", null);
    }
    mBasedocName = baseDoc;

    // Create a new DOM Document for this.
    DocumentBuilder docBuilder = null;
    try
    {
      docBuilder = 
          DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }
    catch (ParserConfigurationException pce)
    {
      throw new MDSRuntimeException(pce);
    }

    mDocument = docBuilder.newDocument();
    mDocument.appendChild(CustInstructionGenUtil.createCustomizationRootNode(mDocument, 
                                                                   mBasedocName));
  }

  public UpdateDocument getUpdateDocument()
  {
    final DefaultUpdateDocument updateDocument =
      new DefaultUpdateDocument(getTargetDocumentName(), getPDocument(),
                                mDocument, 
                                null, // Cust Instructions DO NOT have any annotations
                                (getPDocument() == null),
                                hasChanges());
    // hasChanges() is read into the update before the flag is reset. A second call with no process
    // in between reports no changes.
    mHasChanges = false;

    return (updateDocument);
  }

  public boolean hasChanges()
  {
    return mHasChanges;
  }

  /**
   * A null array is ignored and leaves the flag unchanged. Any non-null array, even an empty one,
   * marks the document as changed.
   */
  public void process(ChangeEvent[] changeEvents)
  {

    if (changeEvents == null)
    {
      return;
    }
    mHasChanges = true;
    DocumentFragment docFrag = createNodesForChangeEvents(mDocument, changeEvents);
    // Appending a DocumentFragment moves its children, so the instructions become direct children
    // of the root.
    mDocument.getDocumentElement ().appendChild (docFrag);
  }

  //--------------------------------------------------------------------------
  // Protected member functions
  //--------------------------------------------------------------------------

  protected void compact()
  {

  }

  //--------------------------------------------------------------------------
  // Private member functions
  //--------------------------------------------------------------------------

  private DocumentFragment createNodesForChangeEvents(Document doc,
                                                      ChangeEvent[] changeEvents)
  {
    // Add as many nodes as we have change events.
    // a change event can correspond to one or more instructions.
    final String prefixString = 
      doc.getDocumentElement().getPrefix();
    // A root with prefix "mds" gives "mds:"; an unprefixed root gives "", so new instruction
    // elements share the root's prefix.
    final String nsPrefix = 
      (prefixString == null) ? "" : (prefixString + ':');

    // modifyNodes collects, per node reference, the instructions of
    // multiple attribute modifications applied to the same node.
    Map modifyNodes;
    // The map is only filled when the batch has more than one event; a single event never reaches
    // the grouping branch.
    if (changeEvents.length > 1)
    {
      modifyNodes = new LinkedHashMap(changeEvents.length);
    }
    else
    {
      modifyNodes = new LinkedHashMap(0);
    }

    final DocumentFragment docFrag = doc.createDocumentFragment();

    for (int i = 0; i < changeEvents.length; i++)
    {
      ChangeEvent changeEvent = changeEvents[i];

      // Create instruction node for a given change event. 
      Element custNode = 
        CustInstructionGenUtil.createNodeForChangeEvent(nsPrefix, doc, changeEvent);
      // A null result means the event yields no instruction and is skipped.
      if (custNode == null)
      {
        continue; // change event is not relevant
      }

      // Check whether the change event is an attribute modification
      final EventType changeType = changeEvent.getType();
      boolean modification =
        (changeType == EventType.MODIFY_ATTRIBUTE_EVENT ||
         changeType == EventType.REMOVE_ATTRIBUTE_EVENT);

      // Non-attribute events, and a lone attribute event, are appended at once in event order.
      if (!modification || changeEvents.length <= 1)
      {
        // A single attribute modification gets its own modify node.
        if (modification)
        {
          // A lone attribute change is wrapped in a modify element for its node reference, so
          // every attribute instruction sits under a modify node.
          Node docNode = CustInstructionGenUtil.createModifyNode (nsPrefix, doc, changeEvent.getNodeReference());
          docNode.appendChild (custNode);
          custNode = (Element)docNode;
        }

        // Add instruction node either a base document node OR the modify node.
        docFrag.appendChild (custNode);

        continue;

      }
      else
      {
        // In a batch, attribute changes are grouped per node reference, matched with equals and
        // hashCode. For [modify a on X, insert Y, remove b on X], the insert is appended in the
        // loop. X's two attribute instructions are added afterwards under one modify node, so
        // grouped modifications follow all other instructions.
        DocumentFragment nodeFrag = null;
        LocalReference lref = changeEvent.getNodeReference();
        boolean newElement = (modifyNodes.get (lref) == null);
        if (newElement)
        {
          nodeFrag = doc.createDocumentFragment();
          modifyNodes.put (lref, nodeFrag);
        }
        else
        {
          nodeFrag = (DocumentFragment)modifyNodes.get (lref);
        }
        nodeFrag.appendChild (custNode);
        continue;
      }

    }
            
    // Add fragments to the change document.
    if (changeEvents.length > 1 && modifyNodes.size() != 0)
     {
        // A LinkedHashMap iterates in insertion order, so modify nodes appear in the order their
        // references were first seen.
        for (Iterator it = modifyNodes.keySet().iterator(); it.hasNext(); )
        {
          LocalReference lref = (LocalReference)it.next();
          DocumentFragment nodeFrag = (DocumentFragment)modifyNodes.get (lref);
          Node modifyNode = CustInstructionGenUtil.createModifyNode (nsPrefix, doc, lref);
          modifyNode.appendChild (nodeFrag);
          docFrag.appendChild (modifyNode);
        }

     }

    return (docFrag);
  }

  /**
   * Base document name, passed to CustInstructionGenUtil when the root node is created.
   */
  private DocumentName mBasedocName;

  /**
   * DOM of the customization document that process appends to and getUpdateDocument hands out.
   */
  private Document mDocument;
  /**
   * Set by process and cleared by getUpdateDocument.
   */
  private boolean mHasChanges;
  
}
