package oracle.mds.query;

/**
   Matches elements having an attribute whose value compares as given.
   The comparator is one of <code>= &lt;&gt; &lt; &lt;= &gt; &gt;= LIKE</code>;
   with LIKE, <code>%</code> stands for any characters and <code>_</code> for one.
 */
public class AttributeCondition extends Condition
{
    /**
       The attribute's value compares with a string.
     */
    public AttributeCondition(String attributeName, String comparator, String value)
    {
        this(attributeName, comparator, new String[] { value }, null);
    }

    /**
       The attribute's value compares numerically with a Byte, Short, Integer,
       Long, Float or Double.
     */
    public AttributeCondition(String attributeName, String comparator, Number value)
    {
        this(attributeName, comparator, null, value);
    }

    /**
       The attribute's value is one of the given values.
     */
    public AttributeCondition(String attributeName, String[] values)
    {
        mAttributeName = attributeName;
        mStringValues = (String[]) values.clone();
    }

    private AttributeCondition(String attributeName, String comparator, String[] values,
                               Number number)
    {
        mAttributeName = attributeName;
        mComparator = comparator;
        mStringValues = values;
        mNumberValue = number;
    }

    public String getAttributeName()
    {
        return mAttributeName;
    }

    public String getNamespace()
    {
        return mNamespace;
    }

    public void setNamespace(String namespace)
    {
        mNamespace = namespace;
    }

    /**
       Null when the condition compares strings.
     */
    public Number getAttributeNumberValue()
    {
        return mNumberValue;
    }

    /**
       A copy of the string values, or null when the condition compares a number.
     */
    public String[] getAttributeStringValues()
    {
        return mStringValues == null ? null : (String[]) mStringValues.clone();
    }

    /**
       Null when the value is one of a list of values.
     */
    public String getComparator()
    {
        return mComparator;
    }

    private String mAttributeName;
    private String mNamespace;
    private String mComparator;
    private String[] mStringValues;
    private Number mNumberValue;
}
