/*
 * Composite that takes its layout and its parent's font at construction; the layout defaults to
 * AlignmentLayout.
 */
package com.rennerix.idt.commons.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class SWTComposite extends Composite {
	public SWTComposite(Composite parent, Layout layout) {
		super(parent, SWT.NONE);
		setLayout(layout);
		setFont(parent.getFont());
	}
	public SWTComposite(Composite parent) {
		this(parent, new AlignmentLayout());
	}

}
