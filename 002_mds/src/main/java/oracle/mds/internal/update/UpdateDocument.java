package oracle.mds.internal.update;

import oracle.mds.core.DocumentName;
import oracle.mds.persistence.PDocument;

import org.w3c.dom.Document;

/**
 * A document to save: created under its name when new, else saved over its PDocument.
 */
public interface UpdateDocument
{
  public DocumentName getDocumentName();

  /**
   * @return the stored document, or null when the document is new
   */
  public PDocument getPDocument();

  public Document getDocument();

  public Object getAnnotations();

  public boolean isNew();

  public boolean hasChanges();
}
