package oracle.mds.query;

/**
   Selects documents by package and document name. The name is a pattern in
   which <code>%</code> stands for any characters.
 */
public class NameCondition extends Condition
{
    /**
       Documents directly in the package whose name matches the pattern.
       @param packagePath The package, such as <code>/mysite</code>.
       @param docNamePattern The document name pattern, such as <code>%.xml</code>.
     */
    public NameCondition(String packagePath, String docNamePattern)
    {
        this(packagePath, docNamePattern, false);
    }

    /**
       @param recursive If true, documents in the packages below match as well.
     */
    public NameCondition(String packagePath, String docNamePattern, boolean recursive)
    {
        mPackagePath = packagePath;
        mDocumentName = docNamePattern;
        mRecursive = recursive;
    }

    public String getPackagePath()
    {
        return mPackagePath;
    }

    public String getDocumentName()
    {
        return mDocumentName;
    }

    public boolean getRecursive()
    {
        return mRecursive;
    }

    /**
       How selective this condition is: the count of characters in the package
       and name that are not wildcards, less one if it recurses.
     */
    public int getScore()
    {
        int score = 0;
        String s = String.valueOf(mPackagePath) + String.valueOf(mDocumentName);
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) != '%')
                score++;
        return mRecursive ? score - 1 : score;
    }

    private String mPackagePath;
    private String mDocumentName;
    private boolean mRecursive;
}
