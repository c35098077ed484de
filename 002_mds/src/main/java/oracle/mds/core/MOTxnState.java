package oracle.mds.core;

import javax.xml.bind.Element;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;

import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.melement.MDocument;

import org.w3c.dom.Document;

/**
  implementation of a transaction state for MetadataObject.

  @instance
*/
class MOTxnState extends MOState
{
  /**
    Get the shared instance.
    @return MOTxnState instance
  */
  public static MOTxnState getSharedInstance()
  {
    // One stateless instance serves every transaction content. All per-object data lives in the
    // MOContent passed to each callback.
    return (MO_TXN_STATE);
  }


  ////////////////////////////////////////////////////////////////////////////
  // callbacks for MOState
  ////////////////////////////////////////////////////////////////////////////

  protected void attachListeners(MOContent content)
  {
    // nothing to do
  }

  protected void detachListeners(MOContent content)
  {
    // nothing to do
  }

  protected Element getBean(MOContent content)
  {
    // This state only ever receives UpdateableMOContent. Any other MOContent fails here with a
    // ClassCastException.
    UpdateableMOContent umoc = (UpdateableMOContent)content;
    boolean failed = false;

    try
    {
      // use internal, that clones Document.
      Document doc = getDocumentInternal(umoc);

      // generate the bean object
      JAXBContext ctx =
        JAXBContext.newInstance(content.getMDSInstance().getBeanContextPath());
      Unmarshaller uu = ctx.createUnmarshaller();

      Element bean;
      // The bean is unmarshalled from the private clone, so building it never touches the readonly
      // content's shared document.
      bean = (Element) uu.unmarshal(doc);
      content.setBeanContent(bean);

      // save document
      content.setDOMContent(doc);

      return bean;

    }
    catch (Throwable e)
    {
      // Every failure, checked or unchecked, is rethrown as MDSRuntimeException. The flag leaves
      // the content in this state, so the next call rebuilds from the readonly document.
      failed = true;
      throw new MDSRuntimeException(e);
    }
    finally
    {
      // switch to the bean state only when the bean was built
      if (!failed)
      {
        // The state is switched before its listeners are attached, so the attach call sees the
        // content already in the bean state.
        MOState nextState = MOBeanTxnState.getSharedInstance();
        umoc.setMOState(nextState);
        nextState.attachListeners(content);
      }
    }
  }

  protected MDocument getMDocument(MOContent content)
  {
    UpdateableMOContent umoc = (UpdateableMOContent)content;
    MOContent readonlyContent = umoc.getReadOnlyMOContent();

    // Reading the model does not clone anything or change state. It reads the readonly content
    // through the shared state.
    return MOSharedState.getSharedInstance().getMDocument(readonlyContent);
  }

  protected Document getDocument(MOContent content)
  {
    UpdateableMOContent umoc = (UpdateableMOContent)content;
    boolean failed = false;

    try
    {
      Document doc = getDocumentInternal(umoc);

      content.setDOMContent(doc);

      return doc;
    }
    catch (Throwable e)
    {
      failed = true;
      throw new MDSRuntimeException(e);
    }
    finally
    {
      // switch to the DOM state only when the document was obtained
      if (!failed)
      {
        // Once a cloned document is stored, the content moves to the DOM transaction state. Later
        // reads then see that copy instead of cloning again.
        MOState nextState = MODOMTxnState.getSharedInstance();
        umoc.setMOState(nextState);
        nextState.attachListeners(content);
      }
    }
  }

  /**
   * For computing LastModified time.
   * Use LastModified time of underlying readonly object if available.
   * Otherwise return current time stamp.
   * @param  content MOContent instance
   * @return LastModified Time
   */
  protected long lastModified(MOContent content)
  {
    UpdateableMOContent umoc = (UpdateableMOContent)content;
    MOContent readonlyContent = umoc.getReadOnlyMOContent();

    // Content with no readonly counterpart reports the current time, so each call returns a
    // different value.
    return readonlyContent != null ?
      MOSharedState.getSharedInstance().lastModified(readonlyContent) :
      System.currentTimeMillis();
  }


  ////////////////////////////////////////////////////////////////////////////
  // common implementations
  ////////////////////////////////////////////////////////////////////////////

  Document getDocumentInternal(UpdateableMOContent umoc)
    throws ParserConfigurationException
  {
    // cloneNode(true) copies the whole tree, so edits made in the transaction never reach the
    // shared document.
    MOContent readonlyContent = umoc.getReadOnlyMOContent();

    // clone the shared document of the readonly content
    return (Document)MOSharedState.getSharedInstance()
      .getDocument(readonlyContent).cloneNode(true);
  }


  ////////////////////////////////////////////////////////////////////////////
  // Static members
  ////////////////////////////////////////////////////////////////////////////

  private static final MOTxnState MO_TXN_STATE = new MOTxnState();
}
