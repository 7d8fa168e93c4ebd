package com.rennerix.idt.commons.swt;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Event;

public class ChangedEvent extends TypedEvent
{
    /**
    * A flag indicating whether the operation should be allowed.
    * Setting this field to <code>true</code> will allow the operation
    * to proceed.
    */
    public boolean doit;

    public ChangedEvent( Event e )
    {
        super( e );
        // Starts with the source event's doit value. A listener can set it to false to veto.
        doit = e.doit;
    }
}
