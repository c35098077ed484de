/*
 * Reads a document's text fully into a String and writes the MDSReference relations found in it as
 * rows of the MDS_RELATIONS table. BaseXDBMSConnection calls copyContents before parsing a Reader
 * source. It calls insertRelations after writing the document under a savepoint, so a failed
 * insert is rolled back together with the document write.
 */
package oracle.mds.internal.persistence.xdb;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import oracle.jdbc.internal.OraclePreparedStatement;
import oracle.mds.core.DocumentName;
import oracle.mds.core.LocalReference;
import oracle.mds.exception.MDSRuntimeException;

/**
 * Helper methods for reading document contents and inserting relations
 * into the MDS relations table.
 */
public final class DBStoreHelper {
    
   /**
    * Holds only static members, so it is never instantiated.
    */
   private DBStoreHelper() {        
    }
    /**
     * Returns null for a null Reader; otherwise reads it to end of stream in 4096-character
     * chunks. The Reader is not closed here, so closing it stays with the caller.
     */
    public static String copyContents(Reader in)
    throws IOException {
        char[] buffer;
        int charsRead;
        if(in != null) {
            StringWriter sw = new StringWriter(8192);
            Writer out = new BufferedWriter(sw);
            buffer = new char[4096];
            while ((charsRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, charsRead);
            }
            // This is the StringWriter's live buffer, so taking it before close still sees the
            // characters that close flushes out of the BufferedWriter.
            StringBuffer sb = sw.getBuffer();            
            out.close();
            return sb.toString();
        } 
        return null;
    }
    
    
    /**
     * Inserts one row per Relation, in list order, each with the source document's absolute name
     * in column 1; an empty list inserts nothing. The connection is used but neither committed nor
     * closed here.
     */
    public static void insertRelations(DocumentName mo, List relations, Connection conn)
            throws SQLException {
        // Sets the Oracle driver's update batching to BATCH_EXECUTE (30), so the executeUpdate
        // calls below are grouped into batches of that size.
        PreparedStatement ps = conn.prepareStatement(INSERT_RELATIONS_QUERY);
        ((OraclePreparedStatement) ps).setExecuteBatch(BATCH_EXECUTE);
        try {
            for (int i = 0; i < relations.size(); i++) {
                Relation r = (Relation) relations.get(i);
                ps.setString(1, mo.getAbsoluteName());
                // Optional values are bound as VARCHAR NULL rather than skipped, so all six
                // placeholders are set for every row.
                if (r.getSourceAttributeNS() != null) {
                    ps.setString(2, r.getSourceAttributeNS());
                } else {
                    ps.setNull(2, Types.VARCHAR);
                }
                ps.setString(3, r.getSourceAttributeLocalName());
                LocalReference sourceLocalReference = r.getSourceComponentRef();
                if (r.getSourceComponentRef() != null) {
                    ps.setString(4, sourceLocalReference.getLocalReferenceValue());
                } else {
                    ps.setNull(4, Types.VARCHAR);
                }
                ps.setString(5, r.getReference().getMOName().getAbsoluteName());
                
                LocalReference targetLocalReference = r.getReference().getLocalReference();
                String newLocalReferenceValue = null;
                if (targetLocalReference != null) {
                    ps.setString(6, targetLocalReference.getLocalReferenceValue());
                } else {
                    ps.setNull(6, Types.VARCHAR);
                }
                ps.executeUpdate();
            }
        } finally {
            if (ps != null) {
                // A failure to close is rethrown as MDSRuntimeException, which replaces any
                // SQLException already propagating from the loop.
                try { ps.close(); } catch (SQLException e) { throw new MDSRuntimeException(e); }
            }
        }
    }

    protected static final String RELATIONS_TABLE = "MDS_RELATIONS";

    protected static final String REL_SRC_DOCNAME = "REL_SRC_DOCNAME";
    protected static final String REL_SRC_ATT_NSURI =
        "REL_SRC_ATT_NSURI";
    protected static final String REL_SRC_ATT_NAME =
        "REL_SRC_ATT_LOCALNAME";
    protected static final String REL_SRC_LOCALNAME =
        "REL_SRC_LOCALNAME";
    protected static final String REL_TGT_DOCNAME = "REL_TGT_DOCNAME";
    protected static final String REL_TGT_LOCALNAME = "REL_TGT_LOCALNAME";

    private static final int BATCH_EXECUTE = 30;

    private static final String INSERT_RELATIONS_QUERY =
        "insert into " + RELATIONS_TABLE + "(" + REL_SRC_DOCNAME + "," +
        REL_SRC_ATT_NSURI + "," + REL_SRC_ATT_NAME + "," + REL_SRC_LOCALNAME +
        "," + REL_TGT_DOCNAME + "," + REL_TGT_LOCALNAME + ")" + " values "
        + "(?, ?, ?, ?, ?, ?)";
}
