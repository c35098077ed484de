package oracle.mds.internal.tools.transfer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import oracle.mds.config.CustConfig;
import oracle.mds.config.MetadataStoreConfig;
import oracle.mds.config.TypeConfig;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSExceptionList;
import oracle.mds.persistence.MetadataStore;
import oracle.mds.tools.InvalidParamException;
import oracle.mds.tools.MissingParamException;
import oracle.mds.transfer.CustOption;
import oracle.mds.transfer.ExtendedMetadataOption;
import oracle.mds.transfer.TransOption;
import oracle.mds.transfer.TransferOption;
import oracle.mds.transfer.TransferOptions;
import oracle.mds.transfer.TransferType;
import oracle.mds.transfer.TransferUnitResult;
import oracle.mds.util.MessageFormatResource;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers that turn parameter-file DOM elements and command-line input into transfer
 * settings.
 */
public final class TransferToolUtil
{
  
  private TransferToolUtil()
  {
  }

  //--------------------------------------------------------------------------
  // Public Static Methods
  //--------------------------------------------------------------------------

  public static boolean isExceptionExists(Collection unitResults)
  {
    // Stops at the first unit with a non-empty list of either kind; an empty collection yields
    // false.
    boolean bException = false, bTransferOptionException = false;
    MDSExceptionList exList = null;

    for (Iterator itr = unitResults.iterator(); itr.hasNext(); )
    {
      TransferUnitResult curUnitResult = (TransferUnitResult)itr.next();
      exList = curUnitResult.getExceptionList();
      if (exList != null && exList.getExceptions().size() > 0)
      {
        bException = true;
        break;
      }

      exList = curUnitResult.getTransferOptionExceptionList();
      if (exList != null && exList.getExceptions().size() > 0)
      {
        bTransferOptionException = true;
        break;
      }
    }

    return (bException || bTransferOptionException);
  }

  /**
    *
    * @method getCustConfig This method returns the Cust Config class. It has compatibility
    * with Metadata Store methods
    * @input custConfig attribute with its children
    * @throws MDSException thrown when unable to get the Cust Config
    */
  public static CustConfig getCustConfig(Element custConfig) throws MDSException
  {
    CustConfig oCustConfig = null;
    if (custConfig != null)
      oCustConfig = new CustConfig(custConfig);

    return oCustConfig;
  }

  /**
    *
    * @method getMessageFooter will attach all the documents' path and whether it is customization or translation
    * it will attach to the enclosing command being called, either mdstransfer or mdsdelete
    * @return String version of the footer
    * @input the {@link TransferType} performed, which is either TRANSFER or DELETE
    */
  public static String getMessageFooter(TransferType transferType)
  {
    String messageDocPath = null;
    String commandStr = "mdstransfer";
    // On Windows the example path gets a "c:" drive prefix.
    if (System.getProperty("os.name").toLowerCase().startsWith("win"))
      messageDocPath = new StringBuffer("--paramfile c:").append(PARAMFILE_EXAMPLE).toString();
    else
      messageDocPath = new StringBuffer("--paramfile ").append(PARAMFILE_EXAMPLE).toString();

    if (transferType == TransferType.DELETE)
      commandStr = "mdsdelete";

    StringBuffer footerWriter = new StringBuffer(500);

    boolean addExampleHeader = true;
    int i=1;
    String docPath = "";
    while (true)
    {
      // Keys run DOCPATH1, DOCPATH2, …; the first missing number ends the list, so later keys
      // after a gap are never shown.
      String docPathKey = new StringBuffer(DOC_PATH).append(i++).toString();
      try
      {
        docPath = USER_MSG_RESOURCE.getMessage(docPathKey);
      }
      catch (MissingResourceException mre)
      {
        // no more examples; finish with the sample parameter file hint
        footerWriter.append(new StringBuffer("\n").append(USER_MSG_RESOURCE.getMessage("SAMPLE_PARAMFILE_HELP_MSG", "mds"+File.separator+"bin")).toString());
        footerWriter.append("\n");
        break;
      }

      // With no DOCPATH1 at all, neither the header nor any example is written; only the
      // sample-paramfile hint is.
      if (addExampleHeader)
      {
        footerWriter.append("\n");
        footerWriter.append(USER_MSG_RESOURCE.getMessage("EXAMPLES"));
        footerWriter.append("\n");
        footerWriter.append("\n");
        addExampleHeader = false;
      }

      // append example's header
      footerWriter.append(i-1);
      // i was already incremented when the key was built, so the example number printed just
      // before this is i-1.
      footerWriter.append(". ");
      footerWriter.append(commandStr);
      footerWriter.append(' ');
      footerWriter.append(docPath);
      footerWriter.append(' ');
      footerWriter.append(messageDocPath);
      footerWriter.append("\n");

      // append example's description
      try
      {
        // Description key is the doc key plus "_DESC", e.g. "DOCPATH2_DESC"; a missing one leaves
        // the example without a description.
        String desc = USER_MSG_RESOURCE.getMessage(new StringBuffer(docPathKey).append('_').append(DESC).toString());
        if (desc != null)
        {
          footerWriter.append(LPAD);
          footerWriter.append('-');
          footerWriter.append(' ');
          for (StringTokenizer strToken = new StringTokenizer(desc, "\n");
              strToken.hasMoreTokens();) // to put padding for line that wraps
          {
            // Each embedded newline starts a new footer line; lines after the first get five
            // spaces of indent.
            footerWriter.append(strToken.nextToken());
            footerWriter.append("\n");

            if (strToken.hasMoreTokens())
              footerWriter.append("     ");
          }
        }
      }
      catch (MissingResourceException mre)
      {
        // ignore
      }
    }
    return footerWriter.toString();
  }


  /**
    *
    * @method getSourceDir get the source directory, which is the package of resources stored in directory
    * @param sourceDirElement is the element holding the directory in its value attribute
    * @throws MissingParamException thrown when the value attribute is missing
    */
  public static String getSourceDir(Element sourceDirElement) throws MissingParamException
  {
    String dir = null;
    if (sourceDirElement != null)
    {
      // An absent element returns null, but a present element without a value attribute is an
      // error.
      if ( ! sourceDirElement.hasAttribute("value"))
        throw new MissingParamException("ERROR_MISSING_PROP_VALUE", new Object[] { "source-dir" });

      dir = sourceDirElement.getAttribute("value");
    }

    return dir;
  }

  /**
    *
    * @method getSourceStore will create Metadata Store class
    * @input element of store which conforms to XSD
    * @throws MDSException thrown when unable to create Metadata Store
    */
  public static MetadataStore getSourceStore(Element sourceStoreElement) throws MDSException, MissingParamException
  {
    MetadataStore sourceStore = null;
    // The store config comes from the first element child; text and comment nodes before it are
    // skipped.
    if (sourceStoreElement != null)
      sourceStore = MetadataStore.create(new MetadataStoreConfig(getFirstElement((sourceStoreElement).getChildNodes())));

    return sourceStore;
  }

  /**
    *
    * @method getTargetDir get the target directory, which is the package of resources stored in directory
    * @param targetDirElement is the element holding the directory in its value attribute
    * @throws MissingParamException thrown when the value attribute is missing
    */
  public static String getTargetDir(Element targetDirElement) throws MissingParamException
  {
    String dir = null;
    if (targetDirElement != null)
    {
      if ( ! targetDirElement.hasAttribute("value"))
        throw new MissingParamException("ERROR_MISSING_PROP_VALUE", new Object[] { "target-dir" });

      dir = targetDirElement.getAttribute("value");
    }

    return dir;
  }
  
  /**
    *
    * @method getTargetStore will create Metadata Store class
    * @input element of store which conforms to XSD
    * @throws MDSException thrown when unable to create Metadata Store
    */
  public static MetadataStore getTargetStore(Element targetStoreElement) throws MDSException, MissingParamException
  {
    MetadataStore targetStore = null;
    if (targetStoreElement != null)
      targetStore = MetadataStore.create(new MetadataStoreConfig(getFirstElement((targetStoreElement).getChildNodes())));

    return targetStore;
  }
  
  /**
    *
    * @method getTransferOptions builds the {@link TransferOptions} that govern which related
    * documents will be transferred
    * @input custConfig, transConfig and metadataConfig elements
    * @return TransferOptions, or null if no option applies
    */
  public static TransferOptions getTransferOptions(Element custConfig, Element transConfig, Element metadataConfig) throws MDSException
  {
    TransferOptions transferOptions = null;
    // Order matters: the translation option must be settled before the customization option, which
    // is given it (possibly null).
    List oMetadataTransferOptions = new ArrayList(3);
    // Extended metadata is included unless a metadata element is present with exclude="true".
    TransOption transOption = null;

    // get extended metadata option
    if (metadataConfig == null || ! metadataConfig.getAttribute("exclude").equals("true"))
      oMetadataTransferOptions.add(new ExtendedMetadataOption());

    // get translation option
    if (shouldIncludeAllAssociatedDocs(transConfig))
    {
      // Include-all wins over any locale list; shouldIncludeAllAssociatedDocs throws for an
      // element not named translations or customizations.
      transOption = new TransOption();
      oMetadataTransferOptions.add(transOption);
    }
    else if (transConfig != null)
    {
      List localeList = getLocaleList(transConfig);
      if (localeList != null && localeList.size() > 0)
      {
        // Only a non-empty locale list adds a translation option.
        transOption = new TransOption((Locale[])localeList.toArray(new Locale[localeList.size()]));
        oMetadataTransferOptions.add(transOption);
      }
    }

    // get customization option
    if (shouldIncludeAllAssociatedDocs(custConfig))
      oMetadataTransferOptions.add(new CustOption(transOption, true, false));
    else if (custConfig != null)
    {
      // Explicit customizations count only if some cust-config element appears anywhere under the
      // customizations element.
      NodeList custNodeList = custConfig.getElementsByTagName("cust-config");
      if (custNodeList.getLength() > 0)
        oMetadataTransferOptions.add(new CustOption(transOption, true, true));
    }

    // Returns null when nothing applies, e.g. metadata excluded and neither translations nor
    // customizations given.
    if (oMetadataTransferOptions.size() > 0)
      transferOptions = new TransferOptions(
        (TransferOption[])oMetadataTransferOptions.toArray(new TransferOption[oMetadataTransferOptions.size()]));

    return transferOptions;
  }

  /**
    *
    * @method getTypeConfig This method returns the Meta Config class which contains all object types
    * to be performed by the copy and move engine. It has a compatibility
    * with Metadata Store methods
    * @input typeConfig attribute with its children
    * @throws MDSException when unable to get the Type Config
    */
  public static TypeConfig getTypeConfig(Element typeConfig) throws MDSException
  {
    TypeConfig oTypeConfig = null;
    if (typeConfig != null)
      oTypeConfig = new TypeConfig(typeConfig);

    return oTypeConfig;
  }

  /**
    *
    * @method getValidOptions gets the valid command line options
    * @return Options holding the help and paramfile options
    */
  public static Options getValidOptions()
  {
    /* ------------------------------
     parameter file builder
     ------------------------------*/
    Options oOptions = new Options();

    // OptionBuilder keeps its settings in static state that create() consumes, so each builder
    // sequence must finish before the next starts.
    OptionBuilder.withArgName("file");
    OptionBuilder.withLongOpt("paramfile");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription(USER_MSG_RESOURCE.getMessage("PARAMFILE_USAGE"));
    Option oParamterFileOption = OptionBuilder.create();

    OptionBuilder.withLongOpt("help");
    OptionBuilder.withDescription(USER_MSG_RESOURCE.getMessage("HELP_USAGE"));
    oOptions.addOption(OptionBuilder.create());
    oOptions.addOption(oParamterFileOption);

    return oOptions;
  }


  /**
    *
    * @method shouldIncludeAllAssociatedDocs tells whether all associated documents, like customizations or translations,
    * should be included
    * @param includeAllAssociatedDocs either a customizations or a translations element; its include-all child
    * element's value attribute decides
    * @throws MDSException thrown when the element is neither customizations nor translations
    */
  public static boolean shouldIncludeAllAssociatedDocs(Element includeAllAssociatedDocs) throws MDSException
  {
    boolean bInclude = false;
    if (includeAllAssociatedDocs != null)
    {
      String strParent = includeAllAssociatedDocs.getLocalName();
      String strElementName = null;

      // Matching is on the local name, which DOM gives as null for nodes built without namespace
      // support.
      if (strParent.equals("customizations") || strParent.equals("translations"))
      {
        if (strParent.equals("customizations"))
          strElementName = "include-all-customizations";
        else if (strParent.equals("translations"))
          strElementName = "include-all-translations";
      }
      else
        throw new MDSException("MISSING_CUST_OR_TRANS_CONFIG");

      // Searches all descendants; only the first match counts, and only the exact value "true"
      // enables it.
      NodeList transChildList = includeAllAssociatedDocs.getElementsByTagName(strElementName);
      if (transChildList != null && transChildList.getLength() > 0)
      {
        Element elemChild = (Element)transChildList.item(0);
        if (elemChild.getAttribute("value").equals("true"))
          bInclude = true;
      }
    }
    return bInclude;
  }

  public static void validateOptions(CommandLine oCmdLine)
      throws InvalidParamException, MissingParamException
  {
    // check document
    if (oCmdLine.getArgList().size() == 0)
    {
      // At least one positional document argument is required.
      throw new MissingParamException("ERROR_NO_DOCUMENTS_FOUND");
    }

    // check parameter file
    String oOptionVal, oOptionValLn;
    if ( ! oCmdLine.hasOption("paramfile"))
    {
      throw new MissingParamException("ERROR_MISSING_PARAMETER", "paramfile");
    }
    else
    {
      oOptionVal = oCmdLine.getOptionValue("paramfile");
      File oFile = new File(oOptionVal);
      oOptionValLn = "paramfile";

      // Only existence is checked; the file is not read here.
      if (!oFile.exists())
        throw new InvalidParamException("FILE_NOT_EXIST", new Object[] {oOptionValLn, oOptionVal});
    }
  }

  public static void validateSourceStore(Element sourceDir, Element sourceStore, String paramFile) throws MissingParamException
  {
    // Either source-dir or source-store is enough; both may be given.
    if (sourceDir == null && sourceStore == null)
      throw new MissingParamException("MISSING_STORE_DEFINITION", new Object[] { paramFile, "source-dir", "source-store" });
  }

  public static void validateTargetStore(Element targetDir, Element targetStore, String paramFile) throws MissingParamException
  {
    // Either target-dir or target-store is enough; both may be given.
    if (targetDir == null && targetStore == null)
      throw new MissingParamException("MISSING_STORE_DEFINITION", new Object[] { paramFile, "target-dir", "target-store" });
  }
  //--------------------------------------------------------------------------
  // Private Static Methods
  //--------------------------------------------------------------------------

  private static Element getFirstElement(NodeList nodes)
  {
    // Returns null when the list holds no element node.
    for (int i=0; i < nodes.getLength(); i++)
      if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
        return (Element)nodes.item(i);

    return null;
  }

  private static List getLocaleList(Element transConfigEl) throws MDSException
  {
    if (transConfigEl == null)
      return null;

    // Unlike shouldIncludeAllAssociatedDocs, this rejects a customizations element too.
    if ( ! transConfigEl.getLocalName().equals("translations"))
      throw new MDSException("ERROR_INVALID_PARAMETER",
          new Object[] { transConfigEl.getLocalName() });

    List res = null;

    if (transConfigEl.getElementsByTagName("locale-list") != null)
    {
      // Collects locale elements at any depth under translations, not only inside locale-list.
      NodeList nList = transConfigEl.getElementsByTagName("locale");
      
      if (nList != null)
      {
        int len = nList.getLength();
        res = new ArrayList(len);
        for (int i = 0; i < len; i++)
        {
          String ln = ((Element)nList.item(i)).getAttribute("value");
          // Splits at the first hyphen: "en-US" gives "en" and "US", "zh-Hant-TW" gives "zh" and
          // "Hant-TW"; a value without a hyphen, such as "fr", is a language alone.
          int idx = ln.indexOf("-");
          String lang = idx < 0 ? ln : ln.substring(0, idx);
          String country = idx < 0 ? "" : ln.substring(idx + 1);
    
          res.add(new Locale(lang, country));
        }
      }
    }

    return res;
  }
  
  //--------------------------------------------------------------------------
  // Private Members
  //--------------------------------------------------------------------------
  private static final String DOC_PATH = "DOCPATH";
  private static final String DESC = "DESC";
  private static final String LPAD = "    ";

  /**
   * Must stay above PARAMFILE_EXAMPLE: static fields initialise in textual order, and that field
   * reads messages from this resource.
   */
  private static final MessageFormatResource USER_MSG_RESOURCE =
    new MessageFormatResource("oracle.mds.internal.tools.resource.ToolsResources");

  /**
   * Built as separator, folder, separator, name, e.g. "/<folder>/<name>" on Unix; the Windows
   * footer puts "c:" in front.
   */
  public static final String PARAMFILE_EXAMPLE = new StringBuffer(String.valueOf(File.separator))
        .append(USER_MSG_RESOURCE.getMessage("PARAMFILE_FOLDER")).append(File.separator)
        .append(USER_MSG_RESOURCE.getMessage("PARAMFILE_NAME")).toString();
}
