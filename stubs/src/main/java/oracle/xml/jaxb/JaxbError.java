// Stand-in for the vendor's schema compiler error report: collects the errors and warnings of one
// schema compilation (types 0 fatal, 1 error, 2 warning) and prints them on flushErrors.
package oracle.xml.jaxb;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import com.sun.tools.xjc.api.ErrorListener;

import org.xml.sax.SAXParseException;

public class JaxbError implements ErrorListener
{
  public static final int FATAL = 0;
  public static final int ERROR = 1;
  public static final int WARNING = 2;

  public void setErrorStream(PrintWriter out)
  {
    _out = out;
  }

  public void showWarnings(boolean show)
  {
    _showWarnings = show;
  }

  /**
   * Records an error given by its code alone.
   */
  public void error0(int code, int type)
  {
    _add(type, "JAXB-" + code + ": the Java sources could not be generated");
  }

  public int getNumMessages()
  {
    return _types.size();
  }

  public int getMessageType(int i)
  {
    return ((Integer)_types.get(i)).intValue();
  }

  /**
   * Prints the messages not printed yet to the error stream.
   */
  public void flushErrors()
  {
    if (_out == null)
      return;
    for (; _flushed < _texts.size(); _flushed++)
      _out.println(_texts.get(_flushed));
    _out.flush();
  }

  public void fatalError(SAXParseException e)
  {
    _add(FATAL, e);
  }

  public void error(SAXParseException e)
  {
    _add(ERROR, e);
  }

  public void warning(SAXParseException e)
  {
    if (_showWarnings)
      _add(WARNING, e);
  }

  public void info(SAXParseException e)
  {
  }

  private void _add(int type, SAXParseException e)
  {
    String where = e.getSystemId() == null ? "" :
      e.getSystemId() + ":" + e.getLineNumber() + ":" + e.getColumnNumber() + ": ";
    _add(type, where + e.getMessage());
  }

  private void _add(int type, String text)
  {
    _types.add(Integer.valueOf(type));
    _texts.add((type == WARNING ? "Warning: " : "Error: ") + text);
  }

  private PrintWriter _out;
  private boolean _showWarnings;
  private int _flushed;
  private final List _types = new ArrayList();
  private final List _texts = new ArrayList();
}
