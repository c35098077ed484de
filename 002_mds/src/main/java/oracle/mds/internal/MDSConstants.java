package oracle.mds.internal;

/**
 * String Constants used by the MDS APIs.
 */
public interface MDSConstants extends oracle.mds.core.MDSConstants
{
  // Attributes used by JAXB impl of mds configuration
  /** ID Attribute tag. */
  public static final String ID_ATTR = "id";

  /**
   * Attribute tag to retain list of attributes set based on annotation
   * processing.
   */
  public static final String DEFAULTED_ATTR_KEYS_ATTR = "defaultedAttrKeys";

  /** MDS resource bundle. */
  public static final String MDS_RESOURCES = "oracle.mds.exception.MDSResources";

  /** Resource for internal messages, ex logging messages. */
  public static final String MDS_MESSAGES_RESOURCE = "oracle.mds.internal.MDSMessages";

  /**
   * Max line length used when printing output as text.
   */
  public static final int LINE_LENGTH = 80;

  /** allowed margin for last modified checks. */
  public static final int LAST_MODIFIED_MARGIN = 1000;

  /** Attribute set tag. */
  public static final String ATTRIBUTESET = "attributeSet";

  /** Char : : ( Colon ). */
  public static final char COLON = ':';

  /** Char : - ( Hyphen. ). */
  public static final char HYPHEN = '-';

  /** Char : . ( PERIOD ). */
  public static final char PERIOD = '.';

  /** Char : % ( Percentage ). */
  public static final char PERCENTAGE = '%';

  /** String : "". */
  public static final String EMPTY_STRING = "";

  /**
   * Separator character used in configuration documents to represent
   * inheritance by modifications specified in child documents.
   */
  static final char INHERITED_CHILD_SEPARATOR = '.';

  /** String : . */
  public static final String DOCUMENT_SEPARATOR  =
    Character.toString(MDSConstants.PERIOD);

  /** String : / */
  public static final String FORWARD_SLASH = "/";

  /** String : / */
  public static final String PATH_SEPARATOR = MDSConstants.FORWARD_SLASH;

  /** Character : . */
  public static final char DOCUMENT_SEPARATOR_CHAR = MDSConstants.DOCUMENT_SEPARATOR.charAt(0);

  /** Character : / */
  public static final char PATH_SEPARATOR_CHAR =
    MDSConstants.FORWARD_SLASH.charAt(0);

  /** Reserved Package. */
  public static final String MDS_RESERVED_PACKAGE = "mdssys";

  /** Reserved Package. */
  public static final String SLASH_MDS_RESERVED_PACKAGE_SLASH = "/" +
                                                                MDSConstants.MDS_RESERVED_PACKAGE +
                                                                "/";

  /** String : '../'. */
  public static final String REL_REF_GO_BACK = "../";

  /** String : './'. */
  public static final String REL_PATH_INDICATOR = "./";

  /** # character. */
  public static final String LOCALREF_SEPARATOR = "#";

  /** cust path. */
  public static final String MDS_CUST_PATH = MDSConstants.SLASH_MDS_RESERVED_PACKAGE_SLASH + "cust/";

  /** trans path. */
  public static final String MDS_TRANS_PATH = MDSConstants.SLASH_MDS_RESERVED_PACKAGE_SLASH + "trans/";

  /** mdx path. */
  public static final String MDS_MDX_PATH = MDSConstants.SLASH_MDS_RESERVED_PACKAGE_SLASH + "mdx/";

  /** cust path, no slash. */
  public static final String MDS_CUST_PATH_NO_SLASH =
    MDSConstants.MDS_RESERVED_PACKAGE + "/cust";

  /** trans path, no slash. */
  public static final String MDS_TRANS_PATH_NO_SLASH =
    MDSConstants.MDS_RESERVED_PACKAGE + "/trans";

  /** mdx path, no slash. */
  public static final String MDS_MDX_PATH_NO_SLASH =
    MDSConstants.MDS_RESERVED_PACKAGE + "/mdx";

  /** String : ".rdf" . */
  public static final String RDF_EXTN = ".rdf";

  /** String : "Description" . */
  public static final String DESCRIPTION_TAG = "Description";

  /** String : RDF Namespace URI . */
  public static final String RDF_NS_URI = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

  /** String : Dublin Core Namespace URI . */
  public static final String DUBLINCORE_NS_URI = "http://purl.org/dc/elements/1.1/";

  /** Char : Replaces . with this character or internal references. */
  public static final char DOC_SEPR_REPL_FOR_SPL_DOCS = '_';

  /** Indicates that the search string uses Like Syntax. */
  public static final String LIKE_INDICATOR =
    Character.toString(MDSConstants.PERCENTAGE);

  /** '*' (Star) character. */
  public static final String STAR = "*";

  /**
   * '**' is the concatenation of two {@link #STAR} ({@value #STAR}) characters.
   */
  public static final String STAR_STAR = STAR + STAR;

  /** Used in XML to describe type of an element as a string. */
  public static final String CDATA = "CDATA";

  /** Standard extn for an XML document inclusive of the dot. */
  public static final String XML_EXTN = ".xml";

  /** Standard extn for an XLF document inclusive of the dot. */
  public static final String XLF_EXTN = ".xlf";

  /** String : xmlns tag attribute name. */
  public static final String XMLNS = "xmlns";

  /** String : xmlns: tag . */
  public static final String XMLNS_COLON = "xmlns:";

  /** xmlns namespace uri. */
  public static final String XMLNS_NAMESPACE = "http://www.w3.org/2000/xmlns/";

  /**
   * Element name for the customization document root element.
   */
  public static final String CUST_ROOT_NODE = "customization";

  /** Root element customizes attribute name. */
  public static final String CUST_ROOT_NODE_CUST_ATTR = "customizes";

  /**
   * Element name for modify nodes in customization documents.
   */
  public static final String MODIFY_NODE = "modify";

  /**
   * This is used as an 'xpath' pointing to the parent element,on which the
   * modification has to be done.
   */
  public static final String ELEMENT_ATTR = "element";

  /**
   * The actual attribute Node.
   */
  public static final String ATTR_NODE = "attribute";

  /**
   * The name of the attribute.
   */
  public static final String ATTR_NODE_NAME_ATTR = "name";

  /**
   * The namespace of the attribute.
   */
  public static final String ATTR_NODE_NAMESPACE_ATTR = "namespace";

  /**
   * The value to be given to the attribute.
   */
  public static final String ATTR_NODE_VALUE_ATTR = "value";

  /**
   * Identifies that the attribute is removed/unset.
   */
  public static final String REMOVE_ATTR_NODE = "removeAttribute";

  /** Version attribute tag. */
  public static final String VERSION_ATTR = "version";

  /**
   * Element name for insert nodes in customization documents.
   */
  public static final String INSERT_NODE = "insert";

  /**
   * Used in cust docs to reorder anode from one parent to another or within
   * the same parent.
   */
  public static final String MOVE_NODE = "move";

  /** Used in cust docs insert and move elements. */
  public static final String BEFORE_ATTR = "before";

  /** Used in cust docs insert and move elements. */
  public static final String AFTER_ATTR = "after";

  /** Used in cust docs insert and move element to specify parent. */
  public static final String PARENT_ATTR = "parent";

  /** Used in cust docs move element. */
  public static final String NODE_ATTR = "node";

  /** Used in cust docs for to replace an element. */
  public static final String REPLACE_NODE = "replace";

  /**
   * Element name for modifications.
   */
  public static final String MODIFICATIONS_NODE = "modifications";

  /** String : config namespace . */
  public static final String CONFIG_NSURI = "http://xmlns.oracle.com/mds/config_10_1_3_001";

  // Attributes used by JAXB impl of mds configuration
  /** Type Config Tag. */
  public static final String TYPE_CONFIG_TAG = "type-config";

  /** Type Definition Tag. */
  public static final String TYPE_DEFINITIONS_TAG = "type-definitions";

  /** Type File Tag. */
  public static final String TYPE_FILE_TAG = "file";

  /** Class Name Tag. */
  public static final String CLASS_NAME_TAG = "class-name";


  /** Metadata Store Tag. */
  public static final String METADATASTORE_TAG = "metadata-store";

  /** Property Tag. */
  public static final String PROPERTY_TAG = "property";

  /** Property name tag. */
  public static final String PROP_NAME_TAG = "name";

  /** Property Value tag. */
  public static final String PROP_VALUE_TAG = "value";

  /**
   * Identifies the metadata node generated from the referenceable obtained
   * from the document. Since the metadata is used to create the persistence
   * layer specific metadata objects, one of the metadata properties indicates
   * whether a node should be passed on or ignored/removed.
   */
  public static final Object REMOVE_REFERENCEABLE_NODE_FLG = new Object();

  // DOM mutation event names.

  /** Node inserted MutationEvent. */
  public static final String DOM_NODE_INSERTED = "DOMNodeInserted";

  /** Node removed MutationEvent. */
  public static final String DOM_NODE_REMOVED = "DOMNodeRemoved";

  /** Attribute modifed MutationEvent. */
  public static final String DOM_ATTR_MODIFIED = "DOMAttrModified";

  /** character data MutationEvent. */
  public static final String DOM_CHARACTERDATA_MODIFIED =
    "DOMCharacterDataModified";
}
