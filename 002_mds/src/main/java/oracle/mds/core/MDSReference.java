package oracle.mds.core;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import oracle.mds.internal.util.NamingUtil;
import oracle.mds.internal.util.StringUtil;

/**
 * An MDSReference represents reference data for a target in a metadata object. 
 * The reference data consists of the absolute name of the metadata object 
 * and possibly a "local" reference for the target in the metadata object.
 * For example, an absolute name might be &quot;acme/pkg/types_internal&quot; 
 * and a local reference might be &quot;#string&quot;. In this case, the reference 
 * data would be "acme/pkg/types_internal&#35;string".  
 * <p>
 * The part of the reference to the right of the "#" is called the local reference, 
 * and it refers to an XML element or attribute (or XML text node in the case of 
 * a document-style document). When there is no "#" in the 
 * reference string, the reference refers to the metadata object with no local reference. 
 * </p>
 * <p>
 * Relative references can be resolved against another <code>MDSReference</code>
 * with {@link #create(MDSReference, String)}; a reference string starting with "/"
 * is treated as absolute.
 * </p><p>
 * <b>Examples:</b>
 * </p>
 * <table cellpadding="0" cellspacing="0"><tr><td colspan="2"><b>Valid References</b></td></tr><tr><td colspan="2">&nbsp;</td></tr>
 * <tr><td valign="top" style="padding-right: 3em;">&quot;acme/pkg/object1#element1&quot;</td><td valign="top">Absolute document name with a local reference</td></tr>
 * <tr><td valign="top" style="padding-right: 3em;">&quot;acme/pkg/object1&quot;</td><td valign="top">Absolute document name without a local reference</td></tr>
 * <tr><td valign="top" style="padding-right: 3em;">&quot;#element1&quot;</td><td valign="top">Local reference to an element in this object</td></tr></table>
 * <p>&nbsp;</p>
 */
public final class MDSReference
{   
    @Override
    public boolean equals(Object ob)
    {
      if (ob == this)
        return true;
      if (ob == null)
        return false;
      if (getClass() != ob.getClass())
        return false;
      MDSReference other = (MDSReference)ob;
      
      // The identity test lets two null values match without calling equals. The constructor
      // rejects a null MOName, so in practice only the local reference can be null.
      if (this.getMOName() != other.getMOName() && (this.getMOName() == null || !this.getMOName().equals(other.getMOName())))
      {
       return false;
      }
      // A reference without "#" has a null local reference, so two such references pass this test
      // by identity.
      if (this.getLocalReference() != other.getLocalReference() && (this.getLocalReference() == null || !this.getLocalReference().equals(other.getLocalReference())))
      { 
      return false; 
      } 
      return true;
    }
    
    /**
     * Return the absolute reference string.
     * <p>
     * For example, if the absolute document name is &quot;acme/pkg/types_internal&quot; and the 
     * local reference value is &quot;#string&quot;, the absolute reference would be &quot;acme/pkg/types_internal#string&quot;.
     * </p>
     * <p>
     * For example, if the absolute document name is &quot;acme/pkg/types_internal&quot; and there 
     * is no local reference value, the absolute reference would be &quot;acme/pkg/types_internal&quot;. 
     * </p>
     * @return the absolute reference string
     */
    public String getAbsoluteReference() {
      return this.mAbsoluteReference;
    }
    
    /**
     * Return the <code>MOName</code> respective to the absolute name of this <code>MDSReference</code>.
     * @return the <code>MOName</code> for this <code>MDSReference</code>
     */
    public MOName getMOName() {
      return this.mMOName;
    }
    /**
     * Return the local reference associated with this <code>MDSReference</code>.
     * @return the local reference associated with this <code>MDSReference</code>. If this MDSReference contains only an
     * absolute name, and thus no local reference, then <code>null</code> is returned.
     * @see #isElement
     * @see #isAttribute
     * @see #isTextNode
     */
    public LocalReference getLocalReference()
    {
        return mLocalRef;
    }
    
    /**
     * Returns a relative reference string to the target in this metadata object.
     * The given <code>MDSReference</code> instance is the reference to the MO which
     * references this MO.  That is, the returned relative reference from this MO to
     * the given MDSReference.
     * <p>
     * For example, if this <code>MDSReference</code> has an absolute reference of &quot;mds/bfld.xml&quot;
     * and &quot;mds/components/MyButton.xml&quot; is passed in then this method would return the value 
     * &quot;../bfld.xml&quot;
     * </p>
     * @param from the reference of the metadata object the relative reference is taken from
     * @return the relative reference string, including the local reference if there is one
     * @see MetadataObject#getReference()
     */
    public String getRelativeReference(MDSReference from)
    {
      String thisDoc = this.getMOName().getAbsoluteName();
      String fromDoc = from.getMOName().getAbsoluteName();
      
      StringTokenizer tkThis = new StringTokenizer(thisDoc, "/", false);
      StringTokenizer tkFrom = new StringTokenizer(fromDoc, "/", false);
      // The last token of the from path names its document, not a folder, so the steps back start
      // at the segment count minus one. For "mds/components/MyButton.xml" that gives 2.
      int numBackSteps = tkFrom.countTokens() - 1;
      String missTk = "";
  
      // Each leading segment shared by both paths cancels one step back. Against "mds/bfld.xml",
      // "mds" matches and the count drops from 2 to 1. Then "bfld.xml" differs from "components",
      // so missTk is "bfld.xml" and the result is "../bfld.xml". Segments compare
      // case-sensitively, and leading or doubled slashes yield no empty tokens.
      while (tkThis.hasMoreTokens() && tkFrom.hasMoreTokens())
      {
        String pathTk = tkThis.nextToken();
        String fromTk = tkFrom.nextToken();
        if (pathTk.equals(fromTk))
        {
          numBackSteps--;
        }
        else
        {
          // The tokenizer has already consumed the first differing segment of this path, so it is
          // kept here and the rest of the path is appended after it below.
          missTk = pathTk;
          break;
        }
      }
      int locRefLength = this.getLocalReference() == null ? 0 : this.getLocalReference().getLocalReferenceValue().length();
      // This is only the starting capacity of the buffer, which grows if the "#" or separators
      // make the result longer.
      int size = thisDoc.length() + numBackSteps * "../".length() + locRefLength;

      StringBuffer pathBf = new StringBuffer(size);
      for (int i = 0; i < numBackSteps; i++)
      {
        pathBf.append("../"); 
      }
      pathBf.append(missTk);
      while (tkThis.hasMoreTokens())
      {
        //append other tokens in the path of the current MO.
        pathBf.append("/").append(tkThis.nextToken());
      }

      // The local reference value holds only the text after "#", as the constructor shows, so the
      // separator is added here.
      if (this.getLocalReference() != null)
      {
        //need to append local ref if one exists in this MDS Ref.
        pathBf.append("#").append(this.getLocalReference().getLocalReferenceValue());
      }
      
      return pathBf.toString();
    }
  
    @Override
    public int hashCode()
    {
      return mMOName.hashCode();
    }
  
    /**
     * Create an <code>MDSReference</code> from the string &quot;referenceStr&quot;
     * @param referenceStr the absolute or relative MDS-style reference string. 
     * For example, a reference might refer to another metadata object, or it might 
     * refer to a target in the same metadata object.  
     * @return the <code>MDSReference</code> 
     * for &quot;referenceStr&quot;
     * @throws InvalidReferenceTypeException if the reference refers to a special document
     * or the underlying <code>MOName</code> cannot be created
     * @throws InvalidReferenceException if 
     * <ul><li><code>referenceStr</code> is &quot;&quot; or null</li>
     * <li><code>referenceStr</code> ends with &quot;#&quot;</li></ul>
     */
    public static MDSReference create(String referenceStr)
      throws InvalidReferenceTypeException, InvalidReferenceException
    {
      // Validation runs before splitting, so null, empty, trailing "#" and "/mdssys/" references
      // fail before any name objects are created.
      validateReference(referenceStr);
      String[] subResult = splitReference(referenceStr);
      String docName = subResult[0];
      // For a string such as "#element1" the document part is null and is passed on to
      // DocumentName.create as it is.
      String localRef = subResult[1];

      MOName doc = (MOName)DocumentName.create(docName);
      LocalReference localReference = null;
      if (localRef != null)
      {
        localReference = LocalReference.createLocalReference(localRef);
      }
      MDSReference ref = MDSReference.create(doc, localReference);
      // Replaces the form rebuilt by the constructor, so getAbsoluteReference and toString
      // return the caller's string exactly as given.
      ref.mAbsoluteReference = referenceStr;
      return ref;
    }
    
    /**
     * Create an <code>MDSReference</code> from a reference string, where the reference string
     * may be absolute (relative to the root of the MDS repository) or relative, 
     * where the relative path may be relative to this <code>MDSReference</code>
     * @param from the base for the relative path
     * @param relativePathParam the relative path, including local-reference if
     * necessary. This may also be an absolute path if it starts with "/"
     * @return MDSReference new instance of MDSReference
     * @throws InvalidReferenceTypeException if the resolved reference is not a legal MDS reference
     * @throws InvalidReferenceException if 
     * <ul><li><code>relativePathParam</code> is &quot;&quot; or null</li>
     * <li>the resolved reference ends with &quot;#&quot;</li></ul>
     */
    public static MDSReference create(MDSReference from, String relativePathParam)
      throws InvalidReferenceTypeException, InvalidReferenceException
    {
      // Checked before startsWith, so a null argument raises InvalidReferenceException rather than
      // a NullPointerException.
      if( StringUtil.isEmptyOrNull(relativePathParam) )
      {
        throw new InvalidReferenceException(relativePathParam, "EMPTY_REFERENCE");
      }
      String relativeRef;
      // A leading "/" makes the string absolute, so from is not used and may be null in this case.
      if (relativePathParam.startsWith("/"))
      {
        // it is not a relative path , it is a absolute path
        MDSReference mdsRef = MDSReference.create(relativePathParam);
        return mdsRef;
      }
      else
      {
        // Resolution throws InvalidReferenceException when from is null, and create(String) then
        // validates the resolved string again.
        String absMORefStr = getAbsRefFromRefStringRelToObj(from, relativePathParam);
        relativeRef = absMORefStr;
        
        MDSReference mdsRef = MDSReference.create(relativeRef);
        return mdsRef;
      }
    }

    /**
     * Create an <code>MDSReference</code> from a document name and an optional local reference.
     * @param docName the name of the document
     * @param localRef the local reference, or null
     * @return the new <code>MDSReference</code>
     * @throws InvalidReferenceTypeException if docName is null
     */
    public static MDSReference create(MOName docName, LocalReference localRef)
      throws InvalidReferenceTypeException
    {
      return new MDSReference(docName, localRef);
    }
  
  
    /**
     * Return the type of local reference when is is an attribute
     * @return boolean true if an <code>AttributeLocalReference</code>, otherwise false
     */
    public boolean isAttribute()
    {
      return mLocalRef == null ? false : mLocalRef.isAttribute();
    }
  
  
    /**
     * Indicates whether this <code>MDSReference</code> represents an element.
     * @return <code>true</code> if this <code>MDSReference</code> has no local reference
     * or its local reference refers to an element, otherwise <code>false</code>.
     */
    public boolean isElement()
    {
      // With no local reference, the whole metadata object counts as an element but never as an
      // attribute or a text node.
      return mLocalRef == null ? true : mLocalRef.isElement();
    }
  
  
    /**
     * Indicates whether this <code>MDSReference</code> represents a text node.
     * @return <code>true</code> if this <code>MDSReference</code> represents a text node
     * or <code>false</code> if this <code>MDSReference</code> represents an element, an attribute, or the whole MO. 
     */
    public boolean isTextNode()
    {
      return mLocalRef == null ? false : mLocalRef.isTextNode();
    }
  
  
    /**
     * Returns the absolute reference.
     * @return String string value of this object
     * @see #getAbsoluteReference()
     */
    public String toString()
    {
      return getAbsoluteReference();
    }
    

    /**
     * Determines whether the reference is a valid absolute reference.
     * @param referenceStr the MDS-style metadata reference
     * @return true if the reference is a valid absolute reference, or false otherwise.
     */
    public static boolean isValidAbsoluteReference(String referenceStr)
    {
      return isValidReference(referenceStr, true);
    }


    /**
     * Determines whether the reference is valid (absolute, relative or local).
     * @param referenceStr The MDS-style metadata reference
     * @return true if the reference is legal (even if the reference
     * is relative), or false otherwise.
     */
    public static boolean isValidReference(String referenceStr)
    {
      return isValidReference(referenceStr, false);
    }




    /*************************************************************************************************
     *  ********************** PRIVATE/PACKAGE METHODS AND MEMBERS **********************************
     */
    private String mAbsoluteReference;
  
    private MOName mMOName;
    private LocalReference mLocalRef;
  
    /**
     * This constructor is private, and is only used by the "create" methods. 
     * @param docName The name of the document
     * @param localRef The <code>LocalReference</code> for this reference
     * @throws InvalidReferenceTypeException if docName is null
     */
    private MDSReference(MOName docName, LocalReference localRef)
      throws InvalidReferenceTypeException
    {
      if( docName == null )
      {
        throw new InvalidReferenceTypeException(null, "DOC_REF_EMPTY");
      }
      mMOName = docName;
      mLocalRef = localRef; 
  
      // The field has no initializer, so it is always null here and is always rebuilt from the
      // name and local reference. create(String) overwrites it afterwards.
      if( mAbsoluteReference == null )
      {
        if( mLocalRef == null )
        {
          mAbsoluteReference = mMOName.getAbsoluteName();
        }
        else
        {
          mAbsoluteReference = mMOName.getAbsoluteName() + "#" + 
                               mLocalRef.getLocalReferenceValue();
        }
      }
    }
    
    /**
     * Returns the reference string
     * 
     * @param ref This is the relative reference object trying to look for the absolute reference
     * @param refString This is a relative reference string.
     * @return returns the absolute reference form of the relative reference
     * @exception InvalidReferenceTypeException If the relative reference steps back further
     * than the package of <code>ref</code>
     * @exception InvalidReferenceException If ref is null or the reference string is empty
     */
    private static String getAbsRefFromRefStringRelToObj(MDSReference ref, String refString)
      throws InvalidReferenceTypeException, InvalidReferenceException
    {
      String absRefStr = null;
      if(ref != null && StringUtil.isEmptyOrNull(refString) == false)
      {
        // A pure local reference is appended to the absolute document name of ref.
        if( refString.startsWith("#") )
        {
          absRefStr = ref.getMOName().getAbsoluteName() + refString;
        }
        else
        {
          int backStep = NamingUtil.getGoBackSteps(refString);
          String pkgName = ref.getMOName().getPackageName();
          String relPath = NamingUtil.getPathPortionFromRelativePath(refString);
          // this is for only 0 or no back step case
          if(backStep == 0)
          {
            // With no steps back, the path is joined to the package name unchanged.
            absRefStr = pkgName + "/" + relPath;
          }
          else 
          {
            StringTokenizer tkPath = new StringTokenizer(pkgName, "/", false);
            List tkList = new ArrayList();
            while (tkPath.hasMoreTokens())
            {
              String element = tkPath.nextToken();
              tkList.add(element);
            }
            // Stepping back more segments than the package has would climb above the root, so it
            // is rejected. Stepping back exactly as many leaves canClaim at 0 and resolves to "/"
            // plus relPath.
            int listSize = tkList.size();
            if (listSize < backStep)
            {
              throw new InvalidReferenceTypeException(ref.getAbsoluteReference(), "INVALID_REFERENCE", ref.getAbsoluteReference(), null, null);
            }
            
            // now just create the absolute reference
            StringBuffer pathBf = new StringBuffer(pkgName.length()+refString.length());
            // Only the package segments before the last backStep ones are kept. Package "/a/b"
            // with one step back keeps "a" and gives "/a/" plus relPath.
            int canClaim = listSize - backStep;
            for (int i = 0; i < canClaim; i++)
            {
              pathBf.append("/");
              pathBf.append((String)tkList.get(i));
            }
            pathBf.append("/");
            pathBf.append(relPath);
  
            absRefStr = pathBf.toString();
          }
        }
      }
      else
      {
        // Reached when ref is null or refString is null or empty.
        throw new InvalidReferenceException(null, "EMPTY_REFERENCE");
      }
      return absRefStr;
    }
    
    /**
     * Runs the same checks as create(String) but reports a reference error as false instead of
     * throwing.
     */
    private static boolean isValidReference(String referenceStr, boolean isAbsolute)
    {
      boolean isValidRef = true;
      try 
      {
        validateReference(referenceStr);
        String[] subResult = splitReference(referenceStr);
        String docName = subResult[0];
        String localRef = subResult[1];
  
        if( localRef == null)
        {
          if (isAbsolute == false)
          {
            isValidRef = DocumentName.isValidDocumentName(docName);
          }
          else
          {
            isValidRef = DocumentName.isValidAbsoluteDocName(docName);
          }
        }
        else if (docName == null)
        {
          if (isAbsolute == true)
          {
            isValidRef = false;
          }
          else
          {
            isValidRef = LocalReference.isValidReference(localRef);
          }
        }
        else 
        {
          if (isAbsolute == false)
          {
            isValidRef = DocumentName.isValidDocumentName(docName) &&
                           LocalReference.isValidReference(localRef);
          }
          else
          {
            isValidRef = DocumentName.isValidAbsoluteDocName(docName) &&
                           LocalReference.isValidReference(localRef);
          }
        }
      }
      catch (ReferenceException exc)
      {
        isValidRef = false;
      }
      return isValidRef;
    }

    /**
     * A utility method to split the reference into propoer document name and local ref.
     * @param referenceStr referenceStr any reference string (absolute or relative), or local reference
     * @return String[] always 2-element <code>String</code> array; each element may be null.
     * This method does not validate the path portion of the reference.
     * @throws InvalidReferenceException if <code>referenceStr</code> is &quot;&quot; or null
     */
    private static String[] splitReference(String referenceStr)
      throws InvalidReferenceException
    {
      if( StringUtil.isEmptyOrNull(referenceStr) )
      {
        throw new InvalidReferenceException(referenceStr, "EMPTY_REFERENCE");
      }
      String docName = null;
      String localRef = null;
      // Only the first "#" splits the string, so any later "#" stays in the local part.
      // "acme/pkg/object1#element1" splits into "acme/pkg/object1" and "element1"; "#element1"
      // gives a null document part.
      int pos = referenceStr.indexOf("#");
      if (pos == -1)
      {
        docName = referenceStr;
        localRef = null;
      }
      else
      {
        if (pos == 0) //this is for handling "#useKey"
        {
          docName = null;
        }
        else
        {
          docName = referenceStr.substring(0, pos);
        }
        // Both callers in this class run validateReference first, which rejects a trailing "#", so
        // from them the local part is never empty here.
        if (pos + 1 < referenceStr.length())
        {
          localRef = referenceStr.substring(pos + 1);
        }
        else
        {
          localRef = null;
        }
      }
      
      String[] results = new String[2];
      results[0] = docName;
      results[1] = localRef;      
      return results;
    }
    
    /**
     * 
     * @param referenceStr may not be null
     * @throws InvalidReferenceException if referenceStr is null or "", or ends with "#"
     * @throws InvalidReferenceTypeException if "/mdssys/" is in the reference
     */
    private static void validateReference(String referenceStr)
      throws InvalidReferenceTypeException, InvalidReferenceException
    {
      if (StringUtil.isEmptyOrNull(referenceStr))
      {
        throw new InvalidReferenceException(referenceStr, "EMPTY_REFERENCE");
      }
      // Without this check, splitReference would turn a trailing "#" into a null local reference,
      // making "a#" read like "a".
      if (referenceStr.endsWith("#") )
      {
        throw new InvalidReferenceException(referenceStr, "INVALID_REFERENCE", referenceStr, null, null);
      }      
      // The match ignores case and needs a slash on each side of "mdssys".
      if( referenceStr.toLowerCase().indexOf("/mdssys/") != -1 )
      { 
        throw new InvalidReferenceTypeException(referenceStr, "SPECIAL_DOC_UNEXPECTED", referenceStr, null, null);
      }
    }
}
