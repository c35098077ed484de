package oracle.mds.internal.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The page name a request URI gives, and which paths are .jspx pages.
 */
public class JSPUtilTest
{
  @Test
  public void pageNameFromURI()
  {
    assertEquals("/pages/a.jspx", JSPUtil.getFilename("/ctx/pages/a.jspx", "/ctx"));
    // the root context has an empty path
    assertEquals("/pages/a.jspx", JSPUtil.getFilename("/pages/a.jspx", ""));
    assertEquals("/pages/a.jspx", JSPUtil.getFilename("/pages/a.jspx", "/other"));
  }

  @Test
  public void jspxDetection()
  {
    assertTrue(JSPUtil.isJSPX("/pages/a.jspx"));
    assertFalse(JSPUtil.isJSPX("/pages/a.jsp"));
    assertFalse(JSPUtil.isJSPX(null));
  }
}
