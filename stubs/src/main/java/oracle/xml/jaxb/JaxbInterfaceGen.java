// Stand-in for the vendor's interface generator: writes the Java types that XJC bound to the
// schema's elements and types (all sources but the object factory and the package info) into the
// output directory, or into a buffer.
package oracle.xml.jaxb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import com.sun.codemodel.CodeWriter;
import com.sun.codemodel.JCodeModel;
import com.sun.codemodel.JPackage;
import com.sun.codemodel.writer.FileCodeWriter;

public class JaxbInterfaceGen
{
  public void setError(JaxbError error)
  {
    _error = error;
  }

  public void setOutputDir(String dir)
  {
    _outputDir = dir;
  }

  public void setBindingSchema(Hashtable binding)
  {
    _binding = binding;
  }

  public void generate() throws IOException
  {
    File dir = new File(_outputDir);
    dir.mkdirs();
    _build(new FileCodeWriter(dir), null);
  }

  public void generate(StringBuffer buffer) throws IOException
  {
    _build(null, buffer);
  }

  /**
   * Returns whether this generator writes the given source file.
   */
  boolean writes(String fileName)
  {
    return !_isFactory(fileName);
  }

  static boolean _isFactory(String fileName)
  {
    return fileName.equals("ObjectFactory.java") || fileName.equals("package-info.java");
  }

  /**
   * Called before the sources are written.
   */
  void prepare()
  {
  }

  JCodeModel getCodeModel()
  {
    return (JCodeModel)_binding.get(JaxbSchemaCompiler.CODE_MODEL);
  }

  private void _build(final CodeWriter files, final StringBuffer buffer) throws IOException
  {
    prepare();
    getCodeModel().build(new CodeWriter()
    {
      public OutputStream openBinary(JPackage pkg, String fileName) throws IOException
      {
        if (!writes(fileName))
          return OutputStream.nullOutputStream();
        if (files != null)
          return files.openBinary(pkg, fileName);
        final String path = (pkg.isUnnamed() ? "" : pkg.name().replace('.', '/') + "/") + fileName;
        return new ByteArrayOutputStream()
        {
          public void close()
          {
            buffer.append("// ").append(path).append('\n').append(toString()).append('\n');
          }
        };
      }

      public void close() throws IOException
      {
        if (files != null)
          files.close();
      }
    });
  }

  private JaxbError _error;
  private String _outputDir = ".";
  private Hashtable _binding;
}
