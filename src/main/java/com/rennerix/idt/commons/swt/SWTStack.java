/*
 * A composite using a StackLayout that shows one child at a time. setTopControl changes the
 * visible child and lays the composite out again.
 */
package com.rennerix.idt.commons.swt;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SWTStack extends SWTComposite {

	public SWTStack(Composite parent) {
		super(parent, new StackLayout());
	}

	public void setTopControl(Control control) {
		StackLayout layout = (StackLayout) getLayout();
		layout.topControl = control;		
		// Setting topControl alone does not change what is shown until the layout runs.
		layout();
	}

}
