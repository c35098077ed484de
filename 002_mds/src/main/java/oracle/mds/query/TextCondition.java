package oracle.mds.query;

/**
   Matches elements whose text is the given value.
 */
public class TextCondition extends Condition
{
    public TextCondition(String textValue)
    {
        mTextValue = textValue;
    }

    public String getTextValue()
    {
        return mTextValue;
    }

    private String mTextValue;
}
