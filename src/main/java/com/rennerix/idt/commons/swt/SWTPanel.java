/*
 * Bordered composite with the given layout and its parent's font.
 */
package com.rennerix.idt.commons.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class SWTPanel extends Composite {

	public SWTPanel(Composite parent, Layout layout) {
		super(parent, SWT.BORDER);
		setLayout(layout);
		setFont(parent.getFont());
	}
}
