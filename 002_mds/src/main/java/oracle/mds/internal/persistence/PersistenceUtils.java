package oracle.mds.internal.persistence;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;

import oracle.mds.exception.MDSException;
import oracle.mds.persistence.PDocument;

/**
 * A class containing common utility methods for the persistence framework.
 */
public final class PersistenceUtils {
    private PersistenceUtils() {}

    /**
     * Prints the contents of the document to the specified stream. The
     * stream is closed on completion if the document could be read.
     *
     * @param pdoc
     *            The document to be printed.
     * @param ostream
     *            The stream to write to.
     * @throws MDSException
     *             If an error occurs copying the contents of the document to
     *             the stream or if an I/O error occurs.
     */
    public static void printDocument(PDocument pdoc, OutputStream ostream)
        throws MDSException {
        Reader rdr = null;
        BufferedWriter writer = null;

        if (pdoc == null) {
            throw new IllegalArgumentException();
        }
        try {
            char[] buf = new char[4096];
            int charsRead;

            // A null reader means there is nothing to copy, and the stream is left open as the
            // Javadoc states.
            rdr = pdoc.read();

            if (rdr != null) {
                // Encodes with the platform default charset. Closing this writer also closes
                // ostream.
                writer = new BufferedWriter(new OutputStreamWriter(ostream));

                while ((charsRead = rdr.read(buf)) != -1) {
                    writer.write(buf, 0, charsRead);
                }
            }
        } catch(Exception e) {
            // Every failure, including runtime exceptions from the reader, reaches the caller as
            // an MDSException.
            throw new MDSException(e);
        } finally {
            try {
                try {
                    if (rdr != null) {
                        rdr.close();
                    }
                } finally {
                    // Closing the writer flushes its buffer, so the last characters reach the
                    // stream only here.
                    if (writer != null) {
                        writer.close();
                    }
                }
            } catch(IOException ioex) {
                throw new MDSException(ioex);
            }
        }
    }
}
