/*
 * Starts the example once, in a separate JVM, and captures everything it prints. Each test then
 * cuts the answer for one page out of that output and checks its status and body. Some tests also
 * check the files the run wrote under target/example-jsp.
 */
package oracle.mds.jsp;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The servlet filters and the JSP provider as the README runs them: src/example/jsp/JSPExample.java
 * serves its web app in Jetty on localhost (web.xml registers the filters), requests its pages and
 * prints the answers.
 */
public class JSPTest
{
  private static final File OUT = new File("target/example-jsp");
  private static String sOutput;

  @BeforeClass
  public static void runExample() throws Exception
  {
    // Deleting the provider's output first means the last test can only pass if this run wrote the
    // file again.
    new File(OUT, "generated/pages/hello.xml").delete();
    // a page written for another session, newer than the store's: each request writes its own
    new File(OUT, "pages").mkdirs();
    // Stale content that the later check expects to see replaced by the rendered page.
    Files.writeString(new File(OUT, "pages/hello.jsp").toPath(), "written before");
    // Launches the example as a single-file source program with the same Java home and the test
    // class path. The working directory is the parent, so the 002_mds path resolves against it.
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                   "-cp", System.getProperty("surefire.test.class.path"),
                                   "002_mds/src/example/jsp/JSPExample.java")
      .directory(new File("..")).start();
    p.getErrorStream().transferTo(System.err);
    sOutput = new String(p.getInputStream().readAllBytes(), "UTF-8");
    // A nonzero exit fails the setup and shows the whole output as the message.
    assertEquals(sOutput, 0, p.waitFor());
  }

  private static String answer(String page)
  {
    // An answer runs from its "== GET /app/pages/<page>" header to the next header or the end of
    // the output. For a page that is not in the output, start is -1 and substring throws.
    int start = sOutput.indexOf("== GET /app/pages/" + page + "\n");
    int end = sOutput.indexOf("== GET", start + 1);
    return sOutput.substring(start, (end == -1) ? sOutput.length() : end);
  }

  @Test
  public void mdsFilterServesPageFromStore()
  {
    // The status line is followed directly by the body, so "200" must be followed at once by the
    // XML prolog.
    assertTrue(answer("hello.jspx"), answer("hello.jspx").contains("200\n<?xml"));
    assertTrue(answer("hello.jspx").contains("Hello from the metadata store"));
    // A failed page ends with its status and nothing after it.
    assertTrue(answer("missing.jspx"), answer("missing.jspx").endsWith("500\n"));
  }

  @Test
  public void nonOraFilterWritesPageThenIncludesIt() throws Exception
  {
    assertTrue(answer("hello.jsp"), answer("hello.jsp").contains("200\n<?xml"));
    assertTrue(answer("hello.jsp").contains("Hello to other containers"));
    assertTrue(Files.readString(new File(OUT, "pages/hello.jsp").toPath())
               .contains("Hello to other containers"));
    assertTrue(answer("missing.jsp"), answer("missing.jsp").endsWith("500\n"));
  }

  @Test
  public void providerReadsStoreAndWritesUnderRoot() throws Exception
  {
    // The expected text uses Date.toString of the store file's modification time, resolved from
    // the test's own working directory.
    long time = new File("src/example/jsp/webapp/WEB-INF/mds/pages/hello.jspx").lastModified();
    assertTrue(answer("hello.jspx").contains("/pages/hello.jspx, last modified " + new Date(time)));
    assertTrue(Files.readString(new File(OUT, "generated/pages/hello.xml").toPath())
               .contains("Hello from the metadata store"));
  }
}
