package oracle.mds.tools;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import oracle.mds.exception.MDSException;
import oracle.mds.internal.tools.transfer.CommandLineHelpFormatter;
import oracle.mds.internal.util.MDSLogger;
import oracle.mds.internal.util.StringUtil;
import oracle.mds.util.MessageFormatResource;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * Base class for a standalone MDS command line tool. This class uses <b>Commons 
 * CLI</b> to process arguments, validate options and create usage messages.
 *
 */
public abstract class CommandLineTool
{
  // line width
  private static final int WIDTH = 80;
    
  /**
   * Prints tool help message.
   */
  public void printHelpMessage(PrintWriter pw)
  {
    // A null writer falls back to a new writer on System.out, so callers can pass null to get
    // console output.
    if (pw != null)
    {
      // header
      printTokens(pw, new StringTokenizer(getHelpMessageHeader(), "\n", true));
      pw.println();
      pw.println();

      // synopsis
      HelpFormatter formatter = new CommandLineHelpFormatter();

      String argName = new StringBuffer("<").append(getLeftOverArgsName()).append(">").toString();
  
      formatter.printUsage(pw, WIDTH, new StringBuffer(String.valueOf(getToolName())).append(" ").append(argName).toString(), getValidOptions());
      
      boolean hasShortOption = hasShortOption(getValidOptions());
      pw.println();

      // end of line padding
      int eolPad = 0;
      
      // Options are measured before any padding is chosen, because the "<args>" pseudo option and
      // the real options must end in the same column. For example, with "outputdir" (9) and an arg
      // name of 3 characters, this is 12 + 5 = 17.
      int optionLength = getMaxOptionLength(getValidOptions());

      // begin options
      int optionIndentation = 3;

      // Without short options there is no "-o, " prefix. The 3 extra blanks keep the pseudo option
      // at the indent the formatter gives the long options.
      int leftPad = 1;
      // long opt col padding
      if (optionLength < argName.length())
      {
        // the max option length is less than the length of the pseudo
        // option, so indent the options to align with the pseudo option
    	  optionIndentation += argName.length() - optionLength;
    	  if (hasShortOption)
    	    optionIndentation -= 3;
    	
        eolPad = 3;
      }
      else
      {
        // The argument name is padded out to the option column. For example, optionLength 17 and
        // "<files>" (7) give 17 - 7 + 3 = 13 blanks, plus 3 when short options exist.
        eolPad = optionLength - argName.length() + 3;
        if (hasShortOption)
          eolPad += 3;
      }
      if (!hasShortOption)
        leftPad += 3; // add blanks for "-o, "
      
      String pseudoOption = new StringBuffer(String.valueOf(StringUtil.createPadding(leftPad))).append(argName).append(StringUtil.createPadding(eolPad)).toString();
      pw.print(pseudoOption);

      // make sure the pseudo option description aligns with others
      String optionDesc = getLeftOverArgsDescription();
      // The delimiter is returned as a token, so each newline in the description is seen. Each
      // following line is indented by the full pseudo option width, so wrapped lines stay under
      // the first line's text.
      StringTokenizer st = new StringTokenizer(optionDesc, "\n", true);
      while (st.hasMoreTokens())
      {
        String token = st.nextToken();
        if (token.equals("\n"))
        {
          pw.println();
          pw.print(StringUtil.createPadding(pseudoOption.length()));
        }
        else
          pw.print(token);
      }
      pw.println();

      // This must run after the pseudo option is printed so that it appears first in the option
      // list. optionIndentation shifts the real options to match its column.
      formatter.printOptions(pw, WIDTH, getValidOptions(), 1, optionIndentation);

      // footer
      printTokens(pw, new StringTokenizer(getHelpMessageFooter(), "\n", true));
      
      // Flushing is required because printHelpMessage() hands over an unflushed writer on
      // System.out.
      pw.flush();
    }
    else
      printHelpMessage();
  }
  
  /**
   * Prints tool usage message.
   */
  public void printHelpMessage()
  {
    printHelpMessage(new PrintWriter(System.out));
  }

  /**
   * Performs the tool's business logic.
   */
  protected abstract int doOperation();

  /**
   * Help message header.
   */
  protected abstract String getHelpMessageHeader();

  /**
   * Help message footer. 
   */
  protected abstract String getHelpMessageFooter();
  
  /**
   * Returns the tool name.
   */
  protected abstract String getToolName();

  /**
   * Returns the left over arguments name.
   */
  protected abstract String getLeftOverArgsName();

  /**
   * Returns the left over arguments description.
   */
  protected abstract String getLeftOverArgsDescription();

  /**
   * Returns tool options. Subclasses are responsible for adding all options.
   */
  protected abstract Options getValidOptions();

  /**
   * Tool specific option validation.
   */
  protected abstract void validateOptions() 
    throws MissingParamException, InvalidParamException;
    
  /**
   * Returns command line.
   */
  protected final CommandLine getCommandLineInstance()
  {
	// This is null until mainMethod has parsed the arguments. Subclasses should only call it from
	// validateOptions or doOperation.
	return mCommandLine;
  }

  /**
   * Parses command-line arguments.
   */
  protected final int mainMethod(String[] arguments)
    throws MDSException, MissingParamException, InvalidParamException
  {
    int retCode = 0; // success

    // Options are matched case-sensitively, so lowercase every argument
    // that starts with "-" to allow case-insensitive option names
    
    int len = arguments.length;
    // Lowercasing is done in place, so the caller's array is changed. It also applies to any value
    // or file name that starts with "-".
    for (int i=0; i<len; i++)
    {
      if (arguments[i].startsWith("-"))
        arguments[i] = arguments[i].toLowerCase();
    }
    
    CommandLineParser parser = new PosixParser();
    try 
    {
      // The resource bundle is initialised inside the try, so a missing bundle is reported as
      // MISSING_RESOURCE_BUNDLE rather than escaping.
      MDSException.init("oracle.mds.exception.MDSResources");
      mCommandLine = parser.parse(getValidOptions(), arguments);
    }
    catch (ParseException e) 
    {
      throw new MDSException(e, "PARSER_FAIL", null, null, null);
    } 
    catch (MissingResourceException e) 
    {
      throw new MDSException("MISSING_RESOURCE_BUNDLE");
    }
    
    // IF
    // a) no arguments are passed or
    // b) command line using --help is found
    // THEN print usage
    if ((mCommandLine.getOptions().length == 0 && mCommandLine.getArgList().size() == 0) 
      || mCommandLine.hasOption("help"))
    {
      printHelpMessage();
      return 0;
    }

    // Validation runs only after the help check, so "--help" alone never reaches subclass
    // validation.
    validateOptions();
    
    retCode = doOperation();

    // The log file note is printed even when doOperation returned a failure code.
    String logFileInfo = getLogFileInfo();
    if (logFileInfo != null)
      System.out.println(logFileInfo);
    
    return retCode;
  }

  /**
   * Returns a message naming the logging configuration file, or null.
   */
  private String getLogFileInfo()
  {
    String logFileInfo = null;

    try
    {
      String logConfigPropVal = 
        System.getProperty("java.util.logging.config.file");
      if (logConfigPropVal != null)
      {
        File logFile = new File(logConfigPropVal);
        // The note is shown only when the property is set and the file exists. A failure to
        // resolve the canonical path is logged as a warning and yields null.
        if (logFile.exists())
        {
          logFileInfo = new StringBuffer("\n").append(sUserMsgResource.getMessage("LOGFILE_USAGE", logFile.getCanonicalPath())).toString();
        }
      }
    }
    catch (IOException e)
    {
      MDSLogger.log(MDSLogger.WARNING, null, e.getMessage(), null);
    }
    
    return logFileInfo;
  }
  
  /**
   * Returns the length of the longest option.
   */
  private int getMaxOptionLength(Options options)
  {
    // With no options this returns -1 + 5 = 4.
    int maxOptLen = -1;

    Collection opts = options.getOptions();
    Iterator iter = opts.iterator();
    while (iter.hasNext())
    {
      Option o = (Option) iter.next();
      
      // long option name plus argument name
      int len = o.getLongOpt().length();
      if (o.hasArgName())
        len += o.getArgName().length();
      
      if (maxOptLen < len)
        maxOptLen = len;
    }

    // return an additional 5 chars - 3 chars for (-o, ) and 2 chars for spaces
    return maxOptLen + 3 + 2;
  }

  /**
   * Checks if we have short options.
   */
  private boolean hasShortOption(Options options)
  {
    Collection opts = options.getOptions();
    Iterator iter = opts.iterator();
    while (iter.hasNext())
    {
      Option o = (Option) iter.next();
      // A single blank short name counts as having no short name.
      if (o.getOpt() != null && !o.getOpt().equals(" "))
        return true;
    }
    return false;
  }

  /**
   * Prints tokens to PrintWriter.
   */
  private void printTokens(PrintWriter pw, StringTokenizer tokens)
  {
    while (tokens.hasMoreTokens())
    {
      String token = tokens.nextToken();
      if (token.equals("\n"))
        pw.println();
      else

        pw.print(token);
    }
  }
  
  /** resource */
  private final static MessageFormatResource sUserMsgResource = new MessageFormatResource("oracle.mds.internal.tools.resource.ToolsResources");

  // command line instance
  private CommandLine mCommandLine;
}
