/*
 * Command-line tool that deletes the metadata documents named as leftover arguments from a store
 * described in an XML parameter file. main creates the tool, hands the arguments to the inherited
 * mainMethod, and exits the JVM with the status it returns. doOperation reads and checks the
 * parameter file, resolves the store, builds an MDS instance from type and customization
 * configuration, and deletes the listed units through MDSTransfer. Any MDSException is reported on
 * stderr and gives status 1.
 */
package oracle.mds.tools.delete;

import oracle.mds.config.CustClassListMapping;
import oracle.mds.config.CustConfig;
import oracle.mds.config.TypeConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.exception.MDSException;
import oracle.mds.internal.tools.ParamFileReader;
import oracle.mds.internal.tools.transfer.TransferToolUtil;
import oracle.mds.internal.transfer.TransferUtil;
import oracle.mds.internal.util.MDSLogger;
import oracle.mds.persistence.MetadataStore;
import oracle.mds.persistence.stores.file.FileMetadataStore;
import oracle.mds.tools.CommandLineTool;
import oracle.mds.tools.InvalidParamException;
import oracle.mds.tools.MissingParamException;
import oracle.mds.transfer.MDSTransfer;
import oracle.mds.transfer.TransferException;
import oracle.mds.transfer.TransferOptions;
import oracle.mds.transfer.TransferType;
import oracle.mds.transfer.TransferUnitList;
import oracle.mds.util.MessageFormatResource;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.w3c.dom.Element;

public final class MDSDeleteTool extends CommandLineTool
{
  /**
   * Filled once by the static initializer from the shared transfer-tool option set and handed out
   * by getValidOptions.
   */
  private static Options sOptions;
  private static MessageFormatResource sUserMsgResource = 
      new MessageFormatResource("oracle.mds.internal.tools.resource.ToolsResources");
  private static MessageFormatResource sGenericMsgResource = 
      new MessageFormatResource("oracle.mds.internal.MDSMessages");
  
  /**
   * Set by initializeStores; when mSourceDir is non-null, doOperation uses it instead of
   * mSourceStore.
   */
  private String mParamFile;
  private MetadataStore mSourceStore;
  private String mSourceDir;
  
  public static void main(String[] args)
  {
    MDSDeleteTool tool = new MDSDeleteTool();
    int exitStatus = 0;
    try
    {
      // An MDSException escaping mainMethod is logged, printed with the localized error prefix and
      // turned into exit status 1.
      exitStatus = tool.mainMethod(args);
    }
    catch (MDSException ex)
    {
      MDSLogger.log(MDSLogger.ERROR, null, ex.getErrorMessage(), null);
      System.err.println(sGenericMsgResource.getMessage("ERROR") + " " +
                         ex.getErrorMessage());
      exitStatus = 1;
    }
    
    // Reached on both paths, so the process always ends with the computed status rather than
    // returning.
    System.exit(exitStatus);
  }
  
  protected int doOperation()
  {
    int operationStatus = 0;
    CommandLine cmdLine = this.getCommandLineInstance();
    mParamFile = cmdLine.getOptionValue("paramfile");
    TransferUnitList unitList = null;
    try
    {
      ParamFileReader pfReader = new ParamFileReader(mParamFile);
      // Schema and store checks run before initializeStores, so a malformed parameter file fails
      // before any store object is built.
      this.validate(pfReader);
      
      this.initializeStores(pfReader);
      MetadataStore sourceStore = null;
      // A source directory takes priority: a file-based store is opened on it and the configured
      // mSourceStore is ignored.
      if (mSourceDir != null)
      {
        sourceStore = new FileMetadataStore(mSourceDir);
      }
      else
      {
        sourceStore = mSourceStore;
      }
      
      CustConfig custConfig = null;
      Element customziationElem = pfReader.getCustomizationElement();
      if (customziationElem != null)
      {
        // When the customization element asks for all associated documents, custConfig stays null
        // here and gets the empty fallback below.
        if(!TransferToolUtil.shouldIncludeAllAssociatedDocs(customziationElem))
        {
          // Only the first cust-config child is read; item(0) yields null when there is none.
          Element custConfigElem = (Element)customziationElem.getElementsByTagName("cust-config").
                                         item(0);
          custConfig = TransferToolUtil.getCustConfig(custConfigElem);
        }
      }
      
      // Guarantees createMDSInstance always receives a non-null CustConfig, built from a null
      // mapping array.
      if (custConfig == null)
      {
        custConfig =  new CustConfig((CustClassListMapping[])null);
      }
      
      TypeConfig typeConfig = TransferToolUtil.getTypeConfig(pfReader.getTypeConfigElement());
      TransferOptions option = TransferToolUtil.getTransferOptions(pfReader.getCustomizationElement(),
                                                                   pfReader.getTranslationElement(),
                                                                   pfReader.getExtendedMetadataElement());
      // The chosen store goes in the last argument with null in the third, unlike the transfer
      // tool, which passes its source store third.
      MDSInstance mdsInstance = TransferUtil.createMDSInstance(typeConfig,custConfig,null,sourceStore);
      // The leftover command-line arguments are the document names resolved into units.
      unitList = TransferUnitList.create(mdsInstance, cmdLine.getArgList(), option, true, true);
      MDSTransfer mdsTransfer = MDSTransfer.getInstance(mdsInstance);         
      mdsTransfer.delete(unitList, false);
    }
    catch (MDSException ex)
    {
      MDSLogger.log(MDSLogger.ERROR, null, ex.getErrorMessage(), null);
      System.err.println(sGenericMsgResource.getMessage("ERROR") + " " +
                         ex.getErrorMessage());
      // Only a TransferException whose per-unit results carry an exception gets the extra note
      // about the delete failure.
      if (ex instanceof TransferException)
      {
        TransferException te = (TransferException)ex;
        if (TransferToolUtil.isExceptionExists(te.getTransferUnitResultList()))
        {
          System.err.println(sUserMsgResource.getMessage("NOTE") + " " + 
                             sUserMsgResource.getMessage("DELETE_FAILURE_MSG"));
        }
      }
      operationStatus = 1;
    }
    
    // Both outcomes print a closing message to stdout, after any error text on stderr.
    if (operationStatus == 0)
    {
      System.out.println(sUserMsgResource.getMessage("DELETE_DONE_MSG"));
    }
    else
    {
      System.out.println(sUserMsgResource.getMessage("DELETE_FAIL_MSG"));
    }
    
    return operationStatus;
  }

  protected String getHelpMessageHeader()
  {
    return sUserMsgResource.getMessage("COPYRIGHT");
  }

  protected String getHelpMessageFooter()
  {
    return TransferToolUtil.getMessageFooter(TransferType.DELETE);
  }

  protected String getLeftOverArgsName()
  {
    return sUserMsgResource.getMessage("XML_DOC");
  }

  protected String getLeftOverArgsDescription()
  {
    return sUserMsgResource.getMessage("XML_DOC_DESC");
  }

  protected String getToolName()
  {
    return "mdsdelete";
  }

  protected Options getValidOptions()
  {
    return sOptions;
  }

  protected void validateOptions() throws InvalidParamException,
                                          MissingParamException
  {
    TransferToolUtil.validateOptions(this.getCommandLineInstance());
  }

  private void initializeStores(ParamFileReader pfr) throws MDSException, InvalidParamException, MissingParamException
  {
    mSourceDir = TransferToolUtil.getSourceDir(pfr.getSourceDirElement());
    mSourceStore = TransferToolUtil.getSourceStore(pfr.getSourceStoreElement());
    // A configured store that is not writable is rejected before anything is deleted; a source
    // directory is not checked here.
    if (mSourceStore != null && !mSourceStore.isWritable())
    {
      throw new InvalidParamException("SOURCE_STORE_READONLY", new Object[0]);
    }
  }

  private void validate(ParamFileReader pfr) throws MDSException, 
                                                    InvalidParamException, 
                                                    MissingParamException
  {
      // The store check gets both the store and directory elements plus the parameter file path.
      TransferToolUtil.validateSourceStore(pfr.getSourceStoreElement(), 
                                           pfr.getSourceDirElement(), 
                                           pfr.getParamFile());
      pfr.validateParamFileWithSchema();
  }

  static
  {
    sOptions = TransferToolUtil.getValidOptions();
  }
}
