package oracle.mds.internal.parsefwk;

import java.io.IOException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The XMLProvider interface is used as a SPI for allowing applications to
 * override the default XML parser.
 *
 */
public interface XMLProvider {
    /**
     * Returns an XMLReader instance.
     */
    public XMLReader getXMLReader();

    /**
     * Parses the document denoted by the input source and returns a DOM
     * document object.
     *
     * @param isrc
     *            Input source specifying the document to be parsed.
     * @return The DOM document object.
     * @exception SAXException
     *                if a parsing error occurs.
     * @exception IOException
     *                if an I/O error occurs.
     */
    public Document parseDocument(InputSource isrc) throws SAXException,
            IOException;
}
