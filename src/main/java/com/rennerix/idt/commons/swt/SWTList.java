package com.rennerix.idt.commons.swt;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/**
 * Wrapper for list control. Sets font correctly and stops Eclipse
 * complaining about direct inheritance of control.
 * 
 */

public class SWTList extends List {

	/**
	 * Sets the parent's font; the style is passed through unchanged.
	 */
	public SWTList(Composite parent, int style) {
		super(parent, style);
		setFont(parent.getFont());
	}

	/**
	 * Empty override so SWT allows this List subclass.
	 */
	@Override
	protected void checkSubclass() {
	}
}
