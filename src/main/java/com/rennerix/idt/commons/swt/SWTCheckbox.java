package com.rennerix.idt.commons.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A check box button using the parent's font.
 */

public class SWTCheckbox extends Button {
	/**
	 * Uses the parent's font rather than the system default.
	 */
	public SWTCheckbox(final Composite parent, String text) {
		super(parent, SWT.CHECK);
		setFont(parent.getFont());
		setText(text);
	}

	/**
	 * Empty override so SWT allows this Button subclass.
	 */
	@Override
	protected void checkSubclass() {
	}

}
