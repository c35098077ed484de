/*
 * Copies an MElement's attributes into a list of string-valued records once, at construction, then
 * replays them as SAX Attributes for the start-element event that MergedXML fires. Along the way,
 * namespace declaration attributes are recorded in a prefix map keyed by namespace URI.
 */
package oracle.mds.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.mds.melement.MAttribute;
import oracle.mds.melement.MElement;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

class ElementAttributes {
  private ArrayList mAttribs = new ArrayList();
    
  /**
   * Created on the first xmlns declaration found, so it stays null for elements that declare no
   * namespaces.
   */
  private Map mDeclaredPrefixes = null;
  
  /**
   * Length of the "class " text that Class.toString puts before the class name; for a Class value
   * printing as "class java.lang.String", substring(6) leaves "java.lang.String".
   */
  private static final int CLASS_SUFFIX_LENGTH = 6;
    
  ElementAttributes(MElement baseElement) {
    Iterator attribList = baseElement.getAttributeList(true);      
    
    if (attribList != null) {            
      while(attribList.hasNext()) {                
        MAttribute tAttrib = (MAttribute) attribList.next();    
        String tAttribLocalName = tAttrib.getLocalName();
        String tAttribUri = tAttrib.getNamespaceURI();
        String tAttribQname = tAttrib.getQName();  
        Object tAttribObj = null;                
        // Attributes with no local name, and those whose value lookup returns null, are left out
        // of the list entirely.
        if (tAttribLocalName != null) {
          // Namespaced attributes are looked up by URI and local name, others by local name alone.
          if (tAttribUri != null) {                
            tAttribObj = baseElement.getAttributeValue(tAttribUri,tAttribLocalName);
          } else {
            tAttribObj = baseElement.getAttributeValue(tAttribLocalName);
          }
          
          if (tAttribObj != null) {  
            String tAttribValue;
            if (tAttribObj instanceof Class) {
              // if this is a class attribute, then we need to cut
              // off the beginning of the value that says "class ".
              tAttribValue = tAttribObj.toString().substring(CLASS_SUFFIX_LENGTH);
            } else {
              tAttribValue = tAttribObj.toString();
            }
              
              
              
              
            Attribute attribObj = new Attribute(tAttrib.getLocalName(),
              tAttribQname, tAttrib.getNamespaceURI(), tAttribValue);            
            
            mAttribs.add(attribObj);            
            
            // update the namespace prefix map if we find a namespace declaration
            if (tAttribQname.equals("xmlns")) {
              // A bare xmlns attribute declares the default namespace, so it is stored under the
              // empty prefix; "xmlns:foo" below yields prefix "foo".
              addDeclaredPrefix("", tAttribValue);
            } else if (tAttribQname.startsWith("xmlns:")) {
              addDeclaredPrefix(tAttribQname.substring("xmlns:".length()), tAttribValue);
            }                          
          }         
        }
      }
    }      
  }
  
  Attributes getSaxAttributes() {
    AttributesImpl attribsImpl = new AttributesImpl();
    
    if (mAttribs.isEmpty()) {
      return attribsImpl;
    }
    
    // add all the collected attributes as sax attributes
    for (int i = 0; i < mAttribs.size(); i++) {
      Attribute attrib = (Attribute) mAttribs.get(i);
      // Attributes keep the order in which the constructor collected them, and each is reported
      // with the SAX type CDATA.
      attribsImpl.addAttribute(attrib.getUri(), 
        attrib.getLocalName(), attrib.getQName(), "CDATA", 
        attrib.getValue());
    }
    
    return attribsImpl;
  }
  
  
  private void addDeclaredPrefix(String prefix, String uri) {
    if (mDeclaredPrefixes == null) {
      mDeclaredPrefixes = new HashMap();
    }    
    
    // Keyed by URI, so a second declaration of the same URI replaces the prefix stored for it.
    mDeclaredPrefixes.put(uri,prefix);
  }
  
  private class Attribute {
    private String mLocalName;
    private String mQName;
    private String mUri;
    private String mValue;                   
    
    Attribute(String localName, String qName, String uri, String value) {
      mLocalName = localName;
      mQName = qName;
      mUri = uri;     
      mValue = value;
    }
    
    String getLocalName() {
      return mLocalName;
    }
    
    String getQName() {
      return mQName;
    }
    
    String getUri() {
      return mUri;
    }
    
    String getValue() {
      return mValue;
    }
    
  } // end Attribute Class
} // end ElementAttributes class
