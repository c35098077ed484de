/*
 * Holds the values of one document to save, set by the constructor and never changed. Each
 * getUpdateDocument call of a change event processor creates a new one. Its hasChanges is
 * therefore a copy taken at that moment, not a live view of the processor.
 */
package oracle.mds.internal.update;

import oracle.mds.core.DocumentName;
import oracle.mds.persistence.PDocument;

import org.w3c.dom.Document;

/**
 * Holds the values of an UpdateDocument.
 */
public class DefaultUpdateDocument implements UpdateDocument
{
  /**
   * All arguments are stored as given, with no check that isNew agrees with whether pDocument is
   * null. Both processors shown pass null annotations.
   */
  public DefaultUpdateDocument(DocumentName docName, PDocument pDocument, Document document,
                               Object annotations, boolean isNew, boolean hasChanges)
  {
    mDocName = docName;
    mPDocument = pDocument;
    mDocument = document;
    mAnnotations = annotations;
    mIsNew = isNew;
    mHasChanges = hasChanges;
  }

  public DocumentName getDocumentName()
  {
    return mDocName;
  }

  public PDocument getPDocument()
  {
    return mPDocument;
  }

  public Document getDocument()
  {
    return mDocument;
  }

  public Object getAnnotations()
  {
    return mAnnotations;
  }

  public boolean isNew()
  {
    return mIsNew;
  }

  public boolean hasChanges()
  {
    return mHasChanges;
  }

  private DocumentName mDocName;
  private PDocument mPDocument;
  private Document mDocument;
  private Object mAnnotations;
  private boolean mIsNew;
  private boolean mHasChanges;
}
