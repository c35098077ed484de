package oracle.mds.cust;

/**
 *  Typesafe enumeration of the caching hints the metadata store can
 *  give to the MDS runtime for metadata queried via a Customizatin.
 *
 *  A caching hint indicates to the MDS runtime the maximum scope to
 *  which the metadata may be cached to without violating any of the
 *  MDS constraints. The ALL_USERS hint allows the resource to be globally
 *  cached for all users, accross sessions, accross applications,
 *  and accross deployments .
 */
public final class CacheHint{
	
	/**
	 * The constructor is private, so the four constants below are the only instances and can be
	 * compared with ==.
	 */
	private final String mDesc;
	private final int mGlobality;
	
	
    public String toString()
    {
    	return this.mDesc;
    }
    
    /**
     * This compares globality from REQUEST (0) to ALL_USERS (3). USER.isLessGlobalThan(MULTI_USER)
     * is true, and a hint is never less global than itself. A null hint throws.
     */
    public boolean isLessGlobalThan(CacheHint hint){
        if(this.mGlobality < hint.mGlobality)
            return true;
        else
            return false;
    }
	
    //Make the constructor private for this typesafe enum.
	private CacheHint(String nTxt, int nGlob){		
		this.mDesc 		= nTxt;
		this.mGlobality = nGlob;
	}
	
	/**
	 * Caching hint indicating resource can be globally cached for all users,
	 * accross sessions, accross applications, accross deployments, etc.
	 */
	public static final CacheHint ALL_USERS = 
		new CacheHint("ALL_USERS", 3);
    
	/**
	 * Caching hint indicating resource can be globally cached for all users,
	 * accross sessions and same application.
	 */
    public static final CacheHint MULTI_USER = 
		new CacheHint("MULTI_USER", 2);
    
	/**
	 * Caching hint indicating resource can be globally cached for
	 * all requests in a user's session 
	 */
	public static final CacheHint USER = 
		new CacheHint("USER", 1);
    
	/**
	 * Caching hint indicating resource cannot be reused even for successive
	 * requests in the same session.  Resource has to be recomputed for
	 * each request.
	 */
	public static final CacheHint REQUEST = 
		new CacheHint("REQUEST", 0);
}
