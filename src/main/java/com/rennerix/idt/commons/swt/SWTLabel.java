package com.rennerix.idt.commons.swt;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A wrapper for the SWT Label control to set the correct font
 * and stop code complaining from Eclipse.
 * 
 * @see com.rennerix.idt.commons.swt.SWTComposite
 */

public class SWTLabel extends Label {
	
	/**
	 * A null text leaves the label empty; style is passed through unchanged.
	 */
	public SWTLabel(Composite parent, String text, int style) {
		super(parent, style);
		setFont(parent.getFont());
		if (text != null) setText(text);
	}

	/**
	 * Empty override so SWT allows this Label subclass.
	 */
	@Override
	protected void checkSubclass() {
	}
}
