/*
 * Runs the bean generator tool on schemas found beside this class and checks its exit status and
 * output. One test compiles every generated source with the system Java compiler. The other test
 * expects status 1 and an empty output folder for a bad schema.
 */
package oracle.mds.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import oracle.mds.tools.bean.MDSBeanGenTool;

import org.junit.Test;

public class MDSBeanGenToolTest
{
  private static String xsd(String name) throws Exception
  {
    // getResource gives null for a missing name, and then toURI throws a NullPointerException.
    return new File(MDSBeanGenToolTest.class.getResource(name).toURI()).getPath();
  }

  @Test
  public void generatesCompilableSourcesForEachSchema() throws Exception
  {
    File out = Files.createTempDirectory("beangen").toFile();
    // Status 0 is success. page.xsd's beans land in example/page and address.xsd's in generated.
    int rc = new MDSBeanGenTool().mainMethod(new String[] { "--outputdir", out.getPath(), xsd("page.xsd"), xsd("address.xsd") });
    assertEquals(0, rc);
    assertTrue(new File(out, "example/page/Page.java").isFile());
    assertTrue(new File(out, "example/page/ObjectFactory.java").isFile());
    assertTrue(new File(out, "generated/Address.java").isFile());

    List<String> args = new ArrayList<String>();
    args.add("-d");
    args.add(Files.createTempDirectory("beangen-classes").toString());
    // Files.walk descends into every package folder, so each generated .java file is passed to the
    // compiler.
    args.addAll(Files.walk(out.toPath()).filter(p -> p.toString().endsWith(".java")).map(Object::toString).collect(Collectors.toList()));
    // The null streams make the compiler use System.in, System.out and System.err; 0 means every
    // file compiled.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
  }

  @Test
  public void badSchemaFails() throws Exception
  {
    File out = Files.createTempDirectory("beangen").toFile();
    assertEquals(1, new MDSBeanGenTool().mainMethod(new String[] { "--outputdir", out.getPath(), xsd("bad.xsd") }));
    // The failing run leaves nothing behind in the output folder.
    assertEquals(0, out.list().length);
  }
}
