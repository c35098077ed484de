package oracle.mds.internal.update;

import java.io.IOException;
import java.io.Reader;

import oracle.mds.core.DocumentName;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.model.event.ChangeEvent;
import oracle.mds.internal.util.DOMUtil;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PDocument;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Turns change events into the content of one target document. A processor built from a name
 * has no PDocument: its target document is new.
 */
public abstract class ChangeEventProcessor
{
  protected ChangeEventProcessor(PDocument pDocument)
  {
    mPDocument = pDocument;
    mTargetName = pDocument.getDocumentName();
  }

  protected ChangeEventProcessor(DocumentName targetName)
  {
    mTargetName = targetName;
  }

  public DocumentName getTargetDocumentName()
  {
    return mTargetName;
  }

  /**
   * @return the stored target document, or null when it is new
   */
  public PDocument getPDocument()
  {
    return mPDocument;
  }

  public abstract void process(ChangeEvent[] changeEvents);

  /**
   * Returns the target document to save. Its changes count as handed over: hasChanges is false
   * afterwards until process runs again.
   */
  public abstract UpdateDocument getUpdateDocument();

  public abstract boolean hasChanges();

  protected abstract void compact();

  /**
   * Parses the stored target document.
   */
  protected Document readDocument()
    throws MDSIOException
  {
    Reader reader = mPDocument.read();
    try
    {
      return DOMUtil.parse(new InputSource(reader));
    }
    catch (IOException e)
    {
      throw new MDSRuntimeException(e);
    }
    catch (SAXException e)
    {
      throw new MDSRuntimeException(e);
    }
    finally
    {
      try
      {
        reader.close();
      }
      catch (IOException e)
      {
        throw new MDSRuntimeException(e);
      }
    }
  }

  private DocumentName mTargetName;
  private PDocument mPDocument;
}
