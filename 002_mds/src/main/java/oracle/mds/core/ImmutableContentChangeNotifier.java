/*
 * Provides one shared change listener, reachable through sharedInstance, whose handleChangeEvent
 * throws UnsupportedOperationException for every event; the private constructor keeps
 * SHARED_NOTIFIER the only instance.
 */
package oracle.mds.core;

import oracle.mds.exception.MDSException;
import oracle.mds.internal.model.event.ChangeEvent;
import oracle.mds.internal.model.event.ChangeEventListener;

final class ImmutableContentChangeNotifier implements ChangeEventListener  
{
    public static final ChangeEventListener sharedInstance()
    {
        return ImmutableContentChangeNotifier.SHARED_NOTIFIER;
    }

    


    public void handleChangeEvent(ChangeEvent mEvt) throws MDSException
    {
        throw new UnsupportedOperationException();
    } // handleChangeEvent()




    private ImmutableContentChangeNotifier()
    {
        
    }

    
    
    private static final ChangeEventListener SHARED_NOTIFIER = 
        new ImmutableContentChangeNotifier();
    
}
