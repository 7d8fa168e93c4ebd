package com.rennerix.idt.commons.swt;

/**
 * Holds event types this package adds beyond those SWT defines.
 */
public class SWTSWT {

	/** SWT event type sent when the content of a text control has changed
	 * and the control loses focus. */
	public static final int Changed = 1001;

}
