/*
 * Content for a metadata object layered over a prior content, from which it takes the MDS instance
 * and object name. It falls back to that prior content where this layer has nothing of its own:
 * for extended metadata, and for the root name when this layer gives none. It reports the later of
 * the two modification times.
 */
package oracle.mds.core;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.model.ContentModelPipeline;
import oracle.mds.internal.model.ModelDocument;
import oracle.mds.internal.model.dom.DOMModelDocument;

class ChainedMOContent extends MOContent {
  private MOContent mPriorContent;

  public long lastModified() {
    long t1 = super.lastModified();
    long t2 = mPriorContent.lastModified();

    // A change in either layer makes the whole chain look modified.
    return (t1 > t2 ? t1 : t2);
  }

  public String toString() {
    return new StringBuffer().append(mPriorContent.toString()).append(super.toString()).toString();
  }

  ChainedMOContent(MDSContext mdsContext, ContentModelPipeline cmp, MOContent priorContent) {
    super(priorContent.getMDSInstance(), mdsContext, priorContent.getMOName(), cmp);

    if (priorContent == null) {
      throw new IllegalArgumentException();
    }
    mPriorContent = priorContent;
  }


  ExtendedMetadata getExtendedMetadata() {
    return mPriorContent.getExtendedMetadata();
  }


  /**
   * Wraps the prior DOM for ContentType.DOM, returns the prior MDocument for MELEMENT, and gives
   * null for any other type.
   */
  ModelDocument getPriorModelDocument(ContentType contentType) {
    ModelDocument md = null;
    if (contentType == ContentType.DOM) {
      md = new DOMModelDocument(mPriorContent.getDocument());
    } else if (contentType == ContentType.MELEMENT) {
      md = mPriorContent.getMDocument();
    }
    return md;
  }


  QualifiedName getRootQualifiedName() {
    QualifiedName rqn = super.getRootQualifiedName();
    if (rqn == null) {
      rqn = mPriorContent.getRootQualifiedName();
    }
    return rqn;
  }

}
