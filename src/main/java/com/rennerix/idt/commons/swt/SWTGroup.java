package com.rennerix.idt.commons.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Layout;

/**
 * Group with a title and layout, using the parent's font.
 * 
 */

public class SWTGroup extends Group {
	
	public SWTGroup(Composite parent, String text, Layout layout) {
		super(parent, SWT.NONE);
		setLayout(layout);
		setText(text);
		setFont(parent.getFont());
	}

	/**
	 * Empty override so SWT allows this Group subclass.
	 */
	@Override
	protected void checkSubclass() {
	}

}
