package com.rennerix.idt.commons.swt;

import org.eclipse.swt.internal.SWTEventListener;

/**
 * Listener that receives a ChangedEvent after the receiver has changed.
 */
public interface ChangedListener extends SWTEventListener
{
    /**
    * Sent when the receiver has changed.
    *
    * @param event an event containing information about the change
    */
    public void changed( ChangedEvent event );
}
