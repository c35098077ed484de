package oracle.mds.tools.bean;

import java.io.File;
import java.io.PrintWriter;
import java.util.Hashtable;

import oracle.mds.exception.MDSException;
import oracle.mds.internal.util.MDSLogger;
import oracle.mds.tools.CommandLineTool;
import oracle.mds.tools.InvalidParamException;
import oracle.mds.tools.MissingParamException;
import oracle.mds.util.MessageFormatResource;
import oracle.xml.jaxb.JaxbError;
import oracle.xml.jaxb.JaxbInterfaceGen;
import oracle.xml.jaxb.JaxbSchemaCompiler;
import oracle.xml.jaxb.JaxbSourceGen;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Bean Gen Tool.
 *
 */
public class MDSBeanGenTool extends CommandLineTool
{

  /**
   * Main entry point to this tool.
   * 
   * @param args command line arguments
   */
  public static void main(String[] args)
  {
    MDSBeanGenTool beangen = new MDSBeanGenTool();
    int retCode = 0;
    try
    {
      retCode = beangen.mainMethod(args);
    }
    catch (MDSException e)
    {
      // log message to logging config, more information
      MDSLogger.log(MDSLogger.ERROR, null, e.getErrorMessage(), null);
      // console message
      System.err.println(sGenericMsgResource.getMessage("ERROR") + " " + e.getErrorMessage());
      retCode = 1;
    }
    // Every path exits the JVM: with 1 after an MDSException, otherwise with doOperation's code.
    System.exit(retCode);
  }

  /**
   * Does work.
   * 
   * @see oracle.mds.tools.CommandLineTool#doOperation()
   */
  protected int doOperation()
  {
    int retCode = 0;
  
    CommandLine commandLine = getCommandLineInstance();
    
    // Get outputdir
    if (commandLine.hasOption("outputdir"))
        mOutputDir = commandLine.getOptionValue("outputdir");
    // Get verbose
    mVerbose = commandLine.hasOption("verbose");
    
    // The loop sits inside the try, so the first schema that fails stops the remaining schemas
    // from being processed.
    try
    {
      String[] schemaFiles = commandLine.getArgs();
      for (int i=0;i<schemaFiles.length;i++)
      {
        generate(schemaFiles[i]);
      }
    }
    catch (MDSException e)
    {
      // log message to logging config, more information
      MDSLogger.log(MDSLogger.ERROR, null, e.getErrorMessage(), null);
      // console message
      System.err.println(sGenericMsgResource.getMessage("ERROR") + " " + e.getErrorMessage());
      retCode = 1;
    }
    // Exactly one of the done or fail messages is always printed.
    if (retCode == 0)
    {
      System.out.println(sUserMsgResource.getMessage("BEAN_GEN_DONE_MSG"));
    }
    else
    {
      System.out.println(sUserMsgResource.getMessage("BEAN_GEN_FAIL_MSG"));
    }
    return retCode;
  }

  /**
   * Returns help message header.
   * @see oracle.mds.tools.CommandLineTool#getHelpMessageHeader()
   */
  protected String getHelpMessageHeader()
  {
    return sUserMsgResource.getMessage("COPYRIGHT");
  }

  /**
   * Returns help message footer
   *
   * @see oracle.mds.tools.CommandLineTool#getHelpMessageFooter()
   */
  protected String getHelpMessageFooter()
  {
    return "";
  }

  /**
   * Returns left over arg name (human readable schema_file)
   *
   * @see oracle.mds.tools.CommandLineTool#getLeftOverArgsName()
   */
  protected String getLeftOverArgsName()
  {
    return sUserMsgResource.getMessage("SCHEMA_FILES");
  }

  /**
   * Returns left over arg description
   * 
   * @see oracle.mds.tools.CommandLineTool#getLeftOverArgsDescription()
   */
  protected String getLeftOverArgsDescription()
  {
    return sUserMsgResource.getMessage("SCHEMA_FILES_DESC");
  }
  
  /**
   * Returns tool name.
   * @see oracle.mds.tools.CommandLineTool#getToolName()
   */
  protected String getToolName()
  {
    return "mdsbeangen";
  }
  
  /**
   * Returns common options.
   * @see oracle.mds.tools.CommandLineTool#getValidOptions()
   */
  protected Options getValidOptions()
  {
    // Options are built once and shared by all instances. The base class calls this several times
    // per run and relies on the "help" long option existing.
    if (sOptions == null)
      sOptions = createValidOptions();
    return sOptions;
  }

  /**
   * Checks option validity.
   * @see oracle.mds.tools.CommandLineTool#validateOptions()
   */
  protected void validateOptions()
    throws InvalidParamException, MissingParamException
  {
    // aborts the operation if no arguments left
    if (getCommandLineInstance().getArgList().size() == 0)
      throw new MissingParamException("NO_SCHEMA_FILES_FOUND");
  }

  /**
   * Creates valid options.
   *
   * @return options
   */
  private Options createValidOptions()
  {
    Options options = new Options();

    // OptionBuilder keeps static state until create(), so each option's calls must finish with
    // create() before the next option starts. No short names are set, so help uses the
    // long-option-only layout. Long names are lowercase to match the lowercased input.
    OptionBuilder.withArgName(sUserMsgResource.getMessage("OUTPUT_DIR_ARG_NAME"));
    OptionBuilder.withLongOpt("outputdir");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription(sUserMsgResource.getMessage("OUTPUT_DIR_USAGE"));
    Option optionOutputDir = OptionBuilder.create();

    OptionBuilder.withLongOpt("help");
    OptionBuilder.withDescription(sUserMsgResource.getMessage("HELP_USAGE"));
    Option optionHelp = OptionBuilder.create();

    OptionBuilder.withLongOpt("verbose");
    OptionBuilder.withDescription(sUserMsgResource.getMessage("VERBOSE_USAGE"));
    Option optionVerbose = OptionBuilder.create();

    options.addOption(optionHelp);
    options.addOption(optionVerbose);
    options.addOption(optionOutputDir);

    return options;
  }

  /**
   * Generates the bean sources for the input schema.
   */
  private void generate(String schemaFile) throws MDSException
  {
    JaxbError jaxbError = new JaxbError();
    // where do we want error msgs
    jaxbError.setErrorStream(new PrintWriter(System.err));
    // show warnings
    jaxbError.showWarnings(true);
    try
    {
      JaxbSchemaCompiler compiler = new JaxbSchemaCompiler();
      compiler.setError(jaxbError);
      compiler.setTargetPkg("");
      // get bindings for schema
      Hashtable bindingSchema = compiler.compile((new File(schemaFile)).getAbsoluteFile().toURL());
      // interface generator
      JaxbInterfaceGen interfaceGen = new JaxbInterfaceGen();
      interfaceGen.setError(jaxbError);
      interfaceGen.setOutputDir(mOutputDir);
      interfaceGen.setBindingSchema(bindingSchema);
      // generate interface in given directory
      // if verbose then generates a string buffer with the generated code
      if (mVerbose)
      {
        StringBuffer buff = new StringBuffer();    
        interfaceGen.generate(buff);
        System.out.println(buff.toString());
      }
      else
      {
        interfaceGen.generate();
      }
      // Source Generator
      JaxbSourceGen sourceGen = new JaxbSourceGen();
      sourceGen.setError(jaxbError);
      sourceGen.setOutputDir(mOutputDir);
      // schema location uses forward slashes
      sourceGen.setSchemaLocation((new File(schemaFile)).getCanonicalPath().replace(System.getProperty("file.separator").charAt(0),'/'));
      sourceGen.setBindingSchema(bindingSchema);
      // if verbose then generates a string buffer with the generated code
      if (mVerbose)
      {
        StringBuffer buff = new StringBuffer();    
        sourceGen.generate(buff);
        System.out.println(buff.toString());
      }
      else
      {
        sourceGen.generate();
      }
    }
    catch (Exception e)
    {
      // report the exception as a jaxb error
      jaxbError.error0(32009, 0);
    }
    int count = jaxbError.getNumMessages();
    if (count == 0)
    {
      return;
    }
    
    try
    {
      jaxbError.flushErrors();
    }
    catch (Exception e)
    {
    }
    // Only type 0 or 1 messages fail the schema. Other messages, such as the shown warnings, are
    // printed but let generation count as done.
    for (int i = 0; i < count; i++)
    {
      int type = jaxbError.getMessageType(i);

      // message types 0 and 1 abort processing of the schema
      if (type == 0 || type == 1)
      {
        throw new MDSException("FAILED_TO_PROCESS_SCHEMA", new Object[] { schemaFile });
      }
    }
  }

  /** resource for user facing messages */
  private static MessageFormatResource sUserMsgResource = new MessageFormatResource("oracle.mds.internal.tools.resource.ToolsResources");
  /** resource for internal error messages */
  private static MessageFormatResource sGenericMsgResource = new MessageFormatResource("oracle.mds.internal.MDSMessages");

  // options
  private static Options sOptions;
  /**
   * This defaults to the working directory when --outputdir is absent.
   */
  private String mOutputDir = ".";
  private boolean mVerbose = false;
}
