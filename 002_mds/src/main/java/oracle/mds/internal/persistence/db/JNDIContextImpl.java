package oracle.mds.internal.persistence.db;

import oracle.mds.exception.MDSException;

/**
  * Concrete implementation of the public JNDIContext, a context which
  * contains information about a JNDI data source
 *
 */
public class JNDIContextImpl extends DatabaseContext
{   
  /**
   * Create JNDIContext
  * @param jndiLocation  JNDI location of data source
  * @throws MDSException If input strings are null.
  */
  public JNDIContextImpl(String jndiLocation)
    throws MDSException
  {
    // validate input
    if (jndiLocation == null)
    {
      throw new MDSException("NULL_JNDI_ARGUMENT");
    }

    // Interned so that equals can compare locations by reference.
    mJNDILocation = jndiLocation.intern ();

    if(jndiConnectionManagerImplClass == null)
      jndiConnectionManagerImplClass = loadClass("oracle.mds.internal.persistence.db.JNDIConnectionManagerImpl");
    // The class is loaded once and cached in a static field; only its name is stored as the
    // property.
    super.setProperty(CONNECTION_MANAGER_CLASS, jndiConnectionManagerImplClass.getName());

  }

  static Class loadClass( String className )
  {
    try{
                Class loadedClass = Class.forName(className);
                return loadedClass;
    } catch (ClassNotFoundException e) {
                // A missing class is raised as NoClassDefFoundError rather than MDSException.
                throw new NoClassDefFoundError(e.getMessage());
    }
  }


  /**
   * Compares this JNDIContext object to the specified object<br>.
   * Returns true if and only if the specified object is also an instance of 
   * JNDIContext with the same JNDI location.
   * 
   * @param other The object to compare to
   * 
   * @return true if the input object is equal to this object
   */
  public boolean equals (Object other)
  {
    if (other == null)
      return false;

    if (other == this)
      return true;

    if (other instanceof JNDIContextImpl)
    {
      JNDIContextImpl oFactory = (JNDIContextImpl)other;
      // Identity on interned strings matches content equality, which keeps this consistent with
      // hashCode.
      return oFactory.mJNDILocation == mJNDILocation;
    }
    else
      return false;
  }

  public int hashCode ()
  { 
    return mJNDILocation.hashCode ();
  }

  /**
   * Gets the JNDI Connection instance's current value for the given property.
   * 
   * @param property The property to get.
   *  
   * @return The value of the property
   */
  public Object getProperty (Object property) 
  {
    if (property == JNDI_LOCATION)
      return mJNDILocation;

    return super.getProperty(property);
  }

  public String toString()
  {            
    String jndiLoc = (String)getProperty(JNDI_LOCATION);
    StringBuffer buff = new StringBuffer();

    if(jndiLoc != null)
      buff.append(DatabaseContext.sMsgResource.getMessage("JNDICTX_LOC") + " = " + jndiLoc);

    return buff.toString();
  }

  // Keys for ConnectionFactory properties
  public static final Object JNDI_LOCATION  = new Object ();

  private String  mJNDILocation;

  static Class    jndiConnectionManagerImplClass;
}
