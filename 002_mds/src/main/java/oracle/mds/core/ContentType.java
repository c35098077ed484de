/*
 * Three fixed marker instances name the DOM, MElement and bean content forms.
 */
package oracle.mds.core;

/**
 * content type
 */
final class ContentType
{
  /**
   * Private, so no other instances exist and markers can be compared by identity.
   */
  private ContentType()
  {
  }

  static final ContentType DOM = new ContentType();
  static final ContentType MELEMENT = new ContentType();
  static final ContentType BEAN = new ContentType();
}
