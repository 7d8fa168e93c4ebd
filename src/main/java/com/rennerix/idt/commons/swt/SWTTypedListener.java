/*
 * Extends SWT's typed-listener wrapper to pass the custom Changed event to a ChangedListener and
 * copy the listener's doit answer back onto the raw event. Other event types go through the
 * standard dispatch.
 */
package com.rennerix.idt.commons.swt;

import org.eclipse.swt.internal.SWTEventListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

public class SWTTypedListener extends TypedListener {

	public SWTTypedListener(SWTEventListener listener) {
		super(listener);
	}

	public void handleEvent(Event e) {
		switch (e.type) {
		case SWTSWT.Changed:
			ChangedEvent event = new ChangedEvent(e);
			((ChangedListener)eventListener).changed(event);
			// SWTText.focusLost reads doit back to decide whether to restore the old text.
			e.doit = event.doit;
			break;

		default:
			super.handleEvent(e);
		}
	}

}
