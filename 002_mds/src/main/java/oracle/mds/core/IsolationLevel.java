package oracle.mds.core;

/**
 * Transaction isolation level. 
 */
public final class IsolationLevel 
{
    /**
     * Read committed isolation, a transaction cannot see updates made by another transaction
     * until the other transaction commits.
     */
    public static final IsolationLevel READ_COMMITTED =
        new IsolationLevel("READ_COMMITTED"); 
               
    
    
    /**
     * Returns the name given at creation, e.g. "READ_COMMITTED".
     */
    public String toString() 
    {
        return mDesc;

    } // toString()
    
    
    
    /**
     * The constructor is private, so the constants declared here are the only instances and can be
     * compared by identity.
     */
    private IsolationLevel( String desc )
    {
        mDesc = desc;
    }

    
    
    private final String mDesc;
}
