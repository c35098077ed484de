package oracle.mds.internal.tools;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class provides utility functions public to the metadata tools 
 */
public final class ToolsUtils
{
    private ToolsUtils()    
    {
    }

    /**
     * Compares two store elements: they are equal if the class-name attributes of the
     * metadata-store elements they hold match
     * and their property elements have the same name/value pairs.
     * 
     * @param node1 - element node 1
     * @param node2 - element node 2
     * 
     * @return boolean - true if elements match
     */
    public static boolean compare(Element node1,
                                  Element node2)
    {
        boolean foundMatch = false;
        // The store class is the class-name of the first element each one holds.
        if( ((Element)node1.getElementsByTagName("*").item(0)).getAttribute("class-name").equals(
            ((Element)node2.getElementsByTagName("*").item(0)).getAttribute("class-name")) )
        {
            // getElementsByTagName searches all descendants, so property elements nested at any
            // depth take part.
            NodeList oldChildren = node1.getElementsByTagName("property");
            NodeList newChildren = node2.getElementsByTagName("property");
                    
            Map map1 = new HashMap();  // properties of the first element
            int length = oldChildren.getLength();
            for (int i=0; i< length; i++)
            {
                Element child = (Element)oldChildren.item(i);
                // If names repeat, the last value wins. Order does not matter, but duplicate names
                // with different values collapse to one entry.
                map1.put(child.getAttribute("name"), child.getAttribute("value"));
            }
            
            Map map2 = new HashMap();  // second set of properties for compare
            length = newChildren.getLength();
            for (int i=0; i< length; i++)
            {
                Element child = (Element)newChildren.item(i);
                map2.put(child.getAttribute("name"), child.getAttribute("value"));
            }
            if(map1.equals(map2))
            {
                foundMatch = true;
            }
        }
        return foundMatch;
    }
}
