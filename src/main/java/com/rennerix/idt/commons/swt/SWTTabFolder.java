/*
 * A tab folder that takes its parent's font. The empty checkSubclass lets SWT accept the subclass.
 */
package com.rennerix.idt.commons.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;

public class SWTTabFolder extends TabFolder {

	public SWTTabFolder(Composite parent) {
		super(parent, SWT.NONE);
		setFont(parent.getFont());
	}

	protected void checkSubclass() {
	}

}
