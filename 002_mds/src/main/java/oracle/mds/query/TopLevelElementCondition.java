package oracle.mds.query;

/**
   Matches documents whose root element has the given name.
 */
public class TopLevelElementCondition extends ElementCondition
{
    public TopLevelElementCondition(String elementName)
    {
        super(elementName);
    }

    public TopLevelElementCondition(String elementName, String namespace)
    {
        super(elementName, namespace);
    }
}
