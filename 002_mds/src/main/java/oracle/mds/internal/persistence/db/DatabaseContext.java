package oracle.mds.internal.persistence.db;

import oracle.mds.util.MessageFormatResource;

/**
 * 
  * DatabaseContext is the parent class of the context classes used for 
 * database and data source access. It exists mainly to keep track of 
 * the connection manager instance and the connection manager class name.
 *
 */
abstract public class DatabaseContext
{
  //  Keys for DatabaseContext properties
  static public final Object CONNECTION_MANAGER_CLASS   = new Object();
  static public final Object CONNECTION_MANAGER_INSTANCE= new Object();
 
  /**
   * Gets the DatabaseContext instance's current value for the given property.
   * 
   * @param property The property to get.
   *  
   * @return The value of the property
   */
  public Object getProperty (Object property) 
  {
    // Keys are matched by identity, not equals, so only these exact key objects work; any other
    // key returns null.
    if (property == CONNECTION_MANAGER_CLASS)
      return mConnectionManagerClass;
    if (property == CONNECTION_MANAGER_INSTANCE)
      return mConnectionManagerInstance;

    return null;
  }

  /**
   * Sets a property of the DatabaseContext instance.
   * 
   * @param property The property to set.
   * 
   * @param value The value of the property.
   */
  public void setProperty (Object property, Object value) 
  {
    // Unknown keys are ignored silently; a value of the wrong type throws ClassCastException.
    if (property == CONNECTION_MANAGER_INSTANCE)
      mConnectionManagerInstance = (ConnectionManager)value;
    else 
    if (property == CONNECTION_MANAGER_CLASS)
      mConnectionManagerClass = (String)value;
  }

  protected static MessageFormatResource sMsgResource = 
                    new MessageFormatResource("oracle.mds.internal.MDSMessages");
    
  private ConnectionManager mConnectionManagerInstance;
  private String            mConnectionManagerClass;
}
