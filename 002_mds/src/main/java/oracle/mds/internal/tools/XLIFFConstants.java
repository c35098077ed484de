package oracle.mds.internal.tools;

import java.io.File;

/**
 * Static XLIFF constants.
 */
public interface XLIFFConstants
{
    /**
     * Tags
     */
    public static final String XLIFF_VERSION     = "1.0";    
    public static final String XLIFF_BODY_TAG    = "body";
    public static final String XLIFF_ROOT_TAG    = "xliff";
    public static final String XLIFF_FILE_TAG    = "file";
    public static final String XLIFF_GROUP_TAG   = "group";
    public static final String XLIFF_PROP_TAG    = "prop";
    public static final String XLIFF_PROP_GROUP_TAG = "prop-group";
    /**
     * Its id is built by MDSTransUtils.getTransunitID and is split again by the getXxxFromTuID
     * methods.
     */
    public static final String XLIFF_TRANSUNIT_TAG  = "trans-unit";
    public static final String XLIFF_TUSOURCE_TAG   = "source";
    public static final String XLIFF_TUTARGET_TAG   = "target";
    
    /**
     * Attrs
     */
    public static final String DATATYPE_ATTR         = "datatype";
    public static final String DEFAULT_DATATYPE_VALUE = "jdr";
    
    public static final String ID_ATTR               = "id";
    public static final String NAME_ATTR             = "name";  // name of prop in prop-group
    public static final String ORIGINAL_ATTR         = "original";
    public static final String PRODUCT_VERSION_ATTR  = "product-version";
    public static final String PROP_TYPE_ATTR        = "prop-type";
    public static final String RESTYPE_ATTR          = "restype";
    public static final String SRC_LANG_ATTR         = "source-language";
    public static final String TRG_LANG_ATTR         = "target-language";
    public static final String TRANSLATE_ATTR        = "translate";
    public static final String VERSION_ATTR          = "version";
    public static final String PRODUCT_NAME_ATTR     = "product-name";
    public static final String CATEGORY_ATTR         = "category";
    /**
     * setMaxAttrsForTransUnit always writes SIZE_UNIT_CHAR here.
     */
    public static final String SIZE_UNIT_ATTR        = "size-unit";
    /**
     * This is written as a plain integer by setMaxAttrsForTransUnit and read back with
     * getAttrIntValue, which drops any '%' suffix.
     */
    public static final String MAX_BYTES_ATTR        = "maxbytes";
    public static final String MAX_WIDTH_ATTR        = "maxwidth";
    
    /**
     * This value has the form isValidLanguage accepts: five characters with '-' at index 2.
     */
    public static final String DEFAULT_LANG           = "en-US";
    // the DTD file name to refer to 
    public static final String ORAXLIFF_DTD           = "oraXLIFF.dtd";
    // the RESTYPE valued used for JRAD
    public static final String JRAD_RESTYPE           = "jdr_component";
    // categories of the prop-group
    public static final String ORA_UNTRANSLATABLE        = "ora_untranslatable";
    public static final String ORA_RECONSTRUCTION     = "ora_reconstruction";
    
    // units for size
    public static final String SIZE_UNIT_CHAR        = "char";
    public static final String TRANSLATE_YES         = "yes";
    public static final String TRANSLATE_NO          = "no";
    
    // Some JRAD properties
    public static final String JRAD_TAGNAME_PROPERTY_NAME   = "tagName";
    public static final String JRAD_ATTRIBUTE_PROPERTY_NAME = "attributeName";
    public static final String JRAD_TYPE_PROPERTY_NAME      = "style";
    
    // file name extension
    public static final String XLIFF_FILE_EXTENSION   = "xlf";
    
    // encoding for the XLIFF files
    public static final String XLIFF_FILE_ENCODING    = "UTF-8";
    
    // A special token seperator for representing JRAD component and
    // property IDs in
    public static final String NMTOKEN_REGION_SEP  = "..";
    
    // JRAD seperator for Java compnent names
    public static final String NMTOKEN_PACKAGE_SEP = ".";
    
    // A special token seperator for representing JRAD component and
    // property IDs in
    public static final String NMTOKEN_PROPERTY_SEP = "...";
    
    // naming and package separators as chars
    public static final char   NAMING_SEPARATOR = '.';
    /**
     * nmtokenEncode turns each '/' into '.', and the getXxxFromTuID methods turn '.' back into
     * '/'.
     */
    public static final char   PACKAGE_SEPARATOR_CHAR = '/';
    
    public static final String FILE_VERSION_ATTR_DEFAULT_VALUE = "$Header$";
    
    // namespace for core JRAD
    public static final String MDS_NAMESPACE       = "http://xmlns.oracle.com/mds";
    // namespace for core OA JRAD
    public static final String OA_NAMESPACE        = "http://xmlns.oracle.com/oa";
    
    // string for the mmd subdirectory
    public static final String MMD_SUB_DIR = 
        "myhtml" + File.separator + "OA_HTML" +
            File.separator + "jrad" + File.separator;
    
    /**
     * This must stay a one-character string, because MDSTransUtils.replace cuts one character per
     * match.
     */
    public static final String JRAD_PACKAGE_SEPARATOR_STR  = String.valueOf(PACKAGE_SEPARATOR_CHAR);
    /**
     * This must also stay one character long for MDSTransUtils.replace. nmtokenEncode doubles only
     * its first occurrence.
     */
    public static final String JRAD_NAMING_SEPARATOR_STR   = String.valueOf(NAMING_SEPARATOR);
    
    // component ID value denoting that there is no component ID
    public static final String JRAD_NO_ID  = NMTOKEN_PACKAGE_SEP;
    
    /////////////////////////////////////////////////////////////////////////////
    /**
    * Separator between an XML namespace prefix and a local name
    *
    */
    public static final char XML_NAMESPACE_CHAR          = ':';

    //  tag names that identify customization elements in
    //  jsff customization files
    /** 
    * jsff customization tag name
    *
    */
    public static final String CUSTOMIZATION_TAG        = "customization";
    public static final String MIGRATIONMAP_TAG         = "migrationMap";
    public static final String INSERT_TAG               = "insert";
    public static final String MODIFICATIONS_TAG        = "modifications";
    public static final String MODIFY_TAG               = "modify";
    public static final String MOVE_TAG                 = "move";
    public static final String QUERY_CRITERIA_TAG       = "queryCriteria";
    public static final String VIEW_TAG                 = "view";
    public static final String VIEWS_TAG                = "views";
    
    //  tag attributes that identify customization elements and are
    //  used for a variety of purposes for customization
    /** 
    * jsff customization attributes
    *
    */
    public static final String CUSTOMIZES_ATTR          = "customizes";
    public static final String ELEMENT_ATTR             = "element";
    
    //  Separators and markers for customization documents
    /** 
    * separators used in jsff customization file
    *
    */
    public static final String VIEW_SEPARATOR           = ":";
    /**
     * In getComponentId and getJRADDocID, ':' takes precedence over ".." as the end of the
     * document part of an id.
     */
    public static final String NO_DEFAULT_EXPANSION     = "no_def_exp";
    /**
     * In the relativeLength form, getAttrIntValue reads this as 150.
     */
    public static final String DEFAULT_EXPANSION_DEFAULT_VALUE = "150%";
    
    // default minimum translation length
    public static final int TRANSLATION_MIN_LENGTH = 15;
    
}
