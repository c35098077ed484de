/*
 * Command-line tool that copies the metadata documents named as leftover arguments from a source
 * to a target, both described in an XML parameter file. main creates the tool, passes the
 * arguments to the inherited mainMethod and exits with the status it returns. doOperation
 * validates the file, reads the source and target settings, builds customization, type and
 * transfer options, then creates one MDS instance over the source and another over the target. The
 * unit list is resolved against the source instance and handed to MDSTransfer.transfer with the
 * target instance. Errors become status 1 after being logged and printed.
 */
package oracle.mds.tools.transfer;

import java.io.File;

import oracle.mds.config.CustConfig;
import oracle.mds.config.TypeConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.exception.MDSException;
import oracle.mds.internal.tools.ParamFileReader;
import oracle.mds.internal.tools.ToolsUtils;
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

public final class MDSTransferTool extends CommandLineTool
{
  private static Options sOptions;
  private static MessageFormatResource sUserMsgResource = 
      new MessageFormatResource("oracle.mds.internal.tools.resource.ToolsResources");
  private static MessageFormatResource sGenericMsgResource = 
      new MessageFormatResource("oracle.mds.internal.MDSMessages");
  
  /**
   * Read by validate when building its error arguments, so it must be set before validate runs.
   */
  private String mParamFile;
  /**
   * These four fields are filled by initializeStores; doOperation may then replace one store with
   * a file-based store opened on a directory.
   */
  private MetadataStore mSourceStore;
  private MetadataStore mTargetStore;
  private String mSourceDir;
  private String mTargetDir;
  
  public static void main(String[] args)
  {
    MDSTransferTool tool = new MDSTransferTool();
    int exitStatus = 0;
    try
    {
      exitStatus = tool.mainMethod(args);
    }
    catch (MDSException ex)
    {
      // An MDSException escaping mainMethod is logged, printed and turned into exit status 1.
      MDSLogger.log(MDSLogger.ERROR, null, ex.getErrorMessage(), null);
      System.err.println(sGenericMsgResource.getMessage("ERROR") + " " +
                         ex.getErrorMessage());
      exitStatus = 1;
    }
    
    // Called on both paths, so the JVM always ends with the computed status.
    System.exit(exitStatus);
  }
  
  protected int doOperation()
  {
    int operationStatus = 0;
    CommandLine cmdLine = this.getCommandLineInstance();
    // Assigned before validate so its messages can include the parameter file path.
    mParamFile = cmdLine.getOptionValue("paramfile");
    try
    {
      ParamFileReader pfReader = new ParamFileReader(mParamFile);
      this.validate(pfReader);
      
      this.initializeStores(pfReader);
      
      CustConfig custConfig = null;
      Element customziationElem = pfReader.getCustomizationElement();
      if (customziationElem != null)
      {
        // Unlike the delete tool there is no fallback: custConfig stays null when all associated
        // documents are included or no customization element exists.
        if(!TransferToolUtil.shouldIncludeAllAssociatedDocs(customziationElem))
        {
          // Only the first cust-config element is used; item(0) is null when none is present.
          Element custConfigElem = (Element)customziationElem.getElementsByTagName("cust-config").
                                         item(0);
          custConfig = TransferToolUtil.getCustConfig(custConfigElem);
        }
      }
      
      TypeConfig typeConfig = TransferToolUtil.getTypeConfig(pfReader.getTypeConfigElement());
      
      TransferOptions option = TransferToolUtil.getTransferOptions(pfReader.getCustomizationElement(),
                                                                   pfReader.getTranslationElement(),
                                                                   pfReader.getExtendedMetadataElement());
      
      // A source directory replaces mSourceStore; the target directory is only looked at when no
      // source directory is given, which matches validate rejecting both together.
      if (mSourceDir != null)
      {
        mSourceStore = new FileMetadataStore(mSourceDir);
      }
      else if (mTargetDir != null)  // create the target directory if it is missing
      {
        // A missing target directory is created, parent directories included, before the file
        // store is opened on it.
        File f = new File(mTargetDir);
        if (!f.exists())
        {
          f.mkdirs();
        }
        mTargetStore = new FileMetadataStore(mTargetDir);        
      }
      // The source instance carries the customization configuration, with mSourceStore in the
      // third argument and null in the fourth.
      MDSInstance mdsInstance = 
      TransferUtil.createMDSInstance(typeConfig, custConfig, mSourceStore, null);
      
      // Leftover arguments name the documents; they are resolved against the source instance.
      TransferUnitList unitList = TransferUnitList.create(mdsInstance, cmdLine.getArgList(), option, true, true);
      // The target instance uses the three-argument overload with no customization configuration.
      MDSInstance targetInstance = 
      TransferUtil.createMDSInstance(typeConfig, null, mTargetStore);
      MDSTransfer mdsTransfer = MDSTransfer.getInstance(mdsInstance);         
      mdsTransfer.transfer(targetInstance, unitList, false);
    }
    catch (MDSException ex)
    {
      MDSLogger.log(MDSLogger.ERROR, null, ex.getErrorMessage(), null);
      System.err.println(sGenericMsgResource.getMessage("ERROR") + " " +
                         ex.getErrorMessage());
      if (ex instanceof TransferException)
      {
        TransferException te = (TransferException)ex;
        // The extra transfer-failure note is printed only when at least one per-unit result
        // carries an exception.
        if (TransferToolUtil.isExceptionExists(te.getTransferUnitResultList()))
        {
          System.err.println(sUserMsgResource.getMessage("NOTE") + " " + 
                             sUserMsgResource.getMessage("TRANSFER_FAILURE_MSG"));
        }
      }
      operationStatus = 1;
    }
    
    // Both outcomes print a closing message to stdout.
    if (operationStatus == 0)
    {
      System.out.println(sUserMsgResource.getMessage("TRANSFER_DONE_MSG"));
    }
    else
    {
      System.out.println(sUserMsgResource.getMessage("TRANSFER_FAIL_MSG"));
    }
    
    return operationStatus;
  }

  protected String getHelpMessageHeader()
  {
    return sUserMsgResource.getMessage("COPYRIGHT");
  }

  protected String getHelpMessageFooter()
  {
    return TransferToolUtil.getMessageFooter(TransferType.TRANSFER_GENERIC);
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
    return "mdstransfer";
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
    mTargetDir = TransferToolUtil.getTargetDir(pfr.getTargetDirElement()); 
    mSourceStore = TransferToolUtil.getSourceStore(pfr.getSourceStoreElement());
    mTargetStore = TransferToolUtil.getTargetStore(pfr.getTargetStoreElement());
    // Only the target must be writable; a read-only source store is accepted.
    if (mTargetStore != null && !mTargetStore.isWritable())
    {
      throw new InvalidParamException("TARGET_STORE_READONLY", new Object[0]);
    }
  }

  private void validate(ParamFileReader pfr) throws MDSException, 
                                                    InvalidParamException, 
                                                    MissingParamException
  {
      // Source and target checks each receive their store element, directory element and parameter
      // file path.
      TransferToolUtil.validateSourceStore(pfr.getSourceStoreElement(), 
                                           pfr.getSourceDirElement(), 
                                           pfr.getParamFile());
      TransferToolUtil.validateTargetStore(pfr.getTargetStoreElement(), 
                                           pfr.getTargetDirElement(), 
                                           pfr.getParamFile());
      // Schema validation runs before the cross-field checks below.
      pfr.validateParamFileWithSchema();
      
      // Rejects a file that names both directories, reporting the file path and both element
      // names.
      if (pfr.getSourceDirElement() != null && pfr.getTargetDirElement() != null )
      {
        throw new InvalidParamException("INVALID_PARAM_COMBINATION", 
                                        new Object[]{mParamFile, "source-dir", "target-dir"});
      }
      if (pfr.getSourceStoreElement() != null && pfr.getTargetStoreElement() != null )
      {
        // Rejects identical source and target store definitions, as judged by ToolsUtils.compare.
        if (ToolsUtils.compare(pfr.getSourceStoreElement(), pfr.getTargetStoreElement()))
        {
          throw new InvalidParamException("SAME_SOURCE_TARGET_STORES", mParamFile);
        }
      }
  }

  static
  {
    // Loads the shared transfer-tool option set once per class load.
    sOptions = TransferToolUtil.getValidOptions();
  }
}
