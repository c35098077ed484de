package oracle.mds.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.ReferenceException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.melement.MElement;
import oracle.mds.melement.MNode;
import oracle.mds.melement.MNodeList;
import oracle.mds.melement.MText;
import oracle.xml.parser.v2.XMLSAXSerializer;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 * Utility class for obtaining the contents of merged XML.
 * The class has no public constructor and only has static methods.
 *
 *
 * 
 */
public final class MergedXML {
  // Constants
  // ---------
  private static final String XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml";
  
  // Public methods
  // --------------
  
  /**
   * This method parses an XML docuent stored by MDS at the specified path and
   * stored by the passed MDSSession and fires a sequence of SAX2.0
   * events to the registered content handler.
   *
   * <p>All non-fatal exceptions will be converted into a MDSRuntimeException
   * and re-thrown.
   * </p>
   *
   * @param xmlDocumentPath The path in the MDS repository where the document
   *                        is stored.
   * @param session MDS session used to obtain the metadata object.
   *
   * @param handler ContentHandler, which receives a sequence of Java events
   *        via methods of ContentHandler.
   *        For LexicalHandler events ContentHandler object has to
   *        implement LexicalHandler interface.
   *
   * @exception ReferenceException Raised if the document does not exist
   *            or is invalid.
   *
   * @exception SAXException Raised only if the registered ContentHandler
   *            is configured to rethrow errors or exceptions as SAX exceptions.
   *
   * @see org.xml.sax.XMLReader#setContentHandler
   */
  public static void getXMLSAXEvents(String xmlDocumentPath,
                                MDSSession session,
                                ContentHandler handler)
                                throws ReferenceException,
                                MetadataNotFoundException,
                                SAXException {

    MetadataObject metadataObject = session.getMetadataObject(xmlDocumentPath);
    getXMLSAXEvents(metadataObject, handler);
  }
 
  /**
   * This method does the same as described for {@link #getXMLSAXEvents} except
   * that an InputStream is returned instead of firing SAX2.0 events to the
   * registered content handler.
   *
   * <strong> The caller of this method is expected to close the returned
   * InputStream
   * once it no longer requires it. </strong>
   *
   *
   * @param xmlDocumentPath The path in the MDS repository where the document is
   *                        stored.
   * @param session {@link MDSSession} the session must not be
   *                {@code null}.
   *
   * @return InputStream for the document.
   *
   * @throws ReferenceException   Raised if the document does not exist or is
   *                              invalid.
   * @throws SAXException  if an error occurs during getXMLSAXEvents
   * @throws IOException   if an error occurs during getXMLSAXEvents
   */
  public static InputStream getXMLInputStream(String xmlDocumentPath,
      MDSSession session)
          throws ReferenceException, MetadataNotFoundException, SAXException,
                    IOException {

    // 1. call session.getMetadataObject
    MetadataObject metadataObject = session.getMetadataObject(xmlDocumentPath);

    // 2. create a serializer
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    // The whole document is serialized into memory before the stream is returned.
    XMLSAXSerializer target = new XMLSAXSerializer(os);
    // Set before any event is written so the serialized bytes are UTF-8.
    target.setProperty("oracle.xml.parser.v2.XMLSAXSerializer.encoding", "UTF-8");

    // 3. Call getXMLSAXEvents using the serializer
    getXMLSAXEvents(metadataObject, target);
    
    try
    {
      // Pushes output still buffered in the serializer into os; without this the returned bytes
      // may be incomplete. A failure here is reported unchecked, not as the declared IOException.
      target.flush();
    }
    catch(IOException ie)
    {
      throw new MDSRuntimeException(ie);
    }

    // 4. convert serializer to InputStream
    return new ByteArrayInputStream(os.toByteArray());
  }


  /**
   * This method fires a sequence of SAX2.0 events for the document of the
   * passed metadata object to the registered content handler.
   *
   * <p>All non-fatal exceptions will be converted into a MDSRuntimeException
   * and re-thrown.</p>
   *
   * @param metadataObject  The metadataObject the document for which the
   *                        SAX events are to be needed.
   *
   * @param handler ContentHandler, which receives a sequence of Java events
   *        via methods of ContentHandler.
   *        For LexicalHandler events ContentHandler object has to
   *        implement LexicalHandler interface.
   *
   * @exception MetadataNotFoundException Raised if the metadata object  was not found.
   *            
   *
   * @exception SAXException Raised only if the registered ContentHandler
   *            is configured to rethrow errors or exceptions as SAX exceptions.
   *
   * @see org.xml.sax.XMLReader#setContentHandler(ContentHandler)
   */
  private static void getXMLSAXEvents(MetadataObject metadataObject,
                                        ContentHandler handler)
                                          throws MetadataNotFoundException, 
                                                  SAXException {

    // Checked up front because CDATA sections cast the handler to LexicalHandler. The document is
    // rejected before any event is fired.
    if( !(handler instanceof LexicalHandler) ) {
      Object [] args = new Object[] { handler.getClass().getName() };
      throw new MDSRuntimeException("LEX_HANDLER_NOT_IMPLEMENTED",
                                                                      args);
    }
    
    MElement docRoot  = metadataObject.getMElement();
    // the tree is traversed iteratively in preorder using an explicit stack
    
    
    // create stack for elements and text nodes (uses StackElement object)
    Stack  elemStack = new Stack();     
    
    // indicators: 1 = start element, 2 = end element, 3 = text node
    Object currElement = new StackElement(docRoot, 1) ;
    
    
    // Only a failure here reaches the caller as SAXException. Failures in element, text and
    // end-document events are wrapped in MDSRuntimeException.
    handler.startDocument();
 
    // process the contents of the tree
    while (currElement != null) {
      // cast current element to its correct object type.
      StackElement tStackElement = (StackElement) currElement;       
      
      // obtain a handle to the current MNode inside the stack
      MNode tMNode = tStackElement.getMNode();

      // Indicator 2 marks an element whose children have all been emitted, so only its end event
      // remains.
      if (tStackElement.getIndicator() == 2) {
        processEndElement((MElement)tMNode, handler);       
      } 
      else if (tStackElement.getIndicator() == 3) {  
        // send a SAX characters() event
        processTextNode((MText) tMNode, handler);
      }    
      else if (tStackElement.getIndicator() == 1) {
        processStartElement((MElement)tMNode, handler);     
        
        // test for children
        MNodeList children = ((MElement)tMNode).getChildren();
        // An element with a child list is pushed back as an end marker beneath its children, so
        // its end event fires after them. An empty list still takes this path and yields a start
        // event followed by an end event.
        if (children != null) {
          // the end element is fired once all children are processed
          tStackElement.setIndicator(2);
          // re-push the same tStackElement onto stack
          elemStack.push(tStackElement);       
          
          // push the children in reverse order so the first child is popped first
          for (int i=children.length()-1; i >= 0;i--)
          {                
            // For children A and B the stack gets end(root), then B, then A. A pops first, then B,
            // then the root's end.
            MNode child =  children.item(i);  
            Object childElement;
            
            // node type 1 is an element node
            if (child.getNodeType() == 1) {
              childElement = new StackElement(child, 1);
            } else {
              // Every non-element child is handled as text, so it must be an MText when popped.
              childElement = new StackElement(child, 3);
            }
             
            elemStack.push(childElement);
          }
        
        } else {
          // we should process the text node if there is no children
          Object tElemValue =  ((MElement)tMNode).getElementValue();
          // Without a child list, the element's own value, if any, is sent as character data. The
          // element is then closed at once and never goes on the stack.
          if (tElemValue != null) {
            charactersEvent(tElemValue.toString(), handler, false);
          }
          
          // fire the end element event
          processEndElement((MElement)tMNode, handler);
        }
      }

            
      // select the next node to process
      if (elemStack.isEmpty()) {
         // An empty stack means the root's end event has been sent and traversal is done.
         currElement = null;
      } else { 
        // we pop the next element off the head of stack
        currElement = elemStack.pop();
      }
    } // end while(currElement != null)
    
    try {
      handler.endDocument();
    } catch (SAXException sx) {
      // There is no element at this point: the document's name goes into the arguments.
      throw new MDSRuntimeException(sx, "SAX_PARSE_ERROR",
                                    new String[] {metadataObject.getName()});
    } 
  }
  
  
  
  // Private methods
  // ---------------
  
  private MergedXML() {    
  }
  
  
  /**
   * Sends an end element SAX event.
   */
  private static void processEndElement(MElement currentElement, ContentHandler handler) {       
    String uri = currentElement.getNamespaceURI();                 
    String localName = currentElement.getLocalName();
    String qName = currentElement.getQName();
    try {  
      handler.endElement(uri,localName,qName);         
    } catch (SAXException sx) {
      // The element's qualified name goes into the error message arguments.
      String[] args = new String[] {qName};
      throw new MDSRuntimeException(sx, "SAX_PARSE_ERROR", args);
    }                    
  }
  
  /**
   * Sends a start element SAX2 event.
   */
  private static void processStartElement(MElement baseElement, ContentHandler handler) {    
    String localName = baseElement.getLocalName();
    String uri = baseElement.getNamespaceURI();
    String qName = baseElement.getQName();
    
    // Attributes are collected afresh for each start event.
    ElementAttributes baseElementAttributes = new ElementAttributes(baseElement);
    try { 
      handler.startElement(uri,localName, qName,
          baseElementAttributes.getSaxAttributes());
    } catch (SAXException sx) {
      String[] args = new String[] {qName};
      throw new MDSRuntimeException(sx, "SAX_PARSE_ERROR", args);
    }
  }
  
  /**
   * Processes a text node.
   */
  private static void processTextNode(MText mText, ContentHandler handler) {      
    String dataValue = mText.getData();

    // node type 4 is a CDATA section
    if (mText.getNodeType() == 4) {
      // CDATA text is bracketed by startCDATA and endCDATA, so a serializer can write it back as a
      // CDATA section.
      charactersEvent(dataValue, handler, true);
    } else {
      charactersEvent(dataValue, handler, false);
    }
  }
  
  /**
   * Fires SAX2.0 characters event, based on the mode of operation
   *
   * @param chars    String being copied into the SAX2.0 Callback.
   * @param handler  ContentHandler which receives a sequence of
   *                 Java events via methods of ContentHandler.
   * @param cdataFlag Flag to indicate CDATA section.
   *                 For LexicalHandler events ContentHandler object has to
   *                 implement LexicalHandler interface.
   * @see org.xml.sax.XMLReader#setContentHandler
   */
  private static void charactersEvent(String chars,
                                      ContentHandler handler,
                                      boolean cdataFlag) {

    // create the character array based on the incoming string
    char[] characters = chars.toCharArray();
    try {
      if (cdataFlag == true) {
        // The cast relies on the LexicalHandler check made before traversal.
        LexicalHandler lexHandler = (LexicalHandler) handler;
        lexHandler.startCDATA();
      }
      // The whole string goes out in a single characters call.
      handler.characters(characters, 0, characters.length);

      if (cdataFlag == true) {
        LexicalHandler lexHandler = (LexicalHandler) handler;
        lexHandler.endCDATA();
      }
    } catch (SAXException sx) {
      throw new MDSRuntimeException(sx, "SAX_PARSE_ERROR", new String[] {chars});
    }
  }
} // end MergedXML Class
