package oracle.mds.internal.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * The characters of a Reader as bytes in the given encoding. The text is read on the first read;
 * an encoding named in its XML declaration is changed to the one given.
 */
public class ReaderInputStream extends InputStream
{
  public ReaderInputStream(Reader reader, String charset)
  {
    mReader = reader;
    mCharset = Charset.forName(charset);
  }

  public int read() throws IOException
  {
    return getBytes().read();
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    return getBytes().read(b, off, len);
  }

  public int available() throws IOException
  {
    return getBytes().available();
  }

  public void close() throws IOException
  {
    mReader.close();
  }

  private InputStream getBytes() throws IOException
  {
    if (mBytes == null)
    {
      StringBuilder sb = new StringBuilder();
      char[] buf = new char[4096];
      int n;
      while ((n = mReader.read(buf)) != -1)
      {
        sb.append(buf, 0, n);
      }
      String text = sb.toString();
      if (text.startsWith("<?xml"))
      {
        int end = text.indexOf("?>");
        if (end != -1)
        {
          text = text.substring(0, end).replaceFirst("encoding\\s*=\\s*([\"'])[^\"']*\\1",
                                                     "encoding=\"" + mCharset.name() + "\"") +
            text.substring(end);
        }
      }
      mBytes = new ByteArrayInputStream(text.getBytes(mCharset));
    }
    return mBytes;
  }

  private final Reader mReader;
  private final Charset mCharset;
  private InputStream mBytes;
}
