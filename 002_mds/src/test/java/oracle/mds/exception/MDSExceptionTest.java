/*
 * Checks that messages are looked up by key in a bundle and filled with their arguments, that the
 * message of a cause is appended, and that an unknown key falls back to the key followed by its
 * arguments joined with commas.
 */
package oracle.mds.exception;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import oracle.mds.util.MessageFormatResource;

import org.junit.Test;

public class MDSExceptionTest
{
  @Test
  public void messagesComeFromTheBundleWithTheirArguments()
  {
    assertEquals("The file given for paramfile does not exist: /x/p.xml",
                 new MDSException("FILE_NOT_EXIST", new Object[] { "paramfile", "/x/p.xml" }).getErrorMessage());
    assertEquals("The document /a.xml could not be read. disk gone",
                 new MDSRuntimeException(new IOException("disk gone"), "PM_READ_REPOS_ERROR", new String[] { "/a.xml" }).getMessage());
    assertEquals("NO_SUCH_KEY: 1, 2", new MDSException("NO_SUCH_KEY", new Object[] { "1", "2" }).getErrorMessage());
    assertEquals("Logging is configured by /etc/log.properties.",
                 new MessageFormatResource("oracle.mds.internal.tools.resource.ToolsResources").getMessage("LOGFILE_USAGE", "/etc/log.properties"));
  }
}
