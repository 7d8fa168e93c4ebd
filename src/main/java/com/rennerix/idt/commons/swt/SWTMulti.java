package com.rennerix.idt.commons.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;

/**
 * A class implementing a sort of multi-line text
 * 
 */

public class SWTMulti extends SWTText {
	
	// Tab traversal leaves the field unless Ctrl is held
	public static final TraverseListener TAB_TRAVERSAL_LISTENER = new TraverseListener() {

		// Other traversals keep their default behaviour.
		public void keyTraversed(TraverseEvent event) {
			if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
				// With Ctrl held doit becomes false, so the key stays in the field instead of
				// moving focus.
				event.doit = (event.stateMask & SWT.CTRL) == 0;
			}
		}
	};

	/**
	 * The listener is stateless, so one static instance serves every field.
	 */
	public SWTMulti(Composite parent, int style, boolean readOnly) {
		super(parent, style | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL
				| (readOnly ? SWT.READ_ONLY : 0));
		addTraverseListener(TAB_TRAVERSAL_LISTENER );
	}

}
