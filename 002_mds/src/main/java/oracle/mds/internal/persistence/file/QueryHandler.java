/*
 * Matches SAX parse events against a query condition held as a list of condition sets; a set
 * counts as met once every condition in it has been removed. initializeConditions copies the start
 * condition into a working copy. The check methods then hand each live set of that copy to the
 * matching process method, which removes the conditions that the current element, attributes or
 * text satisfy. conditionSatisfied reports a match as soon as any set is empty. Until
 * initializeConditions has built the working copy it is null, so every check returns false and
 * conditionSatisfied returns true.
 */
package oracle.mds.internal.persistence.file;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import oracle.mds.core.DocumentName;
import oracle.mds.internal.util.SAXHelper;
import oracle.mds.query.AttributeCondition;
import oracle.mds.query.Condition;
import oracle.mds.query.ElementCondition;
import oracle.mds.query.TextCondition;
import oracle.mds.query.TopLevelElementCondition;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is the helper parsing class for the QueryStrategy class
 * 
 */
abstract class QueryHandler extends DefaultHandler {

    private QueryStrategy mQueryStrategy = null;
    /**
     * Working copy rebuilt from mStartCondition by initializeConditions. Process methods remove
     * met conditions from its sets, and check methods drop failed sets from its list. Null means
     * there is nothing to match.
     */
    private ComplexCondition mParseCondition;
    /**
     * Only read, never changed here, so each call to initializeConditions starts again from every
     * condition.
     */
    private ComplexCondition mStartCondition;
    private DocumentName mDocRef;
    /**
     * Each flag is set false at the start of its check and set true by the process method once it
     * meets a condition of its kind. After a check, the flag tells whether that kind of condition
     * was tested at all.
     */
    private boolean mAttributeCondition;
    private boolean mElementCondition;
    private boolean mTextCondition;

    public QueryHandler(QueryStrategy qs, DocumentName docName, 
                        ComplexCondition condition) {
        mQueryStrategy = qs;
        mDocRef = docName;
        mStartCondition = condition;
        mElementCondition = true;
        mAttributeCondition = true;
        mTextCondition = true;
    }

    /**
     * Runs processAttribute on every set and returns true when at least one set passed. The loop
     * walks a copy of the list because failed sets are removed from the working list during the
     * walk, which would shift the indexes. The sets themselves are shared with the working list,
     * so removals made inside processAttribute empty the live sets.
     */
    protected boolean checkAttribute(Attributes attributes1) {
        mAttributeCondition = false;
        boolean found = false;
        if (mParseCondition == null) {
            return found;
        } else {
            List<Set<Condition>> andList =
                mParseCondition.getComplexAndList();
            andList = new LinkedList<Set<Condition>>
                (mParseCondition.getComplexAndList());
            int acSize = andList.size();
            for (int i = 0; i < acSize; i++) {
                Set<Condition> set = andList.get(i);
                if (set != null) {
                    if (processAttribute(set, attributes1)) {
                        found = true;
                    } else {
                        // In document search a failed set stays, so a later element can still meet
                        // its conditions. Otherwise it is dropped, and once no set remains the
                        // method returns false at once.
                        if (!mQueryStrategy.isDocumentSearch()) {
                            mParseCondition.removeComplexAndList(set);
                            if (mParseCondition.getComplexAndList().size() == 0) {
                                return false;
                            }
                        }
                    }
                }
            }
            return found;
        }
    }

    /**
     * Same walk as checkAttribute, using processElement and mElementCondition, with the same rule
     * for keeping or dropping failed sets.
     */
    protected boolean checkElement(String startElement, String namespaceURI) {
        boolean found = false;
        mElementCondition = false;
        if (mParseCondition == null) {
            return found;
        } else {
            List<Set<Condition>> andList =
                mParseCondition.getComplexAndList();
            andList = new LinkedList<Set<Condition>>
                (mParseCondition.getComplexAndList());
            int acSize = andList.size();
            for (int i = 0; i < acSize; i++) {
                Set<Condition> set = andList.get(i);
                if (set != null) {
                    if (processElement(set, startElement, namespaceURI)) {
                        found = true;
                    } else {
                        if (!mQueryStrategy.isDocumentSearch()) {
                            mParseCondition.removeComplexAndList(set);
                            if (mParseCondition.getComplexAndList().size() == 0) {
                                return false;
                            }
                        }
                    }
                }
            }
            return found;
        }
    }

    /**
     * Unlike the other checks, this one drops a failing set in document search as well and resets
     * no flag. Because processTopLevelElement fails only on a name match with the wrong namespace,
     * sets are dropped only in that case.
     */
    protected boolean checkTopLevelElement(String startElement, String namespaceURI) {
        boolean found = false;
        if (mParseCondition == null) {
            return found;
        } else {
            List<Set<Condition>> andList =
                mParseCondition.getComplexAndList();
            andList = new LinkedList<Set<Condition>>
                (mParseCondition.getComplexAndList());
            int acSize = andList.size();
            for (int i = 0; i < acSize; i++) {
                Set<Condition> set = andList.get(i);
                if (set != null) {
                    if (processTopLevelElement(set, startElement, namespaceURI)) {
                        found = true;
                    } else {
                        mParseCondition.removeComplexAndList(set);
                        if (mParseCondition.getComplexAndList().size() == 0) {
                             return false;
                        }
                    }
                }
            }
            return found;
        }
    }
    
    /**
     * Never drops a set. A set whose text condition fails stays in the working list, so a later
     * text event can still match it; the result only reports whether some set passed on this text.
     */
    protected boolean checkText(String characters1) {
        boolean found = false;
        mTextCondition = false;
        if (mParseCondition == null) {
            return found;
        } else {
            List<Set<Condition>> andList =
                mParseCondition.getComplexAndList();
            andList = new LinkedList<Set<Condition>>
                (mParseCondition.getComplexAndList());
            int acSize = andList.size();
            for (int i = 0; i < acSize; i++) {
                Set<Condition> set = andList.get(i);
                if (set != null) {
                    if (processText(set, characters1)) {
                        found = true;
                    }
                }
            }
            return found;
        }
    }

    /**
     * Parses the attribute text into the same boxed type as the condition's number and compares
     * the two as doubles, with the attribute on the left: '<' is true when attribute < condition
     * value. Text that does not parse as that type fails. For example, Integer 10 against "7.5"
     * returns false, while "7" with '<' returns true.
     */
    protected boolean compareAttribute(Number numberValue, 
                    String attributeValue, String comparator)  {
        Number compareNumber = null;
        try {
            if (numberValue instanceof Byte) {
                compareNumber = new Byte(attributeValue);
            } else {
                if (numberValue instanceof Double) {
                    compareNumber = new Double(attributeValue);
                } else {
                    if (numberValue instanceof Float) {
                        compareNumber = new Float(attributeValue);
                    } else {
                        if (numberValue instanceof Integer) {
                            compareNumber = new Integer(attributeValue);
                        } else {
                            if (numberValue instanceof Long) {
                                compareNumber = new Long(attributeValue);
                            } else {
                                if (numberValue instanceof Short) {
                                    compareNumber = new Short(attributeValue);
                                }
                            } 
                        }
                    } 
                }
            }
        } catch (NumberFormatException nfe) {
            return false;
        }
        // '=', 'LIKE', '<=' and '>=' all accept equality here. Any comparator not named below
        // returns false.
        if ((comparator.equals("=") || 
            comparator.equalsIgnoreCase("LIKE") ||
            comparator.equals("<=") || 
            comparator.equals(">=")) &&
            compareNumber.doubleValue() == numberValue.doubleValue()) {
            return true;
        }
        // For '<=' and '>=' equality was already handled above, so these branches need the strict
        // relation.
        if (comparator.equals("<") || 
            comparator.equals("<=")) {
            if (compareNumber.doubleValue() < numberValue.doubleValue()) {
               return true;
            }
        } else {
            if (comparator.equals(">") || 
                comparator.equals(">=")) {
                if (compareNumber.doubleValue() > numberValue.doubleValue()) {
                   return true;
                }
            } else {
                if (comparator.equals("<>")) {
                    if (compareNumber.doubleValue() != numberValue.doubleValue()) {
                       return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The attribute meets the condition when any one of the values satisfies the comparator.
     * Ordering uses String.compareTo, which compares by character code, so "B" < "a". Patterns
     * apply only to 'LIKE', and an unknown comparator never matches.
     */
    protected boolean compareAttribute(String[] stringValue, 
                    String attributeValue, String comparator)  {
        int numValues = stringValue.length;
        for (int i = 0; i < numValues; i++) {
            if ((comparator.equals("=") || 
                comparator.equals("<=") || 
                comparator.equals(">=")) &&
                attributeValue.equals(stringValue[i])) {
                return true;
            }
            if (comparator.equals("<") || 
                comparator.equals("<=")) {
                if (attributeValue.compareTo(stringValue[i]) < 0 ) {
                    return true;
                }
            } else {
                if (comparator.equals(">") || 
                    comparator.equals(">=")) {
                    if (attributeValue.compareTo(stringValue[i]) > 0 ) {
                        return true;
                    }
                } else {
                    if (comparator.equals("<>")) {
                        if (!attributeValue.equals(stringValue[i])) {
                            return true;
                        }
                    } else {
                        if (comparator.equalsIgnoreCase("LIKE")) {
                            // translate SQL LIKE wildcards into regular expression syntax
                            if (stringValue[i].indexOf("%") >= 0) {
                                // The translated pattern is written back into the array passed in.
                                // Example: "a_c%" becomes "a.c.*" and matches "abcdef".
                                stringValue[i] = 
                                    stringValue[i].
                                        replaceAll("%", ".*");
                            }
                            if (stringValue[i].indexOf("_") >= 0) {
                                stringValue[i] = 
                                    stringValue[i].
                                        replaceAll("_", ".");
                            }
                            // matches() requires the whole attribute value to fit, so "ab%"
                            // matches "abc" but "b%" does not. A value that does not match
                            // leaves the later values to be tried.
                            if (Pattern.compile(stringValue[i]).
                                matcher(attributeValue).matches()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
	
    /**
     * True when there is no working condition, or when some set has been emptied because all of
     * its conditions were met. Example: with sets {A, B} and {C}, once C is matched the second set
     * is empty and this returns true, even though A and B are still pending.
     */
    protected boolean conditionSatisfied() {
        if (mParseCondition == null) {
            return true;
        }
        List<Set<Condition>> andList =
            mParseCondition.getComplexAndList();
        int acSize = andList.size();
        for (int i = 0; i < acSize; i++) {
            Set<Condition> set = andList.get(i);
            if (set != null) {
                if (set.size() == 0) {
                   return true;
                }
            }
        }
        return false;
    }

    protected boolean isAttributeCondition() {
        return mAttributeCondition;
    }

    protected boolean isElementCondition() {
        return mElementCondition;
    }
 
    protected boolean isTextCondition() {
        return mTextCondition;
    }
 
    protected DocumentName getDocRef() {
        return mDocRef;
    }
 
    protected QueryStrategy getQueryStrategy() {
        return mQueryStrategy;
    }
 
    /**
     * Rebuilds the working condition with a fresh HashSet for each set, so removals made while
     * matching never reach mStartCondition. Each set in the start list must be a HashSet, or the
     * cast fails. An empty start list leaves mParseCondition null, and a null start condition
     * leaves the previous working copy in place.
     */
    protected void initializeConditions() {
        if (mStartCondition != null) {
            List<Set<Condition>> andList =
                new LinkedList<Set<Condition>>
                (mStartCondition.getComplexAndList());
            mParseCondition = 
                new ComplexCondition(null, mStartCondition.getNameList());
            int acSize = andList.size();
            if (acSize > 0) {
                for (int i = 0; i < acSize; i++) {
                    HashSet<Condition>condSet = (HashSet<Condition>)andList.get(i);
                    mParseCondition.addComplexAndList(new HashSet<Condition>(condSet));
                }
            } else {
                mParseCondition = null;
            }
        }
    }
  
    /**
     * Iterates a copy of the set so that met conditions can be removed from the live set during
     * the loop. Each AttributeCondition is looked up on the element, by namespace when it has one.
     * A missing attribute or a failed comparison fails the whole set at once. Conditions of other
     * kinds are passed over, and an attribute condition with neither a number nor string values
     * stays in the set.
     */
    protected boolean processAttribute(Set<Condition> set, Attributes attributes) {
        String attributeValue = null;
        HashSet<Condition>condSet = new HashSet<Condition>(set);
        Iterator<Condition> conditions = condSet.iterator();
        while (conditions.hasNext())  {
            Condition elem = conditions.next();
            if (elem instanceof AttributeCondition) {
                mAttributeCondition = true;
				String attributeNamespace = null;
                AttributeCondition ad = (AttributeCondition)elem;
                String attributeName = ad.getAttributeName();
                attributeNamespace = ad.getNamespace();
                Number numberValue = ad.getAttributeNumberValue();
                String[] stringValue = ad.getAttributeStringValues();
                String comparator = ad.getComparator();
                if (comparator == null) {
                    comparator = "=";
                }
                if (attributeNamespace != null) {
                    attributeValue = 
                        SAXHelper.getXMLAttrValue(attributeName, 
                            attributeNamespace, attributes);
                } else {
                    attributeValue = 
                        SAXHelper.getXMLAttrValue(attributeName, attributes);
                }
                if (attributeValue != null) {
                    // A number value takes precedence over string values when both are set.
                    if (numberValue != null) {
                        if (compareAttribute(numberValue, 
                            attributeValue, comparator)) {
                            set.remove(elem);
                        } else {
                            return false;
                        }
                    } else {
                        if (stringValue != null) {
                            if (compareAttribute(stringValue, 
                                    attributeValue, comparator)) {
                                set.remove(elem);
                            } else {
                                return false;
                            }
                        } else {
						    continue;
						}
                    }
                } else {
                    return false;
                }
            }
        }
        return true;
    }
 
    /**
     * An element-name condition for another name fails the set. The same name in a different
     * namespace only leaves the condition pending. Namespaces match when equal, or when the
     * condition has none and the element none (null or "").
     */
    private boolean processElement(Set<Condition> set,
                                   String startElement, 
                                   String namespaceURI) {
        // Only element conditions that are not top-level conditions are tested; matched ones are
        // removed from the live set, not from this copy.
        HashSet<Condition>condSet = new HashSet<Condition>(set);
        Iterator<Condition> conditions = condSet.iterator();
        while (conditions.hasNext())  {
            Condition elem = conditions.next();
            if ((elem instanceof ElementCondition) &&
                !(elem instanceof TopLevelElementCondition)) {
                mElementCondition = true;
                ElementCondition ed = (ElementCondition)elem;
                String elementName = ed.getElementName();
                String elementNamespace = ed.getNamespace();
                if (startElement.equals(elementName)) {
                    if ((namespaceURI != null && 
                         namespaceURI.equals(elementNamespace)) ||
						((namespaceURI == null || namespaceURI.length() == 0) &&
                         elementNamespace == null)) {
                        set.remove(elem);
					} else {
						continue;
					}
                } else {
                    return false;
                }
            }
        }
        // Reached when no element condition failed, including sets that hold none.
        return true;
    }

    /**
     * The text value is used as a regular expression, wrapped in optional whitespace and matched
     * case-insensitively against the whole text. So "Hello" matches "  hello\n" but not "hello
     * world".
     */
    private boolean processText(Set<Condition> set,  
                                   String characters) {
        HashSet<Condition>condSet = new HashSet<Condition>(set);
        Iterator<Condition> conditions = condSet.iterator();
        while (conditions.hasNext())  {
            Condition elem = conditions.next();
            if (elem instanceof TextCondition) {
                mTextCondition = true;
                String elementTextValue = ((TextCondition)elem).getTextValue();
                if (Pattern.compile("\\s*" 
                        + elementTextValue + "\\s*"
                        , Pattern.CASE_INSENSITIVE).matcher(characters).matches()) {
                    set.remove(elem);
                } else {
                    // The first failing text condition fails the set, and any text conditions
                    // already matched in this call stay removed.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stops at the first top-level condition that names the current element. That condition is met
     * and removed when the namespaces are equal or the condition has none; otherwise the set
     * fails. Conditions naming another element are skipped, so the set passes unchanged when no
     * condition names this element.
     */
    private boolean processTopLevelElement(Set<Condition> set,
                                          String startElement, 
                                          String namespaceURI) {
        HashSet<Condition>condSet = new HashSet<Condition>(set);
        Iterator<Condition> conditions = condSet.iterator();
        while (conditions.hasNext())  {
            Condition elem = conditions.next();
            if (elem instanceof TopLevelElementCondition) {
                TopLevelElementCondition te = (TopLevelElementCondition)elem;
                String elementTopName = te.getElementName();
                String elementNamespace = te.getNamespace();
                if (startElement.equals(elementTopName)) {
                    if ((namespaceURI != null && 
                         namespaceURI.equals(elementNamespace)) ||
                        (elementNamespace == null)) {
                        set.remove(elem);
                        return true;
                    }
                    return false;
                }
            }
        }
        return true;
    }
}
